// Plain stand-in of Google Play billing (com.android.billingclient:billing), written for this app from its callers.
// It answers unpaid: every purchase flow ends with an error and no purchase. Only a test's own call
// (storeForTest) makes the store hold a purchase, which a flow for its product then returns.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The Play billing client. Setup answers OK; results come on the main looper, as Play's do.
 */
public class BillingClient {

    /** The key the stand-in store signs purchases with; the API stand-in checks receipts with it. */
    public static final String SIGNING_KEY = "play-billing-stand-in";

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ConnectionState {
        int DISCONNECTED = 0;
        int CONNECTING = 1;
        int CONNECTED = 2;
        int CLOSED = 3;
    }

    /** Purchases the store holds (only storeForTest adds them; consuming removes them). */
    private static final List<Purchase> _store = new ArrayList<>();

    private final PurchasesUpdatedListener _listener;
    private final Handler _handler = new Handler(Looper.getMainLooper());
    private int _state = ConnectionState.DISCONNECTED;

    private BillingClient(PurchasesUpdatedListener listener) {
        _listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener _listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            _listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(_listener);
        }
    }

    // -- Test hook -------------------------------------------------------------------------------

    /**
     * A test's own call: the store holds a signed purchase of productId whose obfuscated account id
     * is accountId (may be null). Null productId empties the store.
     */
    public static synchronized void storeForTest(String productId, String accountId) {
        if (productId == null) {
            _store.clear();
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA." + UUID.randomUUID());
            json.put("productId", productId);
            json.put("purchaseToken", UUID.randomUUID().toString());
            json.put("purchaseState", 1);
            if (accountId != null)
                json.put("obfuscatedAccountId", accountId);
            String data = json.toString();
            _store.add(new Purchase(data, sign(data)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** HMAC-SHA256 of data with SIGNING_KEY, Base64. */
    public static String sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SIGNING_KEY.getBytes("UTF-8"), "HmacSHA256"));
            return Base64.encodeToString(mac.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // -- Client ----------------------------------------------------------------------------------

    public int getConnectionState() {
        return _state;
    }

    public void startConnection(final BillingClientStateListener listener) {
        _state = ConnectionState.CONNECTING;
        _handler.post(new Runnable() {
            @Override
            public void run() {
                if (_state != ConnectionState.CONNECTING)
                    return;
                _state = ConnectionState.CONNECTED;
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public void endConnection() {
        _state = ConnectionState.CLOSED;
    }

    /** Details for each asked product id, of the asked type. */
    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final BillingResult result = connectedResult();
        final List<SkuDetails> details = new ArrayList<>();
        if (result.getResponseCode() == BillingResponseCode.OK) {
            for (String sku : params.getSkusList())
                details.add(new SkuDetails("{\"productId\":" + JSONObject.quote(sku) + ",\"type\":" + JSONObject.quote(params.getSkuType()) + "}"));
        }
        _handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(result, result.getResponseCode() == BillingResponseCode.OK ? details : null);
            }
        });
    }

    /**
     * Ends with the purchases the store holds for the product, or, with none (no payment is taken
     * here), with ERROR and no purchase.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result = connectedResult();
        if (result.getResponseCode() != BillingResponseCode.OK)
            return result;
        final List<Purchase> bought = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase purchase : _store) {
                if (purchase.getSkus().contains(params.sku()))
                    bought.add(purchase);
            }
        }
        _handler.post(new Runnable() {
            @Override
            public void run() {
                if (bought.isEmpty())
                    _listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.ERROR), null);
                else
                    _listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), bought);
            }
        });
        return result;
    }

    /** The purchases the store holds (of either type). */
    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener listener) {
        final BillingResult result = connectedResult();
        final List<Purchase> purchases;
        synchronized (BillingClient.class) {
            purchases = new ArrayList<>(_store);
        }
        _handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(result, result.getResponseCode() == BillingResponseCode.OK ? purchases : new ArrayList<Purchase>());
            }
        });
    }

    /** Removes the purchase with the token from the store; ITEM_NOT_OWNED when it holds none. */
    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        BillingResult result = connectedResult();
        if (result.getResponseCode() == BillingResponseCode.OK) {
            result = new BillingResult(BillingResponseCode.ITEM_NOT_OWNED);
            synchronized (BillingClient.class) {
                for (Iterator<Purchase> i = _store.iterator(); i.hasNext(); ) {
                    if (i.next().getPurchaseToken().equals(params.getPurchaseToken())) {
                        i.remove();
                        result = new BillingResult(BillingResponseCode.OK);
                    }
                }
            }
        }
        final BillingResult answer = result;
        _handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(answer, params.getPurchaseToken());
            }
        });
    }

    private BillingResult connectedResult() {
        return _state == ConnectionState.CONNECTED
                ? new BillingResult(BillingResponseCode.OK)
                : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
    }
}
