/*
 * Drives JoinViewController in a Robolectric activity through ScreenDriver, fills or taps its
 * controls, then checks both the screen (the started controller, a field error, a toast, a dialog)
 * and what ApiStandIn recorded (users made, requests received). Each test starts and resets
 * ApiStandIn first and stops it after. The sign-in test goes through signIn, which answers the
 * activity the button starts for a result with an intent carrying a token and an email, as the
 * FacebookManager or GoogleLoginManager screen would.
 */
package com.elmelin.anastasiadate.views.join;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.activities.AnastasiaDateActivity;
import com.elmelin.anastasiadate.dispatch.facebook.FacebookManager;
import com.elmelin.anastasiadate.dispatch.google.GoogleLoginManager;
import com.elmelin.anastasiadate.views.RootViewController;
import com.elmelin.standin.ApiStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The join screen against the API stand-in: joining, a blank password, the update question, Facebook and Google sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class JoinViewControllerTest {

    @Before
    public void startStandIn() throws Exception {
        // Start comes before reset on every test, so the users and request lists checked below
        // begin from reset's state rather than from an earlier test's.
        ApiStandIn.start();
        ApiStandIn.reset();
    }

    @After
    public void stopStandIn() {
        // Stopped after each test, so the next @Before starts it again.
        ApiStandIn.stop();
    }

    @Test
    public void joiningWithANewEmailRegistersAndOpensRoot() {
        // open builds the activity with setup(), so it is created, started and resumed before the
        // fields are filled.
        AnastasiaDateActivity activity = ScreenDriver.open(new JoinViewController());
        fill(activity, "ann@example.com", "Ann", "secret");
        activity.findViewById(R.id.join_free).performClick();

        // waitForStartedController polls the main looper for up to 10 s while the register answer
        // arrives, and returns null if nothing started, so a failed join fails this instanceof
        // check.
        assertTrue(ScreenDriver.waitForStartedController(activity) instanceof RootViewController);
        // The stored user is looked up by the email typed in fill, so the first name and password
        // checked below are those sent by the join.
        ApiStandIn.User user = ApiStandIn.user("ann@example.com");
        assertNotNull(user);
        assertEquals("Ann", user.firstName);
        assertEquals("secret", user.password);
    }

    @Test
    public void blankPasswordSendsNothingAndMarksTheField() {
        AnastasiaDateActivity activity = ScreenDriver.open(new JoinViewController());
        // Three spaces, not an empty string, so the check must treat whitespace-only input as
        // blank.
        fill(activity, "ann@example.com", "Ann", "   ");
        activity.findViewById(R.id.join_free).performClick();
        // Runs what the click posted to the main looper before the field error and the toast are
        // read.
        ShadowLooper.idleMainLooper();

        assertNotNull(((EditText) activity.findViewById(R.id.join_password)).getError());
        assertEquals(activity.getString(R.string.enter_password), ShadowToast.getTextOfLatestToast());
        // No "/auth/register" request was recorded, so the blank password is stopped before
        // anything reaches the API.
        assertTrue(ApiStandIn.requests("/auth/register").isEmpty());
    }

    @Test
    public void newerPublishedVersionAsksToUpdate() {
        // Set before the screen opens, so the version check made on open already sees code 2; the
        // test expects that to be newer than the running app's code.
        ApiStandIn.setPublishedVersionCode(2);
        AnastasiaDateActivity activity = ScreenDriver.open(new JoinViewController());

        // The dialog appears only after the version answer comes back, hence the wait.
        assertTrue(ScreenDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        assertEquals(activity.getString(R.string.app_update_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // endsWith matches the path whatever prefix comes before it, and a count of exactly 1 also
        // fails if the check is sent twice.
        assertEquals(1, ApiStandIn.requests().stream().filter(r -> r.path.endsWith("/versions/latest")).count());
    }

    @Test
    public void facebookAndGoogleSignInsWithNewEmailsMakeTheirAccounts() {
        signIn(R.id.join_facebook, FacebookManager.ACTION_SIGN_IN, new Intent()
                .putExtra(FacebookManager.EXTRA_TOKEN, "fb-token")
                .putExtra(FacebookManager.EXTRA_EMAIL, "fb@example.com"));
        assertNotNull(ApiStandIn.user("fb@example.com"));
        List<ApiStandIn.Received> logins = ApiStandIn.requests("/auth/login");
        // The first "/auth/login" request carries the token from the result intent and no
        // password.
        assertEquals("fb-token", logins.get(0).parameters.get("token"));
        assertFalse(logins.get(0).parameters.containsKey("password"));

        // Runs in the same test without a reset, so the login list now also holds the second
        // sign-in; only index 0 was checked above.
        signIn(R.id.join_google, GoogleLoginManager.ACTION_SIGN_IN, new Intent()
                .putExtra(GoogleLoginManager.EXTRA_ID_TOKEN, "google-token")
                .putExtra(GoogleLoginManager.EXTRA_EMAIL, "gina@example.com"));
        assertNotNull(ApiStandIn.user("gina@example.com"));
    }

    /** Taps the join screen's sign-in button and answers its sign-in with result: the root screen opens. */
    private static void signIn(int button, String action, Intent result) {
        // Each call opens a fresh join screen, so both sign-ins start from the same state.
        AnastasiaDateActivity activity = ScreenDriver.open(new JoinViewController());
        activity.findViewById(button).performClick();
        // The button starts its sign-in activity for a result; this takes that recorded intent.
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, signIn.intent.getAction());
        // Delivers RESULT_OK with result back to the join screen, as the finished sign-in activity
        // would.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, result);
        assertTrue(ScreenDriver.waitForStartedController(activity) instanceof RootViewController);
    }

    /**
     * Only sets the three fields; the caller does the click.
     */
    private static void fill(Activity activity, String email, String firstName, String password) {
        ((EditText) activity.findViewById(R.id.join_email)).setText(email);
        ((EditText) activity.findViewById(R.id.join_first_name)).setText(firstName);
        ((EditText) activity.findViewById(R.id.join_password)).setText(password);
    }
}
