/*
 * Reads the outcome of an in-app billing purchase from the Intent or Bundle the billing service
 * returns. A raw response code of Integer, Long or absent type is normalized to an int. Success
 * requires code 0 plus both purchase data and signature extras. The order id is parsed out of the
 * purchase JSON, and certain failure codes are kept from showing an error dialog.
 */
package com.elmelin.anastasiadate.billing;

import android.content.Intent;
import android.os.Bundle;

import com.android.billingclient.api.BillingClient;

import org.json.JSONException;
import org.json.JSONObject;

public class OperationResultHandler {    

    public static boolean isPurchaseSuccess(Intent intent) {
        // Both checks must hold, so a zero code with the purchase data or signature extra missing
        // still counts as failure.
        return intent != null && OperationResultHandler.getResponseCodeFromIntent(intent) == 0
                && isCorrectResponse(intent);

    }

    private static boolean isCorrectResponse(Intent data) {
        if (data == null) return false;

        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

        return purchaseData != null && dataSignature != null;
    }

    /**
     * A missing code is read as 0 (OK), Long values are narrowed to int, and any other type throws
     * instead of being guessed.
     */
    private static int getResponseCode(Object responseCode) {
        if (responseCode == null) {
            return 0; // Response code is OK
        } else if (responseCode instanceof Integer) {
            return ((Integer) responseCode).intValue();
        } else if (responseCode instanceof Long) {
            return (int) ((Long) responseCode).longValue();
        } else {
            throw new RuntimeException(
                    "Unexpected type for intent response code: " + responseCode.getClass().getName());
        }
    }

    public static int getResponseCodeFromBundle(Bundle bundle) {
        Object responseCode = bundle.get("RESPONSE_CODE");
        return getResponseCode(responseCode);
    }

    public static int getResponseCodeFromIntent(Intent data) {
        Object responseCode = data.getExtras().get("RESPONSE_CODE");
        return getResponseCode(responseCode);
    }

    public static String getTransactionId(Intent intent){
        String purchaseData = intent.getStringExtra("INAPP_PURCHASE_DATA");
        try {
            // optString yields "" when the JSON has no orderId, matching the "" returned for
            // malformed JSON below.
            return new JSONObject(purchaseData).optString("orderId");
        } catch (JSONException e) {
           return "";
        }
    }


    // These result codes are handled without showing an error dialog
    public static boolean needShowDialog(int code) {
        // For example, -1008 gives false, while 0 or any code not listed gives true.
        return (code != -1005
                && code != -1011
                && code != -1008) &&
                code != BillingClient.BillingResponseCode.BILLING_UNAVAILABLE;

    }
}
