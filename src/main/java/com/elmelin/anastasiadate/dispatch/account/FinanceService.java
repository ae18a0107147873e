package com.elmelin.anastasiadate.dispatch.account;

import com.elmelin.anastasiadate.billing.data.Purchase;
import com.elmelin.anastasiadate.data.EmptyResponse;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.data.billing.Product;
import com.elmelin.anastasiadate.data.webapi.billing.CreditsPackage;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.qulix.mdtlib.operation.Operation;

import java.util.ArrayList;
import java.util.List;

/**
 * The packages sold on Google Play and the confirmation of their purchases on the web API (a
 * service of the domain).
 */
public class FinanceService {
    private static final String STORE = "google";

    /** The packages of the Google store, cheapest first. */
    public Operation packages(final ApiReceiver<List<CreditsPackage>> receiver) {
        return ApiServer.instance().getProducts(STORE, true, new ApiReceiver<List<Product>>() {
            @Override
            public void receive(int code, List<Product> products, ErrorList errors) {
                receiver.receive(code, products != null ? new ArrayList<CreditsPackage>(products) : null, errors);
            }
        }).inForeGround();
    }

    /** Sends the purchase's signed receipt; the server checks it and credits the account. */
    public Operation confirmPurchase(Purchase purchase, ApiReceiver<EmptyResponse> receiver) {
        com.android.billingclient.api.Purchase googlePurchase = purchase.googlePurchase();
        return ApiServer.instance().confirmPurchase(googlePurchase.getOriginalJson(), googlePurchase.getSignature(), STORE,
                googlePurchase.getOrderId(), receiver).inForeGround();
    }
}
