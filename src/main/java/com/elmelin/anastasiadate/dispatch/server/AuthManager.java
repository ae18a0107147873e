package com.elmelin.anastasiadate.dispatch.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.elmelin.anastasiadate.DateApplication;
import com.elmelin.anastasiadate.data.EmptyResponse;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.data.auth.AuthResponse;
import com.elmelin.anastasiadate.data.client.User;
import com.elmelin.anastasiadate.dispatch.SharedDomains;
import com.elmelin.anastasiadate.utils.json.JsonParser;
import com.qulix.mdtlib.http.HttpMethod;
import com.qulix.mdtlib.http.HttpRequestDescription;
import com.qulix.mdtlib.operation.CompositeOperation;
import com.qulix.mdtlib.operation.Operation;
import com.qulix.mdtlib.subscription.RunnableSubscription;

/**
 * The client's session. A successful login keeps its token (the one the server gives, else the
 * social sign-in token) and the user in the preferences, so a later start is logged in and an authorized request that
 * gets 401 can log in again with the token alone.
 */
public class AuthManager {
    private static final String PREFERENCES = "auth";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_USER = "user";

    private final SharedPreferences _preferences;
    private final RunnableSubscription _onLogout = new RunnableSubscription();
    private User _user;

    public AuthManager() {
        _preferences = DateApplication.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String user = _preferences.getString(KEY_USER, null);
        _user = user != null ? JsonParser.instance().fromJson(user, User.class) : null;
    }

    public static AuthManager instance() {
        return SharedDomains.getDomain(DateApplication.getContext()).getService(AuthManager.class);
    }

    public boolean loggedIn() {
        return hasSavedToken() || _user != null;
    }

    public boolean hasSavedToken() {
        return _preferences.getString(KEY_TOKEN, null) != null;
    }

    public User currentUser() {
        return _user;
    }

    /** Run on every logout, before the logout request is sent. */
    public RunnableSubscription onLogoutSubscription() {
        return _onLogout;
    }

    /** A null password logs in with the token alone (a saved or social sign-in token). */
    public Operation login(String login, String password, ApiReceiver<EmptyResponse> receiver) {
        return ApiServer.instance().login(login, password, loggedInReceiver(login, receiver)).inForeGround();
    }

    /**
     * Logs in with a Facebook or Google sign-in's token and the email it signed in with: the
     * server makes an account for an email that has none, and answers 403 where the email's
     * account is not linked to the token.
     */
    public Operation loginWithSocialToken(String token, String email, ApiReceiver<EmptyResponse> receiver) {
        HttpRequestDescription description = Request.loginRequest(ApiServer.instance().currentSettings(), token, null);
        description.add("email", email);
        return new RequestExecutor(new UnAuthorizedRequest<AuthResponse>(description, loggedInReceiver(token, receiver), AuthResponse.class))
                .inForeGround();
    }

    /**
     * Sent at once rather than queued: it runs as a step of an authorized request that already
     * holds a place in the queue.
     */
    public Operation loginWithSavedData(ApiReceiver<EmptyResponse> receiver) {
        String token = _preferences.getString(KEY_TOKEN, null);
        return ApiServer.instance().login(token, null, loggedInReceiver(token, receiver)).immediately();
    }

    /**
     * Registers a new client (POST /auth/register on the current server), which also opens his
     * session; on 200 he is logged in as after login(email, password). kind names the way he
     * joined, e.g. "email".
     */
    public Operation register(String email, String firstName, String password, String kind, ApiReceiver<EmptyResponse> receiver) {
        HttpRequestDescription description = new AnastasiaDateHttpRequestDescription(HttpMethod.POST,
                ApiServer.instance().currentSettings().serverUrlHttps() + "/auth/register");
        description.add("email", email);
        description.add("first-name", firstName);
        description.add("password", password);
        description.add("kind", kind);
        return new RequestExecutor(new UnAuthorizedRequest<AuthResponse>(description, loggedInReceiver(email, receiver), AuthResponse.class))
                .inForeGround();
    }

    /**
     * Logs in through a URL the server gave (a notification's). The URL's answer is read only
     * for its session cookie, so the session is then asked who it belongs to: a session without a
     * client means the server refused the URL, reported as 403.
     */
    public Operation loginWithUrl(String url, final ApiReceiver<EmptyResponse> receiver) {
        final CompositeOperation operation = new CompositeOperation();
        final ApiReceiver<AuthResponse> authInfoReceiver = new ApiReceiver<AuthResponse>() {
            @Override
            public void receive(int code, AuthResponse data, ErrorList errors) {
                if (code == 200 && data != null && data.user() != null) {
                    saveUser(data.user());
                    receiver.receive(200, new EmptyResponse(), null);
                } else {
                    receiver.receive(code == 401 ? 403 : code, null, errors);
                }
            }
        };
        operation.setSlave(ApiServer.instance().authorize(Uri.parse(url), new ApiReceiver<EmptyResponse>() {
            @Override
            public void receive(int code, EmptyResponse data, ErrorList errors) {
                if (code == 200)
                    operation.setSlave(ApiServer.instance().getAuthData(authInfoReceiver).immediately());
                else
                    receiver.receive(code, null, errors);
            }
        }).inForeGround());
        return operation;
    }

    /** Asks the server who the client is now (after he renamed himself) and keeps the answer. */
    public Operation refreshUser() {
        return ApiServer.instance().getAuthData(new ApiReceiver<AuthResponse>() {
            @Override
            public void receive(int code, AuthResponse data, ErrorList errors) {
                if (code == 200 && data != null && data.user() != null)
                    saveUser(data.user());
            }
        }).inBackGround();
    }

    /**
     * Forgets the token and the user at once (so the app is logged out whatever the server
     * answers), tells the subscribers, then ends the server session.
     */
    public Operation logout(ApiReceiver<EmptyResponse> receiver) {
        _user = null;
        _preferences.edit().remove(KEY_TOKEN).remove(KEY_USER).commit();
        _onLogout.run();
        return ApiServer.instance().logout(receiver).inForeGround();
    }

    private ApiReceiver<AuthResponse> loggedInReceiver(final String token, final ApiReceiver<EmptyResponse> receiver) {
        return new ApiReceiver<AuthResponse>() {
            @Override
            public void receive(int code, AuthResponse data, ErrorList errors) {
                if (code == 200 && data != null) {
                    _preferences.edit().putString(KEY_TOKEN, data.token() != null ? data.token() : token).commit();
                    saveUser(data.user());
                    receiver.receive(code, new EmptyResponse(), null);
                } else {
                    receiver.receive(code, null, errors);
                }
            }
        };
    }

    private void saveUser(User user) {
        _user = user;
        _preferences.edit().putString(KEY_USER, JsonParser.instance().toJson(user)).commit();
    }
}
