/*
 * Runs an in-app purchase of a credits package through a billing helper and then credits the
 * account. The helper is built in onActivate and released in onDeactivate, so purchase and
 * consumePurchases only work between those two calls. A successful buy is tracked, posted on the
 * event bus, and followed by a retryable step. That step finishes the purchases and, if that
 * succeeds, refreshes purchase info on the server before running the stored after-credit action or
 * the success hook. Subclasses supply the chosen package, the package map and the reactions to
 * success and billing failure.
 */
package com.elmelin.anastasiadate.views.purchase;

import com.elmelin.anastasiadate.DateApplication;
import com.elmelin.anastasiadate.billing.BaseBillingHelper;
import com.elmelin.anastasiadate.billing.BillingHelper;
import com.elmelin.anastasiadate.billing.OperationResult;
import com.elmelin.anastasiadate.billing.data.Purchase;
import com.elmelin.anastasiadate.data.EmptyResponse;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.data.webapi.billing.CreditsPackage;
import com.elmelin.anastasiadate.data.webapi.billing.PaymentType;
import com.elmelin.anastasiadate.dispatch.SharedDomains;
import com.elmelin.anastasiadate.dispatch.account.ClientManager;
import com.elmelin.anastasiadate.dispatch.account.FinanceService;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.AuthManager;
import com.elmelin.anastasiadate.dispatch.widget.AnastasiaDateBillingHelper;
import com.elmelin.anastasiadate.functional.RetryableOperation;
import com.elmelin.anastasiadate.utils.TokensUtils;
import com.elmelin.anastasiadate.utils.tracker.MobileTracker;
import com.elmelin.anastasiadate.widget.BasicViewControllerWithReloadAndErrorHandler;
import com.elmelin.anastasiadate.widget.BlockingSpinnerWaitDialog;
import com.qulix.mdtlib.functional.Maybe;
import com.qulix.mdtlib.functional.Receiver;
import com.qulix.mdtlib.operation.CompositeOperation;
import com.qulix.mdtlib.operation.Operation;
import com.qulix.mdtlib.pair.Pair;
import com.qulix.mdtlib.views.interfaces.AppView;

import de.greenrobot.event.EventBus;

import java.util.Map;

public abstract class BasicPaymentViewController<ViewType extends AppView> extends BasicViewControllerWithReloadAndErrorHandler<RetryableOperation, ViewType> {
    /**
     * Non-null only while the controller is active, and is not kept when the object is serialized
     * because it is transient.
     */
    protected transient BillingHelper<CreditsPackage> _billingHelper;
    /**
     * One-shot action that is cleared after its first run, so later successful purchases fall
     * through to onGooglePlayPaymentSuccess instead.
     */
    protected com.elmelin.anastasiadate.functional.Action _afterAccountCreditedAction;
    protected final PaymentType _paymentType;

    public BasicPaymentViewController(PaymentType paymentType, com.elmelin.anastasiadate.functional.Action afterAccountCreditedAction) {
        _afterAccountCreditedAction = afterAccountCreditedAction;
        _paymentType = paymentType;
    }

    @Override
    public void onActivate() {
        super.onActivate();
        FinanceService financeService = SharedDomains.getDomain(activity()).getService(FinanceService.class);
        // The helper gets a data provider that maps each purchase back to a CreditsPackage through
        // the subclass's tokens() map.
        _billingHelper = new AnastasiaDateBillingHelper(activity(), tokenProvider(), financeService);
    }

    @Override
    public void onDeactivate() {
        super.onDeactivate();
        // Destroyed before the field is nulled, so the helper is released exactly once per
        // activation.
        _billingHelper.destroy();
        _billingHelper = null;
    }

    private BaseBillingHelper.DataProvider<CreditsPackage> tokenProvider() {
        return new BaseBillingHelper.DataProvider<CreditsPackage>() {
            @Override
            public Maybe<CreditsPackage> getPurchaseDescription(Purchase purchase) {
                // Looks up the package by the purchase's product id in the subclass map; the Maybe
                // lets a product id with no matching entry come back as absent.
                return TokensUtils.getTokenByProductId(purchase.productId(), tokens());
            }

            @Override
            public CreditsPackage getPurchaseDescription() {
                // There is no fixed description, so only the per-purchase lookup above yields a
                // package.
                return null;
            }
        };
    }

