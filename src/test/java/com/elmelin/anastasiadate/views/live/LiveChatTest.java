/*
 * Opens chat screens the way the app does: each test logs John in, loads the configuration,
 * fetches Anna's profile, opens a PhotosSliderViewController for her, runs one of its actions
 * (paid chat, free chat, cam share) and builds the activity that action started. The tests then
 * send through the input, wait for lines in the chat list, and check both the screen and the
 * requests ApiStandIn recorded under Anna's id. setUp registers John with the password
 * ScreenDriver.logIn always uses, and Anna as a lady with id 2001. The helpers send and shows type
 * and tap send, and search the chat list for an exact "Name: text" line.
 */
package com.elmelin.anastasiadate.views.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.activities.AnastasiaDateActivity;
import com.elmelin.anastasiadate.data.ApplicationConfiguration;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.data.member.MemberProfile;
import com.elmelin.anastasiadate.dispatch.configuration.ConfigurationManager;
import com.elmelin.anastasiadate.dispatch.profile.ProfileManager;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.views.RootViewController;
import com.elmelin.anastasiadate.views.join.ScreenDriver;
import com.elmelin.anastasiadate.views.profile.tabbed.photos.slider.PhotosSliderViewController;
import com.elmelin.standin.ApiStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Live chat, its attached photos, the active chats popup and cam share, opened from a lady's
 * photos slider as the app opens them, against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveChatTest {
    /**
     * Anna's lady id; the request paths below spell it out as 2001, so changing it means changing
     * those paths too.
     */
    private static final long ANNA = 2001;

    @Before
    public void setUp() throws Exception {
        ApiStandIn.start();
        ApiStandIn.reset();
        // Password "secret" is the one ScreenDriver.logIn sends.
        ApiStandIn.addUser("john@example.com", "John", "secret");
        // The lady's fields passed to addLady, kept in insertion order.
        Map<String, Object> lady = new LinkedHashMap<String, Object>();
        lady.put("name", "Anna");
        lady.put("age", 28);
        lady.put("availability", 1);
        ApiStandIn.addLady(ANNA, lady);
    }

    @After
    public void tearDown() {
        ApiStandIn.stop();
    }

    @Test
    public void chatSendsReceivesAndEnds() {
        // false takes the slider's onLiveChat path; the header shows the lady's name.
        Activity chat = openFromSlider(false);
        assertEquals("Anna", ((TextView) chat.findViewById(R.id.list_item_name)).getText().toString());

        send(chat, "Hello Anna");
        // A sent line appears as the sender's first name, a colon and the text.
        assertTrue(ScreenDriver.waitFor(() -> shows(chat, "John: Hello Anna")));
        // The first message request to Anna's chat path carries the text as its "message"
        // parameter.
        assertEquals("Hello Anna", ApiStandIn.requests("/chat-with/2001/message").get(0).parameters.get("message"));

        // Anna writes on the server side only; the screen has to fetch the line itself.
        ApiStandIn.ladySays(ANNA, "john@example.com", "Hi John");
        assertTrue(ScreenDriver.waitFor(() -> {
            // Each poll also moves the main looper's clock 3 s ahead, so work the screen scheduled
            // for later runs within the real-time 10 s of waitFor.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            return shows(chat, "Anna: Hi John");
        }));
        // Exactly one read request after Anna's line is shown.
        assertTrue(ScreenDriver.waitFor(() -> ApiStandIn.requests("/chat-with/2001/read").size() == 1));

        // Ending the chat finishes the activity and sends exactly one bye request.
        chat.findViewById(R.id.end_chat).performClick();
        assertTrue(ScreenDriver.waitFor(() -> chat.isFinishing()));
        assertEquals(1, ApiStandIn.requests("/chat-with/2001/bye").size());
    }

    @Test
    public void discountedPriceIsStruckThroughBesideThePhotoPrice() {
        ApiStandIn.setChatDiscount(true);
        Activity chat = openFromSlider(false);
        Spanned description = (Spanned) ((TextView) chat.findViewById(R.id.live_chat_description)).getText();
        // The description ends with the photo price sentence, 5 credits.
        assertTrue(description.toString().endsWith("A photo sent in chat costs 5 credits."));
        // Exactly one struck span, and it covers just the text "2", the price shown with
        // strikethrough beside the photo price.
        StrikethroughSpan[] struck = description.getSpans(0, description.length(), StrikethroughSpan.class);
        assertEquals(1, struck.length);
        assertEquals("2", description.subSequence(description.getSpanStart(struck[0]), description.getSpanEnd(struck[0])).toString());
    }

    @Test
    public void failedSendShowsTheConnectionErrorDialog() {
        // true takes the slider's onFreeChat path.
        Activity chat = openFromSlider(true);
        // Stopped after the chat is open, so only the send meets no server; tearDown stops it
        // again.
        ApiStandIn.stop();
        send(chat, "Hello Anna");
        // The latest dialog is checked by its message, since another dialog could also be the
        // latest.
        assertTrue(ScreenDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                        .equals(chat.getString(R.string.error_server_connection_timeout))));
    }

    @Test
    public void attachedPhotoIsUploadedListedAndRemoved() throws Exception {
        Activity chat = openFromSlider(false);
        // Two dialogs open in turn; item 0 of each leads to the content picker checked below.
        chat.findViewById(R.id.icon_options).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A three-byte temp file is given back as the picked content through a file URI.
        File photo = File.createTempFile("photo", ".jpg");
        try (FileOutputStream output = new FileOutputStream(photo)) {
            output.write(new byte[]{1, 2, 3});
        }
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // The slider's first child is the strip holding one view per attached photo.
        ViewGroup strip = (ViewGroup) ((ViewGroup) chat.findViewById(R.id.attaches_slider)).getChildAt(0);
        assertTrue(ScreenDriver.waitFor(() -> strip.getChildCount() == 1));
        long john = ApiStandIn.user("john@example.com").id;
        // Exactly one POST to the files path built from John's id, then Anna's.
        assertEquals(1, ApiStandIn.requests("/webapi/files/" + john + "/2001").stream().filter(r -> r.method.equals("POST")).count());

        // The attach view's remove button takes it out of the strip.
        strip.getChildAt(0).findViewById(R.id.attach_remove).performClick();
        assertTrue(ScreenDriver.waitFor(() -> strip.getChildCount() == 0));
    }

    @Test
    public void ladyWhoWroteFirstOpensFromTheActiveChatsPopup() {
        // Logged in before the root screen opens, so the root screen starts with John's session.
        ScreenDriver.logIn("john@example.com");
        // Anna writes first, before the root screen exists.
        ApiStandIn.ladySays(ANNA, "john@example.com", "Hi John");
        AnastasiaDateActivity root = ScreenDriver.open(new RootViewController());
        // The counter reaches "1" only after the root screen has fetched Anna's line.
        assertTrue(ScreenDriver.waitFor(() ->
                ((TextView) root.findViewById(R.id.action_bar_center_right_counter)).getText().toString().equals("1")));
        ((RootViewController) root.controller()).showActiveChats(100);
        // The popup is taken from the application's shadow, where Robolectric records the latest
        // popup window.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        ListView list = (ListView) popup.getContentView().findViewById(R.id.active_chats_list);
        // The entry shows the name with the count in parentheses, the same 1 as the counter.
        assertEquals("Anna (1)", list.getAdapter().getItem(0));

        shadowOf(list).performItemClick(0);
        // Tapping the entry starts the chat activity from the root screen; peek leaves the intent
        // in place for the next line.
        assertTrue(ScreenDriver.waitFor(() -> shadowOf(root).peekNextStartedActivity() != null));
        Activity chat = Robolectric.buildActivity(AnastasiaDateActivity.class, shadowOf(root).getNextStartedActivity()).setup().get();
        assertTrue(ScreenDriver.waitFor(() -> shows(chat, "Anna: Hi John")));
    }

    @Test
    public void camShareShowsTheLadysVideoAndTheChat() {
        Activity camShare = open(slider -> slider.onCamShare());
        VideoView video = (VideoView) ((ViewGroup) camShare.findViewById(R.id.camshare_video_holder)).getChildAt(0);
        assertTrue(shadowOf(video).getVideoURIString().matches(ApiStandIn.BASE_URL + "/video/2001/[^/]+\\.m3u8"));

        send(camShare, "Hello Anna");
        assertTrue(ScreenDriver.waitFor(() -> shows(camShare, "John: Hello Anna")));
    }

    /**
     * Does not wait; the callers wait for the line or dialog they expect.
     */
    private static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.chat_input)).setText(text);
        chat.findViewById(R.id.chat_send).performClick();
    }

    /**
     * Items are compared with equals against a String, so a line matches only when the adapter
     * holds exactly that text.
     */
    private static boolean shows(Activity chat, String line) {
        ListView list = (ListView) chat.findViewById(R.id.chat_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (line.equals(list.getAdapter().getItem(i)))
                return true;
        }
        return false;
    }

    /**
     * free picks onFreeChat, otherwise onLiveChat.
     */
    private static Activity openFromSlider(boolean free) {
        return open(slider -> {
            if (free)
                slider.onFreeChat();
            else
                slider.onLiveChat();
        });
    }

    /** Logs John in with the configuration loaded, opens Anna's photos slider and runs its action. */
    private static Activity open(java.util.function.Consumer<PhotosSliderViewController> action) {
        ScreenDriver.logIn("john@example.com");
        // The receiver sets the flag whatever code comes back, so the wait ends on a failed update
        // as well.
        final boolean[] configured = {false};
        ConfigurationManager.instance().updateConfiguration(new ApiReceiver<ApplicationConfiguration>() {
            @Override
            public void receive(int code, ApplicationConfiguration data, ErrorList errors) {
                configured[0] = true;
            }
        });
        assertTrue(ScreenDriver.waitFor(() -> configured[0]));
        final MemberProfile[] anna = {null};
        // The profile stays null until the answer arrives, and the wait ends only on a non-null
        // profile.
        ProfileManager.instance().getProfileInForeground(ANNA, (code, profile, errors) -> anna[0] = profile);
        assertTrue(ScreenDriver.waitFor(() -> anna[0] != null));

        // Index 0 and two empty lists, with Anna's fetched profile.
        PhotosSliderViewController controller = new PhotosSliderViewController(0, anna[0], new ArrayList<>(), new ArrayList<>());
        AnastasiaDateActivity slider = ScreenDriver.open(controller);
        // The action runs after the slider is shown; the activity it starts is recorded on the
        // slider's shadow.
        action.accept(controller);
        // Takes that intent; null means the action started nothing and the test fails here.
        Intent started = shadowOf(slider).getNextStartedActivity();
        assertNotNull(started);
        Activity screen = Robolectric.buildActivity(AnastasiaDateActivity.class, started).setup().get();
        // Runs what the new screen posted while starting, before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }
}
