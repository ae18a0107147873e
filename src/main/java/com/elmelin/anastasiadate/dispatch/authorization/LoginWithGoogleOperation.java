package com.elmelin.anastasiadate.dispatch.authorization;

import com.elmelin.anastasiadate.data.EmptyResponse;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.dispatch.SharedDomains;
import com.elmelin.anastasiadate.dispatch.google.GoogleAccount;
import com.elmelin.anastasiadate.dispatch.server.ApiContinuation;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.AuthManager;

/**
 * Logs in with a Google account: its ID token and email; the server makes an account for a new
 * email. A 403 answer means the email's account is not linked to the token.
 */
public class LoginWithGoogleOperation extends StepsOperation {

    public LoginWithGoogleOperation(GoogleAccount account, SharedDomains domain, final ApiContinuation<EmptyResponse> continuation) {
        runStep(domain.getService(AuthManager.class).loginWithSocialToken(account.idToken(), account.email(), new ApiReceiver<EmptyResponse>() {
            @Override
            public void receive(int code, EmptyResponse data, ErrorList errors) {
                finish();
                continuation.receive(code, data, errors);
            }
        }));
    }
}
