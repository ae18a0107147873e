/*
 * Lets the purchase view pass the package behind a tapped button to its controller.
 */
package com.elmelin.anastasiadate.views.purchase;

import com.elmelin.anastasiadate.data.webapi.billing.CreditsPackage;
import com.qulix.mdtlib.views.interfaces.ViewController;

public interface PurchaseViewControllerInterface extends ViewController {
    void onPackageClicked(CreditsPackage creditsPackage);
}
