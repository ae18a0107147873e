/*
 * Sets the message once in the constructor and rebuilds the package buttons on each showPackages
 * call. A tap on a button passes its package back to the controller.
 */
package com.elmelin.anastasiadate.views.purchase;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.webapi.billing.PaymentType;
import com.elmelin.anastasiadate.data.webapi.billing.CreditsPackage;
import com.qulix.mdtlib.views.BasicView;

import java.util.Collection;

/**
 * The purchase screen: a message and one button per package.
 */
public class PurchaseView extends BasicView<PurchaseViewControllerInterface> {
    private final LinearLayout _packages;

    public PurchaseView(PurchaseViewControllerInterface controller, int messageResId) {
        super(controller, R.layout.view_purchase);
        ((TextView) view().findViewById(R.id.purchase_message)).setText(messageResId);
        _packages = (LinearLayout) view().findViewById(R.id.purchase_packages);
    }

    public void showPackages(Collection<CreditsPackage> packages) {
        // Clearing first stops repeated calls from stacking buttons.
        _packages.removeAllViews();
        // Declared final so that each click listener captures its own package.
        for (final CreditsPackage creditsPackage : packages) {
            Button button = new Button(controller().activity());
            // Subscription buttons show price and currency only; other types also fill in the
            // credit count, using the purchase_package string.
            button.setText(creditsPackage.type() == PaymentType.Subscription
                    ? controller().activity().getString(R.string.purchase_subscription_package, creditsPackage.price(), creditsPackage.currency())
                    : controller().activity().getString(R.string.purchase_package, creditsPackage.credits(), creditsPackage.price(), creditsPackage.currency()));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    controller().onPackageClicked(creditsPackage);
                }
            });
            _packages.addView(button);
        }
    }
}
