/*
 * Wraps the Play BillingClient for three flows: fetching product details, buying one product, and
 * finishing outstanding purchases after server checks. Each public flow builds a
 * CompositeOperation, connects through initializeConnection, then replaces the composite's current
 * step as each asynchronous callback arrives, so the returned operation stands for whichever step
 * is running. A connected client is cached in _billingClient and reused by later flows until it
 * disconnects or destroy is called. A purchase launched by sendBuyRequest is matched to the
 * library's onPurchasesUpdated callback through the one-shot _purchaseReceiver. Subclasses supply
 * the server verification and may override the empty logging hooks.
 */
package com.elmelin.anastasiadate.billing;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.billing.data.DeveloperPayload;
import com.elmelin.anastasiadate.billing.data.SkuDetails;
import com.elmelin.anastasiadate.billing.operations.GetSkuDetails;
import com.elmelin.anastasiadate.billing.operations.PurchasesFinish;
import com.elmelin.anastasiadate.billing.operations.PurchasesVerification;
import com.elmelin.anastasiadate.billing.operations.UpdatePurchases;
import com.elmelin.anastasiadate.billing.utils.AlertOperation;
import com.elmelin.anastasiadate.billing.utils.DeveloperPayloadHandler;
import com.elmelin.anastasiadate.billing.utils.DialogBuilder;
import com.elmelin.anastasiadate.billing.utils.ReceiveOperation;
import com.qulix.mdtlib.functional.Maybe;
import com.qulix.mdtlib.functional.Receiver;
import com.qulix.mdtlib.operation.CompositeOperation;
import com.qulix.mdtlib.operation.FakeOperation;
import com.qulix.mdtlib.operation.Operation;
import com.qulix.mdtlib.pair.Pair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Contains base implementation of BillingHelper
 */
public abstract class BaseBillingHelper<PurchaseDescription> implements BillingHelper<PurchaseDescription>, PurchasesVerification.PurchaseVerifier, PurchasesUpdatedListener {
    /**
     * Set only after a successful setup callback and cleared on disconnect, failed setup or
     * destroy, so null means the next flow must build and connect a fresh client;
     * PurchaseConnectionReceiver reads this field directly.
     */
    BillingClient _billingClient;

    private final Activity _context;
    private final PayloadProvider _payloadProvider;

    /**
     * Looks up a description for each purchase; purchases it returns nothing for are dropped when
     * finishing and fail verification with -1003.
     */
    DataProvider<PurchaseDescription> _purchaseDescriptionProvider;
    /**
     * Pending callback for the buy in flight: sendBuyRequest sets it and onPurchasesUpdated
     * consumes and clears it, so a second buy launched before the first completes replaces the
     * first one's callback.
     */
    private Receiver<Pair<BillingResult, List<Purchase>>> _purchaseReceiver;

    /**
     * Provides user identifier which is used as developer payload
     */
    public interface PayloadProvider extends Serializable {
        /**
         *
         * @return some user id
         */
        String userId();
    }

    /**
     * Provides data about purchasable product
     */
    public interface DataProvider<DataType> extends Serializable {
        /**
         * Gets description for current user
         *
         * @return description for current user
         */
        DataType getPurchaseDescription();

        /**
         * Gets description for user from developer payload
         *
         * @param purchase purchase data with user Id as developer payload
         *
         * @return description for given user if present
         */
        Maybe<DataType> getPurchaseDescription(com.elmelin.anastasiadate.billing.data.Purchase purchase);
    }

    /**
     * Creates BaseBillingHelper
     *
     * @param context             Activity managed by BaseBillingHelper
     * @param purchaseDescriptionProvider provides data about purchasable product
     * @param payloadProvider provides user identifier payload
     */
    public BaseBillingHelper(Activity context, DataProvider<PurchaseDescription> purchaseDescriptionProvider, PayloadProvider payloadProvider) {
        // No connection is made here; the billing client is created by the first flow that calls
        // initializeConnection.
        _context = context;
        _purchaseDescriptionProvider = purchaseDescriptionProvider;
        _payloadProvider = payloadProvider;
        _purchaseReceiver = null;
        logDebug("Created");
    }

