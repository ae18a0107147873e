package com.elmelin.anastasiadate.views.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.activities.AnastasiaDateActivity;
import com.elmelin.anastasiadate.billing.BaseBillingHelper;
import com.elmelin.anastasiadate.billing.OperationResult;
import com.elmelin.anastasiadate.billing.data.DeveloperPayload;
import com.elmelin.anastasiadate.billing.data.Purchase;
import com.elmelin.anastasiadate.billing.utils.DeveloperPayloadHandler;
import com.elmelin.anastasiadate.data.webapi.billing.CreditsPackage;
import com.elmelin.anastasiadate.dispatch.account.FinanceService;
import com.elmelin.anastasiadate.dispatch.server.AuthManager;
import com.elmelin.anastasiadate.dispatch.widget.AnastasiaDateBillingHelper;
import com.elmelin.anastasiadate.functional.features.webapi.UserProfileAvailabilityValidator;
import com.elmelin.anastasiadate.views.RootViewController;
import com.elmelin.anastasiadate.views.join.ScreenDriver;
import com.elmelin.anastasiadate.widget.navigation.side.SideMenuTabType;
import com.elmelin.standin.ApiStandIn;
import com.qulix.mdtlib.functional.Maybe;
import com.qulix.mdtlib.functional.Receiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Buying credits on Google Play (its stand-in) against the API stand-in, from the root menu's
 * purchase items.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseViewControllerTest {

    @Before
    public void startStandIn() throws Exception {
        ApiStandIn.start();
        ApiStandIn.reset();
        ApiStandIn.addUser("john@example.com", "John", "secret");
        // Two credit packages, of 20 and 50 credits, and a subscription with zero credits; the
        // credits screen lists only the first two, and the subscription screen lists only the
        // third.
        ApiStandIn.addPackage("credits_20", 20, "9.99", "credits");
        ApiStandIn.addPackage("credits_50", 50, "19.99", "credits");
        ApiStandIn.addPackage("vip_month", 0, "29.99", "subscription");
        // With both arguments null the test store holds no paid purchase, which is what makes a
        // tapped package fail. The store is cleared again after each test, so a purchase set in
        // one test does not reach the next.
        BillingClient.storeForTest(null, null);
        // Each test starts logged in, because userId and the purchase screens read the current
        // user.
        login();
    }

    @After
    public void stopStandIn() {
        BillingClient.storeForTest(null, null);
        ApiStandIn.stop();
    }

    @Test
    public void sideMenuShowsPurchaseItemsAndCreditsItemListsCreditPackages() {
        ApiStandIn.setFeature("user-profile", true);
        final UserProfileAvailabilityValidator feature = new UserProfileAvailabilityValidator();
        // update gets an empty callback, and availability is polled through isFeatureAvailable
        // instead.
        feature.update(() -> { });
        assertTrue(ScreenDriver.waitFor(feature::isFeatureAvailable));

        AnastasiaDateActivity root = ScreenDriver.open(new RootViewController());
        final View leftMenu = root.findViewById(R.id.left_view);
        assertTrue(ScreenDriver.waitFor(() -> leftMenu.findViewWithTag(SideMenuTabType.Subscribe) != null));
        assertNotNull(leftMenu.findViewWithTag(SideMenuTabType.PurchaseCredits));

        leftMenu.findViewWithTag(SideMenuTabType.PurchaseCredits).performClick();
        // The menu click starts a controller; waitForStartedController hands it back, and open
        // shows it.
        AnastasiaDateActivity screen = ScreenDriver.open(ScreenDriver.waitForStartedController(root));
        final LinearLayout packages = (LinearLayout) screen.findViewById(R.id.purchase_packages);
        assertTrue(ScreenDriver.waitFor(() -> packages.getChildCount() == 2));
        // Each package row gives its credits and its price in USD; this row is the first package
        // added.
        assertEquals("20 credits for 9.99 USD", ((TextView) packages.getChildAt(0)).getText().toString());
        assertEquals("Choose a credits package", ((TextView) screen.findViewById(R.id.purchase_message)).getText().toString());
    }

    @Test
    public void unpaidPurchaseShowsFailureAndCreditsNothing() {
        LinearLayout packages = openCreditsScreen();
        packages.getChildAt(0).performClick();

        // With no paid purchase in the store, tapping a package ends in an alert dialog; the wait
        // polls until the dialog is showing.
        assertTrue(ScreenDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The purchase has failed. No money was taken.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Nothing is posted to the finance purchases path, and the user's credits stay at zero.
        assertEquals(0, ApiStandIn.requests("/webapi/finance/" + userId() + "/purchases").size());
        assertEquals(0, ApiStandIn.user("john@example.com").credits);
    }

    @Test
    public void paidPurchaseIsVerifiedAndCredited() {
        LinearLayout packages = openCreditsScreen();
        // The stored purchase is the 50-credit package, with a payload that names the logged-in
        // user. Packages are listed in the order they were added, so index 1 is that package.
        BillingClient.storeForTest("credits_50", payloadOf(userId()));
        packages.getChildAt(1).performClick();

        assertTrue(ScreenDriver.waitFor(() -> "Thank you! Your account has been credited.".equals(ShadowToast.getTextOfLatestToast())));
        // One verification request leads to the package's 50 credits being added to the user.
        assertEquals(50, ApiStandIn.user("john@example.com").credits);
        assertEquals(1, ApiStandIn.requests("/webapi/finance/" + userId() + "/purchases").size());
    }

    @Test
    public void boughtSubscriptionMakesTheClientVip() {
        LinearLayout packages = openPurchaseScreen(true, 1);
        assertEquals("Subscription for 29.99 USD", ((TextView) packages.getChildAt(0)).getText().toString());
        BillingClient.storeForTest("vip_month", payloadOf(userId()));
        packages.getChildAt(0).performClick();

        assertTrue(ScreenDriver.waitFor(() -> "Thank you! Your account has been credited.".equals(ShadowToast.getTextOfLatestToast())));
        // Logging in again reads the user anew, so isVip reflects the subscription bought above.
        login();
        assertTrue(AuthManager.instance().currentUser().isVip());
    }

    @Test
    public void finishPurchasesWithNoPurchasesGivesNothingToFinish() {
        // With the test store empty there is nothing to finish, and the helper answers -1011.
        assertEquals(-1011, finishPurchases());
    }

    @Test
    public void purchaseOfAnotherUserIsNotVerified() {
        // The payload names a different user id, so the helper answers -1003 and nothing is posted
        // for verification.
        BillingClient.storeForTest("credits_20", payloadOf(userId() + 1));
        assertEquals(-1003, finishPurchases());
        assertEquals(0, ApiStandIn.requests("/webapi/finance/" + userId() + "/purchases").size());
    }

    private static LinearLayout openCreditsScreen() {
        return openPurchaseScreen(false, 2);
    }

    /** The purchase screen that the menu's subscribe or credits item opens, once it lists count packages. */
    private static LinearLayout openPurchaseScreen(boolean subscription, int count) {
        AnastasiaDateActivity root = ScreenDriver.open(new RootViewController());
        // The controller's handlers are called directly instead of tapping the menu items; the
        // started screen is then shown and polled until count packages are listed.
        if (subscription)
            ((RootViewController) root.controller()).onSubscribeItemClicked();
        else
            ((RootViewController) root.controller()).onPurchaseCredits();
        AnastasiaDateActivity screen = ScreenDriver.open(ScreenDriver.waitForStartedController(root));
        final LinearLayout packages = (LinearLayout) screen.findViewById(R.id.purchase_packages);
        assertTrue(ScreenDriver.waitFor(() -> packages.getChildCount() == count));
        return packages;
    }

    /** The response code finishPurchases of the app's helper gives, any package being known. */
    private static int finishPurchases() {
        AnastasiaDateActivity root = ScreenDriver.open(new RootViewController());
        // Any purchase maps to a new, empty CreditsPackage, so every purchase has a package to go
        // with it; the no-argument description is null here.
        BaseBillingHelper<CreditsPackage> helper = new AnastasiaDateBillingHelper(root, new BaseBillingHelper.DataProvider<CreditsPackage>() {
            @Override
            public CreditsPackage getPurchaseDescription() {
                return null;
            }

            @Override
            public Maybe<CreditsPackage> getPurchaseDescription(Purchase purchase) {
                return Maybe.value(new CreditsPackage());
            }
        }, new FinanceService());
        // The wait polls for a non-zero code, so this relies on the helper answering with a code
        // other than 0.
        final int[] code = {0};
        helper.finishPurchases(new Receiver<OperationResult>() {
            @Override
            public void receive(OperationResult result) {
                code[0] = result.responseCode();
            }
        });
        assertTrue(ScreenDriver.waitFor(() -> code[0] != 0));
        return code[0];
    }

    private static String payloadOf(long userId) {
        // The payload is the user id as a string, put into the string form that
        // DeveloperPayloadHandler produces.
        return DeveloperPayloadHandler.stringFromPayload(new DeveloperPayload(String.valueOf(userId)));
    }

    private static long userId() {
        return AuthManager.instance().currentUser().id();
    }

    private static void login() {
        ScreenDriver.logIn("john@example.com");
    }
}
