package com.elmelin.anastasiadate.views.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.drawerlayout.widget.DrawerLayout;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.activities.AnastasiaDateActivity;
import com.elmelin.anastasiadate.dispatch.server.AuthManager;
import com.elmelin.anastasiadate.views.RootViewController;
import com.elmelin.anastasiadate.views.join.ScreenDriver;
import com.elmelin.anastasiadate.views.login.LoginViewController;
import com.elmelin.standin.ApiStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The settings screen, opened from the root screen's bar by a logged-in client, against the API
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsViewControllerTest {
    private static final String EMAIL = "john@example.com";
    private ApiStandIn.User _user;

    @Before
    public void startStandIn() throws Exception {
        ApiStandIn.start();
        ApiStandIn.reset();
        _user = ApiStandIn.addUser(EMAIL, "John", "secret");
    }

    @After
    public void stopStandIn() {
        ApiStandIn.stop();
    }

    @Test
    public void showsStoredAutoBuy() {
        // A stored, enabled auto-buy of 50 credits from the cards store shows as a checked switch
        // with the 50-credits package checked.
        ApiStandIn.setAutoBuy(EMAIL, 50, "cards", true);
        AnastasiaDateActivity settings = openSettings();
        assertTrue(ScreenDriver.waitFor(() -> autoBuySwitch(settings).isChecked()));
        assertEquals("50 credits", checkedPackage(settings));
    }

    @Test
    public void autoBuyDefaultsWithoutStoredOneAndStoresOnlyWhileOn() {
        AnastasiaDateActivity settings = openSettings();
        String path = "/webapi/billing/" + _user.id + "/auto-buy";
        // The spinner stays until the stand-in's 404 has been handled.
        assertTrue(ScreenDriver.waitFor(() -> ApiStandIn.requests(path).size() == 1 && !ShadowDialog.getLatestDialog().isShowing()));
        assertFalse(autoBuySwitch(settings).isChecked());
        // With no stored auto-buy, the switch is off and 20 credits, the first package, is
        // checked.
        assertEquals("20 credits", checkedPackage(settings));

        // While the switch is off, choosing the 50-credits package sends nothing: once the looper
        // has run, the path still has one request and no amount is stored.
        packageButton(settings, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ApiStandIn.requests(path).size());
        assertNull(_user.autoBuyAmount);

        // Turning the switch on stores the chosen 50 credits, from the cards store, in a second
        // request.
        autoBuySwitch(settings).performClick();
        assertTrue(ScreenDriver.waitFor(() -> ApiStandIn.requests(path).size() == 2 && _user.autoBuyEnabled));
        assertEquals(Integer.valueOf(50), _user.autoBuyAmount);
        assertEquals("cards", _user.autoBuyStore);

        // With the switch on, picking the third package, 100 credits, is stored at once in a third
        // request, and auto-buy stays enabled.
        packageButton(settings, 2).performClick();
        assertTrue(ScreenDriver.waitFor(() -> ApiStandIn.requests(path).size() == 3 && _user.autoBuyAmount == 100));
        assertTrue(_user.autoBuyEnabled);
    }

    @Test
    public void pushSwitchStoresBothFlags() {
        ApiStandIn.setFeature("push-v3", true);
        // Chat pushes are off on the server before the screen opens, so the chat switch shows
        // unchecked once the single subscriptions read is answered; online pushes show checked.
        _user.chatPush = false;
        AnastasiaDateActivity settings = openSettings();
        final CompoundButton chat = (CompoundButton) settings.findViewById(R.id.settings_push_chat);
        final CompoundButton online = (CompoundButton) settings.findViewById(R.id.settings_push_online);
        assertTrue(ScreenDriver.waitFor(() -> ApiStandIn.requests("/webapi/push-subscriptions/" + _user.id).size() == 1 && !chat.isChecked()));
        assertTrue(online.isChecked());

        // Unchecking online posts a second request that stores both flags: online is now false and
        // chat is still false.
        online.performClick();
        assertTrue(ScreenDriver.waitFor(() -> ApiStandIn.requests("/webapi/push-subscriptions/" + _user.id).size() == 2 && !_user.onlinePush));
        assertFalse(_user.chatPush);
        assertFalse(online.isChecked());
    }

    @Test
    public void logoutEndsSessionAndShowsLogin() {
        AnastasiaDateActivity settings = openSettings();
        // Logout starts the login controller, posts one logout request and leaves AuthManager
        // logged out.
        settings.findViewById(R.id.settings_logout).performClick();
        assertTrue(ScreenDriver.waitForStartedController(settings) instanceof LoginViewController);
        assertTrue(ScreenDriver.waitFor(() -> ApiStandIn.requests("/auth/logout").size() == 1));
        assertFalse(AuthManager.instance().loggedIn());
    }

    @Test
    public void shareAndRateStartChoosers() {
        AnastasiaDateActivity settings = openSettings();
        // Share opens a chooser around a SENDTO mail intent whose text names the app.
        settings.findViewById(R.id.settings_share).performClick();
        Intent share = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent mail = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("AnastasiaDate"));

        // Rate opens a chooser around a view intent for the app's store page.
        settings.findViewById(R.id.settings_rate).performClick();
        Intent rate = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, rate.getAction());
        Intent view = rate.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("market://details?id=com.elmelin.anastasiadate", view.getDataString());
    }

    /**
     * Logs the client in, opens the root screen and its left menu, clicks the bar's settings
     * button and shows the settings screen it starts.
     */
    private AnastasiaDateActivity openSettings() {
        ScreenDriver.logIn(EMAIL);
        AnastasiaDateActivity root = ScreenDriver.open(new RootViewController());
        // The root screen asks the server for the push features; wait for the answers.
        ScreenDriver.waitFor(() -> ApiStandIn.requests("/webapi/features/push-v3").size() == 1);
        // Running the main looper's pending tasks lets the answers take effect before the bar is
        // tapped.
        shadowOf(Looper.getMainLooper()).idle();

        // The left bar button opens the left drawer; the right-side button is tapped only after
        // the drawer is fully open.
        root.findViewById(R.id.action_bar_left).performClick();
        playDrawer(root);
        root.findViewById(R.id.action_bar_right_side).performClick();
        Intent started = shadowOf(root).getNextStartedActivity();
        return Robolectric.buildActivity(AnastasiaDateActivity.class, started).setup().get();
    }

    /** Plays the drawer's slide frame by frame until the left menu is open (and the bar swapped). */
    private static void playDrawer(AnastasiaDateActivity activity) {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer);
        View left = activity.findViewById(R.id.left_view);
        View decor = activity.getWindow().getDecorView();
        // A bitmap the size of the decor view gives a canvas on which to draw each frame.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // Drawing the decor lets the drawer move its slide, and idling for 16 ms moves the clock
        // on by one frame. The loop stops once the left menu is open or after 100 frames, about
        // 1.6 seconds.
        for (int frame = 0; frame < 100 && !drawer.isDrawerOpen(left); frame++) {
            decor.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private static CompoundButton autoBuySwitch(AnastasiaDateActivity settings) {
        return (CompoundButton) settings.findViewById(R.id.settings_autobuy);
    }

    private static RadioButton packageButton(AnastasiaDateActivity settings, int index) {
        // Buttons are read by their index in the group: 0 is 20 credits, 1 is 50 and 2 is 100, as
        // the auto-buy test shows.
        return (RadioButton) ((RadioGroup) settings.findViewById(R.id.settings_autobuy_packages)).getChildAt(index);
    }

    private static String checkedPackage(AnastasiaDateActivity settings) {
        RadioGroup group = (RadioGroup) settings.findViewById(R.id.settings_autobuy_packages);
        // The checked button is found by the id that RadioGroup reports as checked.
        return ((RadioButton) group.findViewById(group.getCheckedRadioButtonId())).getText().toString();
    }
}
