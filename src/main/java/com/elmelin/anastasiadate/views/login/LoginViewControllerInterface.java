package com.elmelin.anastasiadate.views.login;

import com.qulix.mdtlib.views.interfaces.ViewController;

/**
 * What the login screen's view asks of its controller.
 */
public interface LoginViewControllerInterface extends ViewController {

    /** The login button: logs in with the entered email and password. */
    void onLoginClicked(String email, String password);

    void onFacebookClicked();

    void onLoginWithGoogleClicked();

    void goToJoinFree();

    void onTermsConditionsClicked();

    void onPrivacyPolicyClicked();

    void onRefundAndCancellationPolicyClicked();
}
