// Plain stand-in of Google Play billing (com.android.billingclient:billing), written for this app from its callers.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** A purchase: its signed JSON and what is read from it. */
public class Purchase {
    private final String _originalJson;
    private final String _signature;
    private final JSONObject _json;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        _originalJson = jsonPurchaseInfo;
        _signature = signature;
        _json = new JSONObject(jsonPurchaseInfo);
    }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        skus.add(_json.optString("productId"));
        return skus;
    }

    public String getOrderId() {
        return _json.optString("orderId");
    }

    public String getPurchaseToken() {
        return _json.optString("purchaseToken");
    }

    public String getOriginalJson() {
        return _originalJson;
    }

    public String getSignature() {
        return _signature;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        String id = _json.optString("obfuscatedAccountId", null);
        return id != null ? new AccountIdentifiers(id) : null;
    }
}
