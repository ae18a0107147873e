/*
 * Two foreground requests are chained: the account request is started only from the info request's
 * success callback. The info is kept in a final local until the account also arrives, and
 * ClientProfileManager is then set from both in one step. Each path through the callbacks reports
 * to the receiver once.
 */
package com.elmelin.anastasiadate.data.profile;

import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.data.OperationResult;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.elmelin.anastasiadate.widget.BasicViewControllerWithReloadAndErrorHandler;
import com.qulix.mdtlib.functional.Receiver;
import com.qulix.mdtlib.operation.CompositeOperation;

/**
 * Loads the profile info, then the account, into ClientProfileManager and reports Success; a
 * failed request goes to the controller's error handling and reports Fail.
 */
public class UpdateProfile extends CompositeOperation {

    public UpdateProfile(final BasicViewControllerWithReloadAndErrorHandler<?, ?> controller, final Receiver<OperationResult> receiver) {
        setSlave(ApiServer.instance().getClientProfileInfo(new ApiReceiver<ClientProfileInfo>() {
            @Override
            public void receive(int code, final ClientProfileInfo info, ErrorList errors) {
                // A 200 without a body also counts as failure, since set() needs both objects; the
                // account request is then never sent.
                if (code != 200 || info == null) {
                    controller.handleError(code, errors);
                    receiver.receive(OperationResult.Fail);
                    return;
                }
                // The account request becomes the composite's slave in place of the finished info
                // request.
                setSlave(ApiServer.instance().getClientProfileAccount(new ApiReceiver<ClientProfileAccount>() {
                    @Override
                    public void receive(int code, ClientProfileAccount account, ErrorList errors) {
                        if (code != 200 || account == null) {
                            controller.handleError(code, errors);
                            receiver.receive(OperationResult.Fail);
                            return;
                        }
                        // Only here, with both answers in hand, does the stored profile change. A
                        // failure in either request leaves the previous profile untouched.
                        ClientProfileManager.instance().set(info, account);
                        receiver.receive(OperationResult.Success);
                    }
                }).inForeGround());
            }
        }).inForeGround());
    }
}
