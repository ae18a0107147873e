/*
 * Builds AnastasiaDateActivity as the launcher, lets it route, and reads the controller of the
 * activity it started. A fresh start must reach JoinViewController; a start after a login that
 * saved a token, or from an ACTION_VIEW intent whose URL logs in, must reach RootViewController; a
 * refused URL must reach the join screen with a toast and no login. ApiStandIn is started before
 * and stopped after each test.
 */
package com.elmelin.anastasiadate.views.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.activities.AnastasiaDateActivity;
import com.elmelin.anastasiadate.data.EmptyResponse;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.AuthManager;
import com.elmelin.anastasiadate.views.RootViewController;
import com.elmelin.anastasiadate.views.join.JoinViewController;
import com.elmelin.standin.ApiStandIn;
import com.qulix.mdtlib.views.ViewControllerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The manifest's launcher routes a fresh start to the join screen, a logged-in start to the root
 * screen, and a start from a notification that logs in through its URL by the login's outcome.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationViewControllerTest {

    @Before
    public void startServer() throws Exception {
        ApiStandIn.start();
    }

    @After
    public void stopServer() {
        ApiStandIn.stop();
    }

    @Test
    public void freshStartOpensJoin() {
        // No controller in the intent, so the activity hosts NavigationViewController, which
        // routes and finishes itself.
        AnastasiaDateActivity launcher = Robolectric.buildActivity(AnastasiaDateActivity.class).setup().get();

        assertTrue(launcher.controller() instanceof NavigationViewController);
        assertTrue(startedController(launcher) instanceof JoinViewController);
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void savedLoginOpensRoot() throws Exception {
        // -1 means "no answer yet", as a response code is never negative.
        final int[] answer = {-1};
        ApiStandIn.addUser("ann@example.com", "Ann", "secret");
        AuthManager.instance().login("ann@example.com", "secret", new ApiReceiver<EmptyResponse>() {
            @Override
            public void receive(int code, EmptyResponse data, ErrorList errors) {
                answer[0] = code;
            }
        });
        // At most 200 rounds of 20 ms, about 4 s, idling the main looper each round so the answer
        // can be delivered.
        for (int i = 0; i < 200 && answer[0] == -1; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // Both are needed, since the launcher routes on the saved token; the message shows the
        // code if it fails.
        assertTrue("logged in: " + answer[0], answer[0] == 200 && AuthManager.instance().hasSavedToken());

        AnastasiaDateActivity launcher = Robolectric.buildActivity(AnastasiaDateActivity.class).setup().get();

        assertTrue(startedController(launcher) instanceof RootViewController);
    }

    @Test
    public void notificationUrlLoginOpensRoot() throws Exception {
        ApiStandIn.addUser("ann@example.com", "Ann", "secret");

        // loginUrl gives the URL that logs this user in.
        AnastasiaDateActivity launcher = startFromNotification(ApiStandIn.loginUrl("ann@example.com"));

        assertTrue(startedController(launcher) instanceof RootViewController);
        assertTrue(AuthManager.instance().loggedIn());
    }

    @Test
    public void refusedNotificationLoginShowsToastAndOpensJoin() throws Exception {
        // An auth key ApiStandIn does not know, so the login through the URL is refused.
        AnastasiaDateActivity launcher = startFromNotification(ApiStandIn.BASE_URL + "/auth/redirect?auth-key=unknown");

        assertTrue(startedController(launcher) instanceof JoinViewController);
        assertEquals(launcher.getString(R.string.error_server_error_login_forbidded), ShadowToast.getTextOfLatestToast());
        assertFalse(AuthManager.instance().loggedIn());
    }

    /** Starts the launcher as a notification does, and waits until it has routed. */
    private static AnastasiaDateActivity startFromNotification(String url) throws InterruptedException {
        // An ACTION_VIEW intent with the URL as data, aimed at AnastasiaDateActivity, as a
        // notification would send.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url), RuntimeEnvironment.getApplication(), AnastasiaDateActivity.class);
        AnastasiaDateActivity launcher = Robolectric.buildActivity(AnastasiaDateActivity.class, intent).setup().get();
        // peek leaves the started intent in place for startedController to take; the loop stops
        // after about 4 s.
        for (int i = 0; i < 200 && shadowOf(launcher).peekNextStartedActivity() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return launcher;
    }

    /** The controller of the activity that activity started. */
    private static Object startedController(AnastasiaDateActivity activity) {
        // Takes the first intent the activity started.
        Intent next = shadowOf(activity).getNextStartedActivity();
        // create() alone is enough to read the controller without resuming the started screen.
        return Robolectric.buildActivity(AnastasiaDateActivity.class, next).create().get().controller();
    }
}
