package com.elmelin.anastasiadate.views.join;

import com.qulix.mdtlib.views.interfaces.ViewController;

/**
 * What the join screen's view asks of its controller.
 */
public interface JoinViewControllerInterface extends ViewController {

    /** The join button: registers with the entered email, first name and password. */
    void onJoinFreeClicked(String email, String firstName, String password);

    void onLoginClicked();

    void onTermsConditionsClicked();

    void onPrivacyPolicyClicked();

    void onRefundAndCancellationPolicyClicked();

    void onFacebookClicked();

    void onJoinWithGoogleClicked();

    /** Opens the API server preferences; the link shows only when configApiEnabled(). */
    void onPreferences();

    boolean configApiEnabled();
}
