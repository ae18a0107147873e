package com.elmelin.anastasiadate.dispatch;

import com.elmelin.anastasiadate.data.EmptyResponse;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.data.profile.ClientProfileManager;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.elmelin.anastasiadate.dispatch.server.AuthManager;
import com.elmelin.anastasiadate.widget.BasicViewControllerWithReloadAndErrorHandler;
import com.qulix.mdtlib.operation.Operation;

/**
 * Saves ClientProfileManager's fields on the server in the background queue.
 */
public class ClientProfileUpdater {
    private final ApiReceiver<EmptyResponse> _receiver;

    /** Failures go to the controller's error handling. */
    public ClientProfileUpdater(final BasicViewControllerWithReloadAndErrorHandler<?, ?> controller) {
        this(new ApiReceiver<EmptyResponse>() {
            @Override
            public void receive(int code, EmptyResponse data, ErrorList errors) {
                if (code != 200)
                    controller.handleError(code, errors);
            }
        });
    }

    public ClientProfileUpdater(ApiReceiver<EmptyResponse> receiver) {
        _receiver = receiver;
    }

    /**
     * Failures go to the controller's error handling; once saved, the client is asked for again,
     * so the side menu shows his new name or photo.
     */
    public static ClientProfileUpdater refreshingClient(final BasicViewControllerWithReloadAndErrorHandler<?, ?> controller) {
        return new ClientProfileUpdater(new ApiReceiver<EmptyResponse>() {
            @Override
            public void receive(int code, EmptyResponse data, ErrorList errors) {
                if (code == 200)
                    AuthManager.instance().refreshUser();
                else
                    controller.handleError(code, errors);
            }
        });
    }

    public Operation saveProfileInfo() {
        return ApiServer.instance().postClientProfileInfo(ClientProfileManager.instance().infoParameters(), _receiver).inBackGround();
    }

    public Operation saveProfileAccount() {
        return ApiServer.instance().postClientProfileAccount(ClientProfileManager.instance().accountParameters(), _receiver).inBackGround();
    }
}
