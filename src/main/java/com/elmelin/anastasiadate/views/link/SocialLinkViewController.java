package com.elmelin.anastasiadate.views.link;

import com.elmelin.anastasiadate.data.EmptyResponse;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.dispatch.google.GoogleAccount;
import com.elmelin.anastasiadate.dispatch.server.AnastasiaDateHttpRequestDescription;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.elmelin.anastasiadate.dispatch.server.AuthorizedRequest;
import com.elmelin.anastasiadate.dispatch.server.RequestExecutor;
import com.elmelin.anastasiadate.views.login.BasicLoginViewController;
import com.elmelin.anastasiadate.widget.BlockingSpinnerWaitDialog;
import com.qulix.mdtlib.http.HttpMethod;
import com.qulix.mdtlib.http.HttpRequestDescription;

/**
 * Links a Facebook or Google sign-in that no account knows yet to an existing account: the member
 * logs in with his email and password, then the sign-in's token is linked to his account
 * (POST /auth/link), so the next sign-in with it logs in directly.
 */
public class SocialLinkViewController extends BasicLoginViewController<SocialLinkView> {

    public static final String FACEBOOK = "facebook";
    public static final String GOOGLE = "google";

    private final String _provider;
    private final String _token;
    private final String _email;

    public static SocialLinkViewController forFacebook(String token, String email) {
        return new SocialLinkViewController(FACEBOOK, token, email);
    }

    public static SocialLinkViewController forGoogle(GoogleAccount account) {
        return new SocialLinkViewController(GOOGLE, account.idToken(), account.email());
    }

    private SocialLinkViewController(String provider, String token, String email) {
        _provider = provider;
        _token = token;
        _email = email;
    }

    @Override
    protected SocialLinkView spawnView() {
        return new SocialLinkView(this, _provider, _email);
    }

    /** Logged in: links the token, then goes on as after any login. */
    @Override
    protected void onLoggedIn() {
        HttpRequestDescription description = new AnastasiaDateHttpRequestDescription(HttpMethod.POST,
                ApiServer.instance().currentSettings().serverUrlHttps() + "/auth/link");
        description.add("provider", _provider);
        description.add("token", _token);
        terminateOnDeactivate(BlockingSpinnerWaitDialog.withOperation(activity(),
                new RequestExecutor(new AuthorizedRequest<EmptyResponse>(description, new ApiReceiver<EmptyResponse>() {
                    @Override
                    public void receive(int code, EmptyResponse data, ErrorList errors) {
                        if (!handleError(code, errors))
                            SocialLinkViewController.super.onLoggedIn();
                    }
                }, EmptyResponse.class)).inForeGround()));
    }
}