    protected Operation purchase(String productId, final String devPayload) {
        log("Purchase started...");

        // The buy operation is wrapped in a blocking spinner dialog, so the user waits until the
        // billing flow ends.
        return BlockingSpinnerWaitDialog.withOperation(activity(),
                _billingHelper.buy(activity(), productId, devPayload, new Receiver<Pair<OperationResult, Purchase>>() {
                    @Override
                    public void receive(final Pair<OperationResult, Purchase> purchaseData) {
                        final OperationResult purchaseResult = purchaseData.first;
                        // When the result is not ok, only the log line below runs: there is no
                        // tracking, no event and no crediting.
                        if (purchaseResult.isOk()) {
                            final Purchase purchase = purchaseData.second;
                            final MobileTracker tracker = SharedDomains.getDomain(activity()).getService(MobileTracker.class);
                            // chosenToken() is read when the callback fires, not when the purchase
                            // starts, so the subclass must still report the same package at that
                            // moment.
                            tracker.trackPurchase(chosenToken(), purchase.googlePurchase().getOrderId(), "google", _paymentType, false);

                            // The account id comes from the current user and is turned into a
                            // string for the purchase event.
                            long accountId = SharedDomains.getDomain(DateApplication.getContext()).getService(AuthManager.class).currentUser().id();
                            EventBus.getDefault().post(new com.elmelin.anastasiadate.events.Purchase(String.valueOf(accountId), _paymentType, chosenToken(), "google"));

                            // The finish-and-refresh step is handed to performRetryable as a
                            // RetryableOperation instead of being run directly.
                            performRetryable(new UpdateAndConsumeProducts());
                        }
                        log("Purchase result: " + purchaseResult.toString());
                    }
                }));
    }

    protected Operation consumePurchases(final Receiver<com.elmelin.anastasiadate.data.OperationResult> resultReceiver) {
        return _billingHelper.finishPurchases(new Receiver<OperationResult>() {
            @Override
            public void receive(OperationResult operationResult) {
                log("consumePurchases result: " + operationResult.toString());

                // Maps the billing-layer result onto the app's own OperationResult. On failure the
                // receiver gets Fail first, and then the subclass failure hook runs.
                if (operationResult.isBillingSuccess())
                    resultReceiver.receive(com.elmelin.anastasiadate.data.OperationResult.Success);
                else {
                    resultReceiver.receive(com.elmelin.anastasiadate.data.OperationResult.Fail);
                    onGooglePlayBillingFailed();
                }
            }
        });
    }

    private class UpdateAndConsumeProducts implements RetryableOperation {
        @Override
        public Operation perform() {
            // One composite operation sits under the spinner, and its slave is swapped from the
            // finish step to the refresh step, so a single spinner covers both stages.
            final CompositeOperation operation = BlockingSpinnerWaitDialog.withOperation(activity(), new CompositeOperation());

            final Runnable onUpdateProducts = new Runnable() {
                @Override
                public void run() {
                    // For example, the first credited purchase runs the stored action with a null
                    // second argument and then drops it, so a second purchase calls
                    // onGooglePlayPaymentSuccess.
                    if (_afterAccountCreditedAction != null) {
                        _afterAccountCreditedAction.doIt(activity(), null);
                        _afterAccountCreditedAction = null;
                    } else
                        onGooglePlayPaymentSuccess();
                }
            };

            final Receiver<com.elmelin.anastasiadate.data.OperationResult> consumeReceiver = new Receiver<com.elmelin.anastasiadate.data.OperationResult>() {
                @Override
                public void receive(com.elmelin.anastasiadate.data.OperationResult operationResult) {
                    log("PurchaseConsume onConsume result: " + operationResult.toString());

                    // On Fail no new slave is set, so the server refresh and the after-credit
                    // continuation are skipped.
                    if (operationResult == com.elmelin.anastasiadate.data.OperationResult.Success)
                        operation.setSlave(updateProducts(onUpdateProducts));
                }
            };

            // The finish step is attached before the composite is returned, so the caller always
            // gets an operation that is already in progress.
            operation.setSlave(consumePurchases(consumeReceiver));
            log("PurchaseConsume started...");

            return operation;
        }
    }

    protected Operation updateProducts(final Runnable continuation) {
        return SharedDomains.getDomain(activity()).getService(ClientManager.class).refreshPurchaseInfo(activity(), new ApiReceiver<EmptyResponse>() {
            @Override
            public void receive(int resultCode, final EmptyResponse response, final ErrorList errors) {
                // The continuation runs whatever the result code or errors, so crediting follows
                // any completed refresh call.
                if (continuation != null) continuation.run();
            }
        });
    }

    public abstract void onGooglePlayBillingFailed();

    public abstract void onGooglePlayPaymentSuccess();

    public abstract CreditsPackage chosenToken();

    public abstract Map<Integer, CreditsPackage> tokens();

    /**
     * The body is empty, so every log message is discarded.
     */
    private void log(final String message) {
    }
}
