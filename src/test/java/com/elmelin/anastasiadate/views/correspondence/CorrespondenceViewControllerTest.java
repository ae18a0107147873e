package com.elmelin.anastasiadate.views.correspondence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.activities.AnastasiaDateActivity;
import com.elmelin.anastasiadate.data.correspondence.Letter;
import com.elmelin.anastasiadate.views.RootViewController;
import com.elmelin.anastasiadate.views.join.ScreenDriver;
import com.elmelin.standin.ApiStandIn;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * The correspondence screen, opened from the root screen's inbox item, against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CorrespondenceViewControllerTest {

    private static final String EMAIL = "john@example.com";

    @Before
    public void startStandIn() throws Exception {
        ApiStandIn.start();
        ApiStandIn.reset();
        ApiStandIn.addUser(EMAIL, "John", "secret");
        Map<String, Object> lady = new HashMap<String, Object>();
        lady.put("name", "Anna");
        ApiStandIn.addLady(2001, lady);
    }

    @After
    public void stopStandIn() {
        ApiStandIn.stop();
    }

    @Test
    public void inboxListsLettersNewestFirstAndPullsTheNextPage() {
        // Twelve letters, with timestamps from 1000 to 12000 rising with the number, so "Letter
        // 12" is the newest.
        for (int i = 1; i <= 12; i++)
            ApiStandIn.addLetter(EMAIL, 2001, "inbox", "Letter " + i, "Body " + i, i * 1000L);
        AnastasiaDateActivity activity = openInbox();
        final ListView list = list(activity);
        // The first page holds 10 letters.
        assertTrue(ScreenDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10));
        assertEquals("Letter 12", ((Letter) list.getAdapter().getItem(0)).subject());

        // Selecting the last row reaches the list's end, which loads the next page.
        list.setSelection(list.getAdapter().getCount() - 1);
        assertTrue(ScreenDriver.waitFor(() -> list.getAdapter().getCount() == 12));
        assertEquals("Letter 1", ((Letter) list.getAdapter().getItem(11)).subject());
        // The second inbox request skips the 10 letters already shown with omit=10; the two
        // remaining letters make 12.
        assertEquals("10", ApiStandIn.requests("/facade/mail/inbox/").get(1).parameters.get("omit"));
    }

    @Test
    public void emptyInboxShowsTheMessage() {
        AnastasiaDateActivity activity = openInbox();
        // The message view is searched inside the inbox page so a same-id view on another tab is
        // not found.
        final View message = activity.findViewById(R.id.inbox_letters).findViewById(R.id.no_correspondence_message_parent);
        assertTrue(ScreenDriver.waitFor(() -> message.getVisibility() == View.VISIBLE));
    }

    @Test
    public void checkedLettersAreMovedToTrash() {
        for (int i = 1; i <= 3; i++)
            ApiStandIn.addLetter(EMAIL, 2001, "inbox", "Letter " + i, "Body " + i, i * 1000L);
        AnastasiaDateActivity activity = openInbox();
        final ListView list = list(activity);
        assertTrue(ScreenDriver.waitFor(() -> list.getChildCount() == 3));
        View delete = activity.findViewById(R.id.delete_checked);
        // The delete button stays hidden until at least one letter is checked.
        assertEquals(View.GONE, delete.getVisibility());

        list.getChildAt(0).findViewById(R.id.check).performClick();
        // Newest first, the first two rows are "Letter 3" and "Letter 2", so only "Letter 1"
        // should be left.
        list.getChildAt(1).findViewById(R.id.check).performClick();
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();

        assertTrue(ScreenDriver.waitFor(() -> ApiStandIn.letters(EMAIL, "trash").size() == 2 && list.getAdapter().getCount() == 1));
        assertEquals("Letter 1", ((Letter) list.getAdapter().getItem(0)).subject());
        // Once the checked letters are gone, the delete button hides again.
        assertEquals(View.GONE, delete.getVisibility());
    }

    @Test
    public void letterReadAndLeftWithBackShowsAsRead() {
        ApiStandIn.addLetter(EMAIL, 2001, "inbox", "Hello", "Dear John", 1000L);
        AnastasiaDateActivity inbox = openInbox();
        final ListView list = list(inbox);
        assertTrue(ScreenDriver.waitFor(() -> list.getChildCount() == 1));
        // An unread letter's subject is bold.
        assertTrue(subjectBold(list));

        Activity details = DetailedLetterViewControllerTest.tap(inbox, list);
        assertTrue(ScreenDriver.waitFor(() -> Boolean.TRUE.equals(ApiStandIn.letters(EMAIL, "inbox").get(0).get("read"))));
        details.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(details).getResultCode());
        // Robolectric does not carry results between activities built by hand, so the details
        // screen's result is given back to the inbox with the intent that started it, and the
        // inbox is resumed.
        shadowOf(inbox).receiveResult(DetailedLetterViewControllerTest.opened.intent, Activity.RESULT_CANCELED, shadowOf(details).getResultIntent());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(inbox);

        // After resuming, the list reloads and the subject is no longer bold.
        assertTrue(ScreenDriver.waitFor(() -> list.getChildCount() == 1 && !subjectBold(list)));
    }

    @Test
    public void newMailsPopupListsTheUnreadLetters() {
        ApiStandIn.addLetter(EMAIL, 2001, "inbox", "Read one", "Body", 1000L);
        ApiStandIn.addLetter(EMAIL, 2001, "inbox", "Unread one", "Body", 2000L);
        // The first stored letter is marked read, so only "Unread one" should reach the popup.
        ApiStandIn.letters(EMAIL, "inbox").get(0).put("read", true);
        AnastasiaDateActivity root = loggedInRoot();
        ((RootViewController) root.controller()).showNewMails(100);
        assertTrue(ScreenDriver.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null));
        ViewGroup rows = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.new_mails_list);
        // One row, for the single unread letter.
        assertEquals(1, rows.getChildCount());
        assertEquals("Unread one", ((TextView) rows.getChildAt(0).findViewById(R.id.subject)).getText().toString());
    }

    /** Logs John in, opens the root screen and taps its inbox item; returns the correspondence screen. */
    static AnastasiaDateActivity openInbox() {
        AnastasiaDateActivity root = loggedInRoot();
        ((RootViewController) root.controller()).onInbox();
        Intent started = shadowOf(root).getNextStartedActivity();
        return Robolectric.buildActivity(AnastasiaDateActivity.class, started).setup().get();
    }

    static AnastasiaDateActivity loggedInRoot() {
        // John must be logged in before the root screen opens.
        ScreenDriver.logIn(EMAIL);
        return ScreenDriver.open(new RootViewController());
    }

    private static boolean subjectBold(ListView list) {
        Typeface typeface = ((TextView) list.getChildAt(0).findViewById(R.id.subject)).getTypeface();
        // A null typeface means the default style, which counts as not bold.
        return typeface != null && typeface.getStyle() == Typeface.BOLD;
    }

    static ListView list(AnastasiaDateActivity activity) {
        // The list is searched inside the inbox page, since other tabs hold lists with the same
        // id.
        return (ListView) activity.findViewById(R.id.inbox_letters).findViewById(R.id.list_view);
    }
}
