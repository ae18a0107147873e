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
 * Logs in with a Facebook access token and the email it signed in with; the server makes an account
 * for a new email. A sign-in that gave no email fails with FacebookEmptyEmailExecption before
 * anything is sent. A 403 answer means the email's account is not linked to the token.
 */
public class LoginWithFacebookOperation extends StepsOperation {

    public LoginWithFacebookOperation(String token, SharedDomains domain, final ApiContinuation<EmptyResponse> continuation) {
        String email = domain.getService(FacebookManager.class).emailOf(token);
        if (TextUtils.isEmpty(email)) {
            finish();
            continuation.catchException(new FacebookEmptyEmailExecption());
            return;
        }
        runStep(domain.getService(AuthManager.class).loginWithSocialToken(token, email, new ApiReceiver<EmptyResponse>() {
            @Override
            public void receive(int code, EmptyResponse data, ErrorList errors) {
                finish();
                continuation.receive(code, data, errors);
            }
        }));
    }
}
