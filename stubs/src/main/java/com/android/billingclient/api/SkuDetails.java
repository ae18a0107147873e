// Plain stand-in of Google Play billing (com.android.billingclient:billing), written for this app from its callers.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/** A product's details, read from their JSON. */
public class SkuDetails {
    private final JSONObject _json;

    public SkuDetails(String jsonSkuDetails) {
        try {
            _json = new JSONObject(jsonSkuDetails);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getSku() {
        return _json.optString("productId");
    }

    public String getType() {
        return _json.optString("type");
    }
}