    @Override
    public void destroy() {
        // endConnection is called only while the client is connected or still connecting; nulling
        // the field afterwards forces the next flow to reconnect from scratch.
        if (_billingClient != null &&
                (_billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED ||
                        _billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTING)) {
            _billingClient.endConnection();
        }
        _billingClient = null;
        logDebug("Destroyed");
    }

    /**
     * Gets localized data about purchasable product
     *
     * @param purchasesIds        purchasable product identifiers
     * @param skuDetailsReceiver Receiver for received details
     *
     * @return Operation which start the process of receiving purchase details
     */
    @Override
    public Operation getPurchasesDetails(List<String> purchasesIds, Receiver<List<SkuDetails>> skuDetailsReceiver) {

        // The composite's current step moves from the connection wait to the GetSkuDetails query,
        // and skuDetailsResult collects the details so the final receiver can hand them over.
        final CompositeOperation operation = new CompositeOperation();
        final List<SkuDetails> skuDetailsResult = new ArrayList<>();

        // Final stage: the caller gets the collected list when the result passes isBillingSuccess
        // and null otherwise, so a failed connection and a null details answer both end as null
        // for the caller.
        final Receiver<OperationResult> resultReceiver = new Receiver<OperationResult>() {
            @Override
            public void receive(OperationResult operationResult) {
                if (operationResult.isBillingSuccess()) {
                    skuDetailsReceiver.receive(skuDetailsResult);
                } else {
                    skuDetailsReceiver.receive(null);
                }
            }
        };

        final Receiver<List<SkuDetails>> onSkuDetails = new Receiver<List<SkuDetails>>() {
            @Override
            public void receive(@Nullable List<SkuDetails> skuDetailsList) {

                if (skuDetailsList != null) {
                    logDebug("GetSkuDetails result: received" + skuDetailsList.size() + " skuDetails");
                    skuDetailsResult.addAll(skuDetailsList);
                    // A non-null list, even an empty one, is reported with code -1010 and a null
                    // list with -1007; resultReceiver turns these into the list or null.
                    resultReceiver.receive(new OperationResult(-1010));
                } else {
                    logDebug("GetSkuDetails result: null");
                    resultReceiver.receive(new OperationResult(-1007));
                }
            }
        };

        final Receiver<OperationResult> connectionReceiver = new Receiver<OperationResult>() {
            @Override
            public void receive(final OperationResult operationResult) {
                logDebug("Connection initialization result:" + operationResult.toString());
                if (operationResult.isOk()) {
                    logDebug("Connection initialized. UpdatePurchases started");
                    // Reads the cached _billingClient, which initializeConnection stores just
                    // before reporting OK.
                    operation.setSlave(new GetSkuDetails(purchasesIds, _billingClient, onSkuDetails));
                } else {
                    logDebug("Connection notify error");
                    // The failed connection result is forwarded to resultReceiver from a
                    // FakeOperation installed as the composite's current step rather than called
                    // inline.
                    operation.setSlave(new FakeOperation(0,
                            new Runnable() {
                                @Override
                                public void run() {
                                    resultReceiver.receive(operationResult);
                                }
                            })
                    );
                }
            }
        };

        final ReceiveOperation<OperationResult> connectionOperation = new ReceiveOperation<>(connectionReceiver);
        // The connection step is installed before initializeConnection runs because a cached
        // client makes initializeConnection report OK synchronously, and that callback installs
        // the next step; installing the connection step afterwards would overwrite it.
        operation.setSlave(connectionOperation);
        initializeConnection(connectionOperation);

        return operation;
    }

