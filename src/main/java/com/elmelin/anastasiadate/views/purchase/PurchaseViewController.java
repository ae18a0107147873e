/*
 * Loads all packages from the finance service once, keeps only those of this screen's payment
 * type, and shows them in server order. A tap records the package as chosen and starts a Google
 * Play purchase through the base class. The chosenToken and tokens overrides expose that choice
 * and the loaded packages, and the outcome arrives through the two onGooglePlay callbacks.
 */
package com.elmelin.anastasiadate.views.purchase;

import android.app.Activity;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.billing.utils.DialogBuilder;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.data.webapi.billing.CreditsPackage;
import com.elmelin.anastasiadate.data.webapi.billing.PaymentType;
import com.elmelin.anastasiadate.dispatch.SharedDomains;
import com.elmelin.anastasiadate.dispatch.account.FinanceService;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.functional.Action;
import com.elmelin.anastasiadate.functional.RetryableOperation;
import com.qulix.mdtlib.operation.Operation;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the packages of one payment type from the server with a message, and buys the chosen one
 * on Google Play.
 */
public class PurchaseViewController extends BasicPaymentViewController<PurchaseView> implements PurchaseViewControllerInterface {
    private final int _messageResId;
    /**
     * Keyed by package id; a LinkedHashMap keeps the server's order for the buttons, and a
     * repeated id keeps its first place but holds the later package.
     */
    private final LinkedHashMap<Integer, CreditsPackage> _packages = new LinkedHashMap<>();
    /**
     * Set on each tap before the purchase starts; null until the first tap.
     */
    private CreditsPackage _chosen;

    public PurchaseViewController(PaymentType paymentType, int messageResId, Action afterAccountCreditedAction) {
        super(paymentType, afterAccountCreditedAction);
        _messageResId = messageResId;
    }

    @Override
    protected PurchaseView spawnView() {
        return new PurchaseView(this, _messageResId);
    }

    @Override
    public void onActivate() {
        super.onActivate();
        // Loads only while nothing is held, so returning to the screen redraws the kept packages
        // without a request; an empty filtered result triggers another load next time.
        if (_packages.isEmpty()) {
            performRetryable(new LoadPackages());
        } else {
            view().showPackages(_packages.values());
        }
    }

    @Override
    public void onPackageClicked(CreditsPackage creditsPackage) {
        _chosen = creditsPackage;
        // Subscription screens buy as SUBS and all other types as INAPP, using the package's
        // product id.
        terminateOnDeactivate(purchase(creditsPackage.productId(),
                _paymentType == PaymentType.Subscription ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP));
    }

    @Override
    public void onGooglePlayBillingFailed() {
        DialogBuilder.create(activity(), activity().getString(R.string.billing_result), activity().getString(R.string.purchase_not_confirmed)).show();
    }

    @Override
    public void onGooglePlayPaymentSuccess() {
        // RESULT_OK tells the activity that opened this screen that a purchase went through.
        activity().setResult(Activity.RESULT_OK);
        Toast.makeText(activity(), R.string.purchase_success, Toast.LENGTH_LONG).show();
    }

    @Override
    public CreditsPackage chosenToken() {
        return _chosen;
    }

    @Override
    public Map<Integer, CreditsPackage> tokens() {
        return _packages;
    }

    private class LoadPackages implements RetryableOperation {
        @Override
        public Operation perform() {
            return SharedDomains.getDomain(activity()).getService(FinanceService.class).packages(new ApiReceiver<List<CreditsPackage>>() {
                @Override
                public void receive(int code, List<CreditsPackage> packages, ErrorList errors) {
                    // A non-200 code or a null body goes to handleError, and the packages already
                    // held stay as they were.
                    if (code != 200 || packages == null) {
                        handleError(code, errors);
                        return;
                    }
                    // Cleared before refilling so that a retry does not mix old and new packages.
                    _packages.clear();
                    for (CreditsPackage creditsPackage : packages) {
                        // Packages of any other payment type are dropped.
                        if (creditsPackage.type() == _paymentType)
                            _packages.put(creditsPackage.id(), creditsPackage);
                    }
                    view().showPackages(_packages.values());
                }
            });
        }
    }
}
