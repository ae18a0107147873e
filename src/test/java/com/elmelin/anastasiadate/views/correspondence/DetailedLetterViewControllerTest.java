/*
 * Tests the letter details screen. tap() opens a letter from a list through the
 * activity-for-result intent with request 6 and builds the details activity by hand.
 * deleteAndReturn() deletes the letter and hands the details result back to the list. The tests
 * cover moving a letter to trash and then deleting it for good, the direct call icon for a lady
 * who takes calls, and a letter too costly to read from the new-mails popup opening the purchase
 * screen. The static opened intent links tap() to the later result delivery, so tap() must run
 * before each deleteAndReturn() or result call.
 */
package com.elmelin.anastasiadate.views.correspondence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.activities.AnastasiaDateActivity;
import com.elmelin.anastasiadate.dispatch.configuration.ConfigurationManager;
import com.elmelin.anastasiadate.views.RootViewController;
import com.elmelin.anastasiadate.views.join.ScreenDriver;
import com.elmelin.anastasiadate.views.purchase.PurchaseViewController;
import com.elmelin.standin.ApiStandIn;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * The letter details screen, opened by a tap in the letter lists or the new-mails popup.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailedLetterViewControllerTest {

    @Before
    public void startStandIn() throws Exception {
        // Reuses the correspondence test's setup, so John and Anna (2001) exist before every test.
        new CorrespondenceViewControllerTest().startStandIn();
    }

    @After
    public void stopStandIn() {
        ApiStandIn.stop();
    }

    @Test
    public void tappedLetterShowsAndDeletesToTrashThenForGood() {
        // The body's "%" and "#" must come through unchanged into the HTML the WebView loads.
        ApiStandIn.addLetter("john@example.com", 2001, "inbox", "Hello", "Dear John, 100% yours #1", 1000L);
        AnastasiaDateActivity inbox = CorrespondenceViewControllerTest.openInbox();
        ListView list = CorrespondenceViewControllerTest.list(inbox);
        assertTrue(ScreenDriver.waitFor(() -> list.getChildCount() == 1));

        Activity details = tap(inbox, list);
        WebView body = (WebView) details.findViewById(R.id.letter_body);
        // The body arrives through loadDataWithBaseURL, so the shadow's last call is polled until
        // it holds the text.
        assertTrue(ScreenDriver.waitFor(() -> shadowOf(body).getLastLoadDataWithBaseURL() != null
                && shadowOf(body).getLastLoadDataWithBaseURL().data.contains("Dear John, 100% yours #1")));
        TextView name = (TextView) details.findViewById(R.id.list_item_name);
        assertTrue(ScreenDriver.waitFor(() -> name.getText().toString().equals("Anna")));

        // The test expects a delete from the inbox to end with result code 101, moving the letter
        // to trash.
        deleteAndReturn(details, inbox, 101);
        assertTrue(ScreenDriver.waitFor(() -> list.getAdapter().getCount() == 0));
        assertEquals(1, ApiStandIn.letters("john@example.com", "trash").size());

        // The trash tab lists trash letters in their own list_view inside trash_letters.
        inbox.findViewById(R.id.tab_trash).performClick();
        ListView trash = (ListView) inbox.findViewById(R.id.trash_letters).findViewById(R.id.list_view);
        assertTrue(ScreenDriver.waitFor(() -> trash.getChildCount() == 1));
        // A delete from trash ends with code 102 and removes the letter for good.
        deleteAndReturn(tap(inbox, trash), inbox, 102);
        assertTrue(ScreenDriver.waitFor(() -> trash.getAdapter().getCount() == 0));
        assertEquals(0, ApiStandIn.letters("john@example.com", "trash").size());
    }

    @Test
    public void ladyWhoTakesDirectCallsShowsTheDirectCallIconAndIsCalled() {
        Map<String, Object> lady = new HashMap<String, Object>();
        lady.put("name", "Anna");
        // Enabled, available and taking direct calls, together with the global direct call switch
        // and a toll-free number, are the conditions the test sets up for the direct call icon.
        lady.put("enabled", true);
        lady.put("availability", 1);
        lady.put("direct-call", true);
        ApiStandIn.addLady(2001, lady);
        ApiStandIn.setDirectCall(true);
        ApiStandIn.addTollFreeNumber("US", "+18005550100");
        ApiStandIn.addLetter("john@example.com", 2001, "inbox", "Hello", "Dear John", 1000L);
        AnastasiaDateActivity inbox = CorrespondenceViewControllerTest.openInbox();
        shadowOf(inbox.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        ListView list = CorrespondenceViewControllerTest.list(inbox);
        // Also waits for the configuration to report direct calls available, since the icon
        // depends on it.
        assertTrue(ScreenDriver.waitFor(() -> list.getChildCount() == 1 && ConfigurationManager.instance().isDirectCallAvailable()));

        ImageView icon = (ImageView) tap(inbox, list).findViewById(R.id.button_start_conversation);
        // The click listener is set only after the data loads, so the test waits for it before
        // checking the drawable.
        assertTrue(ScreenDriver.waitFor(icon::hasOnClickListeners));
        // The shadow records which resource the drawable came from, confirming the direct call
        // icon and not another one.
        assertEquals(R.drawable.icon_direct_call_list, shadowOf(icon.getDrawable()).getCreatedFromResId());
        icon.performClick();
        assertTrue(ScreenDriver.waitFor(() -> ApiStandIn.callTokens().size() == 1));
    }

    @Test
    public void letterTooDearToReadFromThePopupOpensThePurchaseScreen() {
        ApiStandIn.addLetter("john@example.com", 2001, "inbox", "Hello", "Dear John", 1000L);
        // A read price is set, which the test expects to make the letter too costly for John to
        // read.
        ApiStandIn.setReadPrice(5);
        AnastasiaDateActivity root = CorrespondenceViewControllerTest.loggedInRoot();
        ((RootViewController) root.controller()).showNewMails(100);
        assertTrue(ScreenDriver.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null));
        ViewGroup rows = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.new_mails_list);
        rows.getChildAt(0).performClick();

        ShadowActivity.IntentForResult opened = shadowOf(root).getNextStartedActivityForResult();
        // The popup opens the letter with request 6, the same code as a list tap.
        assertEquals(6, opened.requestCode);
        AnastasiaDateActivity details = Robolectric.buildActivity(AnastasiaDateActivity.class, opened.intent).setup().get();
        // The details activity then starts the purchase screen, which ScreenDriver waits for.
        assertTrue(ScreenDriver.waitForStartedController(details) instanceof PurchaseViewController);
    }

    /**
     * Set by each tap() and read by deleteAndReturn() and CorrespondenceViewControllerTest to
     * deliver results, so it always refers to the latest tap.
     */
    static ShadowActivity.IntentForResult opened;

    /** Taps the list's only letter; returns the details screen it opened (request 6), the list paused under it. */
    static Activity tap(AnastasiaDateActivity activity, ListView list) {
        // The position skips header views, so it points at the first letter row.
        list.performItemClick(list.getChildAt(0), list.getHeaderViewsCount(), 0);
        opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(6, opened.requestCode);
        // Pauses the list as the platform would when the details screen covers it, so the later
        // resume is a real return.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        return Robolectric.buildActivity(AnastasiaDateActivity.class, opened.intent).setup().get();
    }

    /** Deletes the shown letter, hands the details screen's result back to the list and resumes it. */
    private static void deleteAndReturn(Activity details, AnastasiaDateActivity inbox, int code) {
        // The delete button gets its listener only after the letter loads.
        assertTrue(ScreenDriver.waitFor(() -> details.findViewById(R.id.delete_letter).hasOnClickListeners()));
        details.findViewById(R.id.delete_letter).performClick();
        assertTrue(ScreenDriver.waitFor(details::isFinishing));
        assertEquals(code, shadowOf(details).getResultCode());
        // The result is handed back with the intent from the latest tap(), then the list is
        // resumed so it reloads.
        shadowOf(inbox).receiveResult(opened.intent, code, shadowOf(details).getResultIntent());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(inbox);
    }
}
