/*
 * Drives LoginViewController with John registered under the password "secret": the wrong password
 * waits for the error panel and checks both fields are marked, and the right one waits for the
 * root screen to start. Each test starts and resets ApiStandIn and stops it after.
 */
package com.elmelin.anastasiadate.views.login;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.activities.AnastasiaDateActivity;
import com.elmelin.anastasiadate.views.RootViewController;
import com.elmelin.anastasiadate.views.join.ScreenDriver;
import com.elmelin.standin.ApiStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The login screen against the API stand-in: a wrong password and the right one.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginViewControllerTest {

    @Before
    public void startStandIn() throws Exception {
        ApiStandIn.start();
        ApiStandIn.reset();
        // The password rightPasswordOpensRoot sends.
        ApiStandIn.addUser("john@example.com", "John", "secret");
    }

    @After
    public void stopStandIn() {
        ApiStandIn.stop();
    }

    @Test
    public void wrongPasswordMarksBothFields() {
        final AnastasiaDateActivity activity = ScreenDriver.open(new LoginViewController());
        logIn(activity, "wrong");

        // Waits because the refusal arrives asynchronously, and both field errors are set only
        // once it has.
        assertTrue(ScreenDriver.waitFor(() -> activity.findViewById(R.id.login_error_panel).getVisibility() == View.VISIBLE));
        assertNotNull(((EditText) activity.findViewById(R.id.login_email)).getError());
        assertNotNull(((EditText) activity.findViewById(R.id.login_password)).getError());
    }

    @Test
    public void rightPasswordOpensRoot() {
        AnastasiaDateActivity activity = ScreenDriver.open(new LoginViewController());
        logIn(activity, "secret");

        // waitForStartedController returns null if nothing starts within 10 s, failing this check.
        assertTrue(ScreenDriver.waitForStartedController(activity) instanceof RootViewController);
    }

    /**
     * Fills the screen and taps login, unlike ScreenDriver.logIn, which logs in through
     * AuthManager with no screen.
     */
    private static void logIn(AnastasiaDateActivity activity, String password) {
        ((EditText) activity.findViewById(R.id.login_email)).setText("john@example.com");
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        activity.findViewById(R.id.login_button).performClick();
    }
}
