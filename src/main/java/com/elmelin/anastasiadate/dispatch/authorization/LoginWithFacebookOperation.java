package com.elmelin.anastasiadate.dispatch.authorization;

import android.text.TextUtils;

import com.elmelin.anastasiadate.data.EmptyResponse;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.dispatch.SharedDomains;
import com.elmelin.anastasiadate.dispatch.facebook.FacebookEmptyEmailExecption;
import com.elmelin.anastasiadate.dispatch.facebook.FacebookManager;
import com.elmelin.anastasiadate.dispatch.server.ApiContinuation;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.AuthManager;

/**
 * Logs in with a Facebook access token: the login request carries the token alone. A sign-in that
 * gave no email fails with FacebookEmptyEmailExecption before anything is sent. A 403 answer means
 * no account is linked to the token.
 */
public class LoginWithFacebookOperation extends StepsOperation {

    public LoginWithFacebookOperation(String token, SharedDomains domain, final ApiContinuation<EmptyResponse> continuation) {
        if (TextUtils.isEmpty(domain.getService(FacebookManager.class).emailOf(token))) {
            finish();
            continuation.catchException(new FacebookEmptyEmailExecption());
            return;
        }
        runStep(domain.getService(AuthManager.class).login(token, null, new ApiReceiver<EmptyResponse>() {
            @Override
            public void receive(int code, EmptyResponse data, ErrorList errors) {
                finish();
                continuation.receive(code, data, errors);
            }
        }));
    }
}
