package com.elmelin.anastasiadate.views.settings;

import com.qulix.mdtlib.views.interfaces.ViewController;

import java.util.List;

/**
 * What the settings screen's view asks of its controller.
 */
public interface SettingsViewControllerInterface extends ViewController {

    /** The auto-buy switch. */
    void onAutoBuyEnableChanged(boolean enableAutoBuy);

    /** The credit package chosen for auto-buy. */
    void onCreditPackageSelected(int selectedAmount);

    /** The credit packages auto-buy offers, in credits. */
    List<Integer> availableCreditPackages();

    boolean isChatPushNotificationsEnabled();

    boolean isOnlinePushNotificationsEnabled();

    void setChatPushNotificationsEnabled(boolean enabled);

    void setOnlinePushNotificationsEnabled(boolean enabled);

    void shareAppWithFriends();

    void rateApp();

    void gotoCustomerSupport();

    void goToManageSubscription();

    void gotoTermsAndConditions();

    void gotoPrivacyPolicy();

    void goToRefundAndCancellationPolicy();

    void logout();
}
