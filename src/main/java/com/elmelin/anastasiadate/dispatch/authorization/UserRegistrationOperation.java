package com.elmelin.anastasiadate.dispatch.authorization;

import com.elmelin.anastasiadate.data.EmptyResponse;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.dispatch.SharedDomains;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.AuthManager;

/**
 * Registers a new member on the server with email, first name, password and the registration
 * kind (e.g. "email"); a successful registration also logs him in (AuthManager.register).
 */
public class UserRegistrationOperation extends StepsOperation {

    public UserRegistrationOperation(String email, String firstName, String password,
                                     SharedDomains domain, String kind,
                                     final ApiReceiver<EmptyResponse> receiver) {
        runStep(domain.getService(AuthManager.class).register(email, firstName, password, kind, new ApiReceiver<EmptyResponse>() {
            @Override
            public void receive(int code, EmptyResponse data, ErrorList errors) {
                finish();
                receiver.receive(code, data, errors);
            }
        }));
    }
}
