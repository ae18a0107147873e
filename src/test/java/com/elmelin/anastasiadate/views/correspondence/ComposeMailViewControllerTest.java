package com.elmelin.anastasiadate.views.correspondence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.activities.AnastasiaDateActivity;
import com.elmelin.anastasiadate.activities.AnastasiaDateComposeMailActivity;
import com.elmelin.anastasiadate.data.correspondence.SendLetter;
import com.elmelin.anastasiadate.data.member.MemberProfile;
import com.elmelin.anastasiadate.dispatch.profile.ProfileManager;
import com.elmelin.anastasiadate.views.profile.tabbed.photos.slider.PhotosSliderViewController;
import com.elmelin.standin.ApiStandIn;
import com.elmelin.anastasiadate.views.join.ScreenDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The lady photos slider's "email me" (the letter editor) and direct call, against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ComposeMailViewControllerTest {


    private static final String EMAIL = "john@example.com";

    @Before
    public void startStandIn() throws Exception {
        ApiStandIn.start();
        ApiStandIn.reset();
        ApiStandIn.addUser(EMAIL, "John", "secret");
        Map<String, Object> lady = new HashMap<String, Object>();
        lady.put("name", "Anna");
        // Anna is marked as taking direct calls, which the direct call test relies on.
        lady.put("direct-call", true);
        ApiStandIn.addLady(2001, lady);
    }

    @After
    public void stopStandIn() {
        ApiStandIn.stop();
    }

    @Test
    public void letterWithTextIsSentAndAnEmptyOneCannotBe() {
        Activity compose = openCompose();
        // Send starts disabled while the body is empty.
        assertFalse(compose.findViewById(R.id.action_bar_right).isEnabled());
        ((EditText) compose.findViewById(R.id.compose_body)).setText("   ");
        // A body of only spaces still counts as empty, so send stays disabled.
        assertFalse(compose.findViewById(R.id.action_bar_right).isEnabled());

        ((EditText) compose.findViewById(R.id.compose_body)).setText("Hello Anna");
        assertTrue(compose.findViewById(R.id.action_bar_right).isEnabled());
        compose.findViewById(R.id.action_bar_right).performClick();

        assertTrue(ScreenDriver.waitFor(compose::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(compose).getResultCode());
        // The letter stored in John's outbox carries the typed body.
        assertEquals("Hello Anna", ApiStandIn.letters(EMAIL, "outbox").get(0).get("body"));
    }

    @Test
    public void noCreditsFinishesWith100AndTheLetter() {
        // With a letter price set, the test expects John's send to fail for lack of credits.
        ApiStandIn.setLetterPrice(10);
        Activity compose = openCompose();
        ((EditText) compose.findViewById(R.id.compose_body)).setText("Hello Anna");
        compose.findViewById(R.id.action_bar_right).performClick();

        assertTrue(ScreenDriver.waitFor(compose::isFinishing));
        // The editor finishes with result code 100 and hands the unsent letter back as a
        // serialized "failed_letter" extra, so its text is not lost.
        assertEquals(100, shadowOf(compose).getResultCode());
        SendLetter failed = (SendLetter) shadowOf(compose).getResultIntent().getSerializableExtra("failed_letter");
        assertEquals("Hello Anna", failed.body());
        // Nothing must reach the outbox when the send fails.
        assertTrue(ApiStandIn.letters(EMAIL, "outbox").isEmpty());
    }

    @Test
    public void directCallDialsTheTollFreeNumberWithTheToken() {
        // The number listed for "US" is the one the test expects to be dialled.
        ApiStandIn.addTollFreeNumber("US", "+18005550100");
        AnastasiaDateActivity root = CorrespondenceViewControllerTest.loggedInRoot();
        // ACTION_CALL dials straight away and needs CALL_PHONE, so it is granted before the call
        // starts.
        shadowOf(root.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        PhotosSliderViewController slider = slider(root);
        // The slider is activated before the call handler runs, as it would be on screen.
        slider.onActivate();
        slider.onDirectCall();

        assertTrue(ScreenDriver.waitFor(() -> ApiStandIn.callTokens().size() == 1 && shadowOf(root).peekNextStartedActivity() != null));
        Intent call = shadowOf(root).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+18005550100,," + ApiStandIn.callTokens().get(0), call.getData().toString());
    }

    /** Anna's photos slider (she takes direct calls) on the root screen's activity. */
    private static PhotosSliderViewController slider(AnastasiaDateActivity root) {
        // A one-element array lets the callback lambda store the profile, since it cannot assign a
        // local variable.
        final MemberProfile[] loaded = {null};
        ProfileManager.instance().getProfileInForeground(2001, (code, profile, errors) -> loaded[0] = profile);
        assertTrue(ScreenDriver.waitFor(() -> loaded[0] != null));
        // The slider is built directly with Anna's profile, position 0 and empty lists, not
        // through the screen that would normally create it.
        PhotosSliderViewController slider = new PhotosSliderViewController(0, loaded[0], new ArrayList<>(), new ArrayList<>());
        slider.setActivity(root);
        return slider;
    }

    /** Logs John in, loads Anna's profile and taps "email me" in her photos slider. */
    private static Activity openCompose() {
        AnastasiaDateActivity root = CorrespondenceViewControllerTest.loggedInRoot();
        slider(root).onEmailMe();
        Intent started = shadowOf(root).getNextStartedActivity();
        // Checks the intent targets the dedicated compose activity before building it.
        assertEquals(AnastasiaDateComposeMailActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(AnastasiaDateComposeMailActivity.class, started).setup().get();
    }
}
