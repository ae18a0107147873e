package com.elmelin.anastasiadate.utils;

import android.app.Activity;

import com.elmelin.anastasiadate.activities.AnastasiaDateActivity;
import com.elmelin.anastasiadate.data.correspondence.Letter;
import com.elmelin.anastasiadate.data.member.MemberProfile;
import com.elmelin.anastasiadate.dispatch.correspondence.LettersStorage;
import com.elmelin.anastasiadate.data.webapi.billing.PaymentType;
import com.elmelin.anastasiadate.dispatch.SharedDomains;
import com.elmelin.anastasiadate.dispatch.facebook.FacebookManager;
import com.elmelin.anastasiadate.dispatch.google.GoogleAccount;
import com.elmelin.anastasiadate.views.RootViewController;
import com.elmelin.anastasiadate.views.client.profile.ClientProfileViewController;
import com.elmelin.anastasiadate.views.correspondence.details.DetailedLetterViewController;
import com.elmelin.anastasiadate.views.join.JoinViewController;
import com.elmelin.anastasiadate.views.link.SocialLinkViewController;
import com.elmelin.anastasiadate.views.login.LoginViewController;
import com.elmelin.anastasiadate.views.profile.tabbed.ProfileTabbedViewController;
import com.elmelin.anastasiadate.views.purchase.PurchaseViewController;
import com.elmelin.anastasiadate.views.search.settings.SearchSettingsViewController;
import com.qulix.mdtlib.views.interfaces.ViewController;

/**
 * Opens the app's screens.
 */
public final class NavigationUtils {

    private NavigationUtils() {
    }

    /** The join screen as the new task root. */
    public static void goToJoinViewController(Activity activity) {
        goToJoinViewController(activity, null);
    }

    /** The join screen as the new task root; controllerToStartAfter (may be null) opens after joining or login. */
    public static void goToJoinViewController(Activity activity, ViewController controllerToStartAfter) {
        AnastasiaDateActivity.startWithController(AnastasiaDateActivity.class,
                new JoinViewController(controllerToStartAfter), activity, AnastasiaDateActivity.FLAG_NEW_ROOT);
    }

    /** The login screen as the new task root. */
    public static void goToLogInViewController(Activity activity) {
        AnastasiaDateActivity.startWithController(AnastasiaDateActivity.class,
                new LoginViewController(), activity, AnastasiaDateActivity.FLAG_NEW_ROOT);
    }

    /** The screen that links a Facebook sign-in (its token) to an account. */
    public static void goToFacebookLinkViewController(Activity activity, String token) {
        AnastasiaDateActivity.startWithController(AnastasiaDateActivity.class,
                SocialLinkViewController.forFacebook(token,
                        SharedDomains.getDomain(activity).getService(FacebookManager.class).emailOf(token)), activity);
    }

    /** The screen that links a Google sign-in to an account. */
    public static void goToGoogleLinkViewController(Activity activity, GoogleAccount account) {
        AnastasiaDateActivity.startWithController(AnastasiaDateActivity.class,
                SocialLinkViewController.forGoogle(account), activity);
    }

    /** A lady's profile with its details, photos and interview tabs. */
    public static void goToProfile(Activity activity, MemberProfile profile) {
        AnastasiaDateActivity.startWithController(AnastasiaDateActivity.class,
                new ProfileTabbedViewController(profile), activity);
    }

    /** The client's own profile screen. */
    public static void goToClientProfile(Activity activity) {
        AnastasiaDateActivity.startWithController(AnastasiaDateActivity.class,
                new ClientProfileViewController(null), activity);
    }

    /** The credits purchase screen with the message messageResId (why credits are needed). */
    public static void goToPurchaseScreen(Activity activity, int messageResId) {
        // Request 15: the letter details screen reads its result (OK after a purchase).
        AnastasiaDateActivity.startWithControllerForResult(AnastasiaDateActivity.class,
                new PurchaseViewController(PaymentType.Credits, messageResId, null), 15, activity);
    }

    /** The search settings; a search shows its results on a new root screen. */
    public static void goToSearchSettings(Activity activity) {
        AnastasiaDateActivity.startWithController(AnastasiaDateActivity.class,
                new SearchSettingsViewController(), activity);
    }

    /** The letter's details (request 6), with the folder's letters in storage. */
    public static void goToDetailedLetter(Activity activity, Letter letter, LettersStorage storage) {
        AnastasiaDateActivity.startWithControllerForResult(AnastasiaDateActivity.class,
                new DetailedLetterViewController(letter, storage, new RootViewController()), 6, activity);
    }
}
