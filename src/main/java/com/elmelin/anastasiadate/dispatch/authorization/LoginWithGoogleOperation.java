package com.elmelin.anastasiadate.dispatch.authorization;

import com.elmelin.anastasiadate.data.EmptyResponse;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.dispatch.SharedDomains;
import com.elmelin.anastasiadate.dispatch.google.GoogleAccount;
import com.elmelin.anastasiadate.dispatch.server.ApiContinuation;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.AuthManager;

/**
 * Logs in with a Google account: the login request carries the account's ID token alone. A 403
 * answer means no account is linked to it.
 */
public class LoginWithGoogleOperation extends StepsOperation {

    public LoginWithGoogleOperation(GoogleAccount account, SharedDomains domain, final ApiContinuation<EmptyResponse> continuation) {
        runStep(domain.getService(AuthManager.class).login(account.idToken(), null, new ApiReceiver<EmptyResponse>() {
            @Override
            public void receive(int code, EmptyResponse data, ErrorList errors) {
                finish();
                continuation.receive(code, data, errors);
            }
        }));
    }
}
