package com.elmelin.anastasiadate.dispatch.account;

import android.app.Activity;

import com.elmelin.anastasiadate.data.EmptyResponse;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.data.billing.AccountInfo;
import com.elmelin.anastasiadate.data.client.User;
import com.elmelin.anastasiadate.data.webapi.billing.CreditsPackage;
import com.elmelin.anastasiadate.data.webapi.billing.PaymentType;
import com.elmelin.anastasiadate.dispatch.SharedDomains;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.elmelin.anastasiadate.dispatch.server.AuthManager;
import com.qulix.mdtlib.operation.Operation;
import com.qulix.mdtlib.operation.SimpleOperation;

import java.util.List;

/**
 * What the app knows of the logged-in client's account: whether he pays, his credits and the
 * packages he can buy, as last refreshed from the server.
 */
public class ClientManager {
    private AccountInfo _accountInfo;
    private List<CreditsPackage> _packages;

    /** A paying client: the server marks him VIP. */
    public boolean isCustomer() {
        User user = AuthManager.instance().currentUser();
        return user != null && user.isVip();
    }

    /**
     * Asks the server for the account, then for the packages, and keeps what it answered; the
     * receiver gets the first failed answer's code, or 200.
     */
    public Operation refreshPurchaseInfo(Activity activity, ApiReceiver<EmptyResponse> receiver) {
        return new RefreshPurchaseInfo(SharedDomains.getDomain(activity).getService(FinanceService.class), receiver);
    }

    /** Whether the last known packages hold one of type; false until they are known. */
    public boolean hasPackages(PaymentType type) {
        if (_packages != null) {
            for (CreditsPackage creditsPackage : _packages) {
                if (creditsPackage.type() == type)
                    return true;
            }
        }
        return false;
    }

    /** The last known account says the subscription could not be renewed. */
    public boolean isSubscriptionError() {
        return _accountInfo != null && _accountInfo.subscriptionRenewFailed();
    }

    /** Account, then packages; terminating it terminates the request under way. */
    private class RefreshPurchaseInfo extends SimpleOperation {
        private Operation _request;

        RefreshPurchaseInfo(final FinanceService financeService, final ApiReceiver<EmptyResponse> receiver) {
            _request = ApiServer.instance().getAccountInfo(new ApiReceiver<AccountInfo>() {
                @Override
                public void receive(int code, AccountInfo accountInfo, ErrorList errors) {
                    if (isEnded())
                        return;
                    if (code != 200 || accountInfo == null) {
                        finish(receiver, code, errors);
                        return;
                    }
                    _accountInfo = accountInfo;
                    _request = financeService.packages(new ApiReceiver<List<CreditsPackage>>() {
                        @Override
                        public void receive(int code, List<CreditsPackage> packages, ErrorList errors) {
                            if (isEnded())
                                return;
                            if (code == 200 && packages != null)
                                _packages = packages;
                            finish(receiver, code, errors);
                        }
                    });
                }
            }).inForeGround();
        }

        private void finish(ApiReceiver<EmptyResponse> receiver, int code, ErrorList errors) {
            _request = null;
            terminate();
            receiver.receive(code, null, errors);
        }

        @Override
        public void terminate() {
            if (_request != null)
                _request.terminate();
            super.terminate();
        }
    }
}