    /**
     * Buys a purchase
     *
     * @param context           an Activity which is used to start a purchase
     * @param productId         a product id which is used to specify id of a purchase
     * @param receiver          a receiver which will be notified about purchase data or about failure
     */
    @NonNull
    @Override
    public Operation buy(final Activity context, String productId, @BillingClient.SkuType String productType, final Receiver<Pair<OperationResult, com.elmelin.anastasiadate.billing.data.Purchase>> receiver) {

        // Same connect-then-advance pattern as getPurchasesDetails, with
        // PurchaseConnectionReceiver driving the SKU lookup that follows the connection.
        final CompositeOperation operation = new CompositeOperation();

        final Receiver<Pair<OperationResult, com.elmelin.anastasiadate.billing.data.Purchase>> buyResultReceiver = new Receiver<Pair<OperationResult, com.elmelin.anastasiadate.billing.data.Purchase>>() {
            @Override
            public void receive(final Pair<OperationResult, com.elmelin.anastasiadate.billing.data.Purchase> pair) {

                // With billing unavailable the caller gets the result first, then the system is
                // asked to add an account of type com.google using the helper's own activity.
                if (pair.first.responseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                    receiver.receive(pair);
                    AccountManager accountManager = AccountManager.get(_context);
                    accountManager.addAccount("com.google", null, null, new Bundle(), _context, null, null);
                } else if (needShowDialog(pair.first.responseCode())) {
                    logDebug("Buy result: " + pair.first.toString() + " (show alert)");
                    operation.setSlave(
                            showInformationDialog(
                                    pair.first,
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            logDebug("Buy result: " + pair.first.toString() + " (alert dissmissed)");
                                            receiver.receive(pair);
                                        }
                                    })
                    );
                } else {
                    logDebug("Buy result: " + pair.first.toString() + " (no alert)");
                    receiver.receive(pair);
                }
            }
        };

        // PurchaseConnectionReceiver gets this helper, the composite and the wrapped result
        // receiver so it can continue the flow once the connection answers.
        final PurchaseConnectionReceiver connectionReceiver = new PurchaseConnectionReceiver(this, operation, productId, productType, buyResultReceiver, context);

        final ReceiveOperation<OperationResult> connectionOperation = new ReceiveOperation<>(connectionReceiver);
        operation.setSlave(connectionOperation);
        initializeConnection(connectionOperation);

        return operation;
    }

    /**
     * Launches the Play purchase screen for the given SKU and arms _purchaseReceiver to turn the
     * later onPurchasesUpdated callback into an OperationResult and Purchase pair; any exception
     * while building or launching is reported as -1007 with no purchase.
     */
    final void sendBuyRequest(final Activity context, final com.android.billingclient.api.SkuDetails skuDetails,
                                @NonNull final BillingClient billingClient,
                                @NonNull final Receiver<Pair<OperationResult, com.elmelin.anastasiadate.billing.data.Purchase>> onBuyReceiver) {
        try {
            // The wrapped SKU supplies the id used to find the bought item and the type used to
            // build the returned purchase.
            final SkuDetails data = new SkuDetails(skuDetails);

            final BillingFlowParams.Builder billingFlowParamsBuilder
                    = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails);

            // When a payload provider exists, the current user id is encoded as a DeveloperPayload
            // string and attached as the account identifier of the billing flow.
            if (_payloadProvider != null) {
                final DeveloperPayload developerPayload = new DeveloperPayload(_payloadProvider.userId());
                final String payload = DeveloperPayloadHandler.stringFromPayload(developerPayload);
                billingFlowParamsBuilder.setObfuscatedAccountId(payload);
            }

            _purchaseReceiver = new Receiver<Pair<BillingResult, List<Purchase>>>() {
                @Override
                public void receive(Pair<BillingResult, List<Purchase>> object) {
                    // Default -1007 covers an OK response whose purchase list is null, empty or
                    // lacks the requested SKU; any non-OK response code is passed through
                    // unchanged.
                    int responseCode = -1007;
                    if (object.first.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        if (object.second != null && !object.second.isEmpty()) {
                            com.elmelin.anastasiadate.billing.data.Purchase purchase = null;
                            // If several purchases contain the SKU, the last match wins; the
                            // purchase is built with the requested SKU's type.
                            for (Purchase current : object.second) {
                                if (current.getSkus().contains(data.id())) {
                                    purchase = new com.elmelin.anastasiadate.billing.data.Purchase(current, data.type() );
                                }
                            }

                            if (purchase != null) {
                                onBuyReceiver.receive(new Pair(new OperationResult(object.first.getResponseCode()), purchase));
                                return;
                            }
                        }
                    } else {
                        responseCode = object.first.getResponseCode();
                    }

                    logDebug("Billing is failed: " + responseCode);
                    onBuyReceiver.receive(new Pair(new OperationResult(responseCode), null));
                }
            };

            // The outcome arrives later through onPurchasesUpdated, which is why _purchaseReceiver
            // is armed before launching.
            billingClient.launchBillingFlow(context, billingFlowParamsBuilder.build());
        } catch (Exception e) {
            logDebug("Send Buy request exception has occurred");
            onBuyReceiver.receive(new Pair(new OperationResult(-1007), null));
            e.printStackTrace();
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // Updates that arrive with no pending buy are ignored, and clearing after delivery makes
        // each armed receiver fire at most once.
        if (_purchaseReceiver != null) {
            _purchaseReceiver.receive(new Pair(billingResult, purchases));
            _purchaseReceiver = null;
        }
    }

    /**
     * Reports OK at once when a client is cached; otherwise builds a client with this helper as
     * purchases listener and pending purchases enabled, and reports OK, BILLING_UNAVAILABLE or
     * -1001 once the service answers, caching the client only on successful setup.
     */
    private void initializeConnection(final Receiver<OperationResult> receiver) {
        if (_billingClient == null) {
            logDebug("Connection initialization started");
            final BillingClient billingClient =
                    BillingClient.newBuilder(_context)
                            .setListener(this)
                            .enablePendingPurchases()
                            .build();

            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                    // Dropping the client here makes the next flow reconnect; -1001 is the code
                    // createInformationDialog turns into the cannot-connect dialog.
                    _billingClient = null;
                    logDebug("BillingClient is not connected");
                    receiver.receive(new OperationResult(-1001));
                }

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // The BillingClient is ready. You can query purchases here.
                        _billingClient = billingClient;
                        logDebug("Setup successful.");
                        receiver.receive(new OperationResult(BillingClient.BillingResponseCode.OK));
                    } else {
                        _billingClient = null;

                        logError("Billing is not supported.");
                        receiver.receive(new OperationResult(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE));
                    }
                }
            });
        } else {
            logDebug("Connection already initialized");
            receiver.receive(new OperationResult(BillingClient.BillingResponseCode.OK));
        }
    }

    @Override
    public Operation finishPurchases(final Receiver<OperationResult> receiver) {

        // Steps: connect, load owned purchases with UpdatePurchases, keep those with a description
        // for the current user, verify them, then finish the verified ones with PurchasesFinish;
        // each stage replaces the composite's current step.
        final CompositeOperation operation = new CompositeOperation();

        final Receiver<OperationResult> resultReceiver = new Receiver<OperationResult>() {
            @Override
            public void receive(OperationResult result) {
                // Billing unavailable gets the same account prompt as in buy; every other result
                // goes straight to the caller with no dialog.
                if (result.responseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                    receiver.receive(result);
                    AccountManager accountManager = AccountManager.get(_context);
                    accountManager.addAccount("com.google", null, null, new Bundle(), _context, null, null);
                } else {
                    logDebug("Buy result: " + result.toString() + " (no alert)");
                    receiver.receive(result);
                }
            }
        };

        final Receiver<List<com.elmelin.anastasiadate.billing.data.Purchase>> verifiedPurchasesReceiver =
                new Receiver<List<com.elmelin.anastasiadate.billing.data.Purchase>>() {
                    @Override
                    public void receive(List<com.elmelin.anastasiadate.billing.data.Purchase> purchases) {
                        // If verification leaves nothing, the flow ends with -1003 and
                        // PurchasesFinish never runs.
                        if (purchases.isEmpty()) {
                            logDebug("PurchasesVerification failed: no purchases verified");
                            resultReceiver.receive(new OperationResult(-1003));
                        } else {
                            logDebug("PurchasesVerification result purchases verified: " + purchases.size());
                            operation.setSlave(new PurchasesFinish(_billingClient, purchases, resultReceiver));
                        }
                    }
                };

        final Receiver<List<com.elmelin.anastasiadate.billing.data.Purchase>> purchasesReceiver =
                new Receiver<List<com.elmelin.anastasiadate.billing.data.Purchase>>() {
                    @Override
                    public void receive(List<com.elmelin.anastasiadate.billing.data.Purchase> purchases) {
                        // A null list from UpdatePurchases ends with -1007 and an empty one with
                        // -1011; only a non-empty list goes on to filtering and verification.
                        if (purchases == null) {
                            logDebug("Connection initialized. UpdatePurchases result: null");
                            resultReceiver.receive(new OperationResult(-1007));
                        } else if (purchases.isEmpty()) {
                            logDebug("Connection initialized. UpdatePurchases result: no purchases to finish");
                            resultReceiver.receive(new OperationResult(-1011));
                        } else {
                            logDebug("Connection initialized. PurchasesVerification started purchases to verify: " + purchases.size());
                            // This helper is passed as the PurchaseVerifier.
                            operation.setSlave(new PurchasesVerification(BaseBillingHelper.this, filteredPurchases(purchases), verifiedPurchasesReceiver));
                        }
                    }
                };

        final Receiver<OperationResult> connectionReceiver = new Receiver<OperationResult>() {
            @Override
            public void receive(final OperationResult operationResult) {
                logDebug("Connection initialization result:" + operationResult.toString());
                if (operationResult.isOk()) {
                    logDebug("Connection initialized. UpdatePurchases started");
                    operation.setSlave(new UpdatePurchases(_billingClient, purchasesReceiver));
                } else {
                    logDebug("Connection notify error");
                    operation.setSlave(new FakeOperation(0,
                            new Runnable() {
                                @Override
                                public void run() {
                                    resultReceiver.receive(operationResult);
                                }
                            })
                    );
                }
            }
        };

        final ReceiveOperation<OperationResult> connectionOperation = new ReceiveOperation<>(connectionReceiver);
        // Installed before initializeConnection for the same reason as in getPurchasesDetails: a
        // cached client answers synchronously.
        operation.setSlave(connectionOperation);
        initializeConnection(connectionOperation);

        return operation;
    }

    /**
     * Sends the purchase to the app's server for checking; receiver gets OK when it was accepted.
     */
    protected abstract Operation verifyPurchaseOnServer(Activity context, com.elmelin.anastasiadate.billing.data.Purchase purchase,
                                                        PurchaseDescription description, Receiver<OperationResult> receiver);

    @Override
    public Operation verify(com.elmelin.anastasiadate.billing.data.Purchase purchase, final Receiver<OperationResult> receiver) {

        // The description is looked up first; without one the receiver gets -1003 from a
        // FakeOperation and no server call is made, otherwise the subclass's
        // verifyPurchaseOnServer checks the purchase with the helper's activity.
        final Maybe<PurchaseDescription> optional = _purchaseDescriptionProvider.getPurchaseDescription(purchase);

        if (optional.isValue()) {
            return verifyPurchaseOnServer(_context, purchase, optional.value(), receiver);
        } else {
            return new FakeOperation(0, new Runnable() {
                        @Override
                        public void run() {
                            receiver.receive(new OperationResult(-1003));
                        }
                    }
            );
        }
    }

    /**
     * Keeps a purchase only when the provider returns a description for it and its payload belongs
     * to the current user; results go into a new list and the input is left as it was.
     */
    private List<com.elmelin.anastasiadate.billing.data.Purchase> filteredPurchases(List<com.elmelin.anastasiadate.billing.data.Purchase> purchases) {

        logDebug("Purchases on google:" + purchases.size());

        final List<com.elmelin.anastasiadate.billing.data.Purchase> result = new LinkedList<>();
        for (com.elmelin.anastasiadate.billing.data.Purchase p : purchases) {

            Maybe<PurchaseDescription> maybe = _purchaseDescriptionProvider.getPurchaseDescription(p);

            if (maybe.isValue() && isProductForUser(p.developerPayload())) {
                result.add(p);
            } else {
                logDebug("No purchase for" + p.productId() + "on server");
            }
        }

        logDebug("Purchases on server:" + result.size());
        return result;
    }

    /**
     * The payload string is decoded by DeveloperPayloadHandler; an absent user id falls back to
     * the current id and so passes, while a present one must equal it exactly, e.g. current user
     * u1 with payload id u2 gives false and with no id gives true.
     */
    private boolean isProductForUser(String payloadString) {
        Maybe<String> userId = DeveloperPayloadHandler.payloadFromString(payloadString).userId();
        String currentUserId = _payloadProvider.userId();
        return userId.or(currentUserId).equals(currentUserId);
    }

    /**
     * Button labeled with learn_more that opens the localized help page through an ACTION_VIEW
     * intent.
     */
    private DialogBuilder.ActionInfo actionHelpInfo() {
        return new DialogBuilder.ActionInfo(
                _context.getString(R.string.learn_more),
                new Runnable() {
                    @Override public void run() {
                        Intent intent = new Intent(Intent.ACTION_VIEW, localizedHelpUri());
                        _context.startActivity(intent);
                    }
                }
        );
    }

    /**
     * Fills the help_url template's __lang__ and __region__ placeholders from the default locale,
     * both lowercased; for locale en_US, __lang__ becomes en and __region__ becomes us.
     */
    private Uri localizedHelpUri() {
        final String helpTemplate = _context.getString(R.string.help_url);
        final Locale locale = Locale.getDefault();
        return Uri.parse(
                helpTemplate.replace("__lang__", locale.getLanguage().toLowerCase())
                        .replace("__region__", locale.getCountry().toLowerCase())
        );
    }

    /**
     * Wraps the dialog in an AlertOperation with afterDismiss as its follow-up; buy installs the
     * returned operation as its current step.
     */
    private Operation showInformationDialog(OperationResult result, Runnable afterDismiss) {
        return new AlertOperation(createInformationDialog(result), afterDismiss).show();
    }

    private AlertDialog createInformationDialog(OperationResult result) {
        final AlertDialog dialog;
        // -1001, produced when the billing service disconnects, gets the cannot-connect dialog
        // with the learn-more action; every other code gets the generic failure dialog.
        if (result.responseCode() == -1001) {
            dialog = DialogBuilder.create(
                    _context,
                    _context.getString(R.string.cannot_connect_title),
                    _context.getString(R.string.cannot_connect_message),
                    actionHelpInfo()
            );
        } else {
            dialog = DialogBuilder.create(
                    _context,
                    _context.getString(R.string.billing_result),
                    _context.getString(R.string.billing_fail)
            );
        }

        return dialog;
    }

    /**
     * True for any code outside OK, USER_CANCELED, BILLING_UNAVAILABLE and ITEM_ALREADY_OWNED,
     * including the negative codes such as -1001 and -1007; billing unavailable is excluded
     * because buy answers it with the account prompt instead.
     */
    private boolean needShowDialog(int responseCode) {
        return responseCode != BillingClient.BillingResponseCode.OK &&
                responseCode != BillingClient.BillingResponseCode.USER_CANCELED &&
                responseCode != BillingClient.BillingResponseCode.BILLING_UNAVAILABLE &&
                responseCode != BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED;
    }

    /**
     * The logging hooks have empty bodies; subclasses override logError and logDebug to send the
     * messages somewhere.
     */
    protected void logError(String message) {
    }

    protected void logDebug(String message) {
    }

    public static void log(String tag, String message) {
    }
}
