package com.elmelin.anastasiadate.views.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.activities.AnastasiaDateActivity;
import com.elmelin.anastasiadate.activities.AnastasiaDateRotatableActivity;
import com.elmelin.anastasiadate.data.member.MemberProfile;
import com.elmelin.anastasiadate.dispatch.profile.ProfileManager;
import com.elmelin.anastasiadate.utils.NavigationUtils;
import com.elmelin.anastasiadate.views.RootViewController;
import com.elmelin.anastasiadate.views.join.ScreenDriver;
import com.elmelin.standin.ApiStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A lady's profile opened as the app opens it, against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTabbedViewControllerTest {

    @Before
    public void startStandIn() throws Exception {
        // The reset comes right after start, and everything the tests rely on is added after it:
        // one user to log in as and three ladies.
        ApiStandIn.start();
        ApiStandIn.reset();
        ApiStandIn.addUser("john@example.com", "John", "secret");
        // Anna has two children and one interview, and the second child has no gender key; the
        // first test expects "Son 2015, 2018", so a child without a gender shows only its birth
        // year.
        ApiStandIn.addLady(2001, lady("Anna", Arrays.asList(child("Son", 2015), child(null, 2018)),
                Arrays.asList(interview("What do you like?", "Travelling"))));
        // Passing null leaves out the children and interviews keys altogether, unlike Irina below,
        // who gets empty lists.
        ApiStandIn.addLady(2002, lady("Olga", null, null));
        Map<String, Object> withPhotos = lady("Irina", new ArrayList<Object>(), new ArrayList<Object>());
        // Irina is enabled and available, and has two photos, a public one and a paid one, in that
        // order; the order decides their places in the slider counter.
        withPhotos.put("enabled", true);
        withPhotos.put("availability", 1);
        withPhotos.put("photos", Arrays.asList(photo("p1", "public"), photo("p2", "paid")));
        ApiStandIn.addLady(2003, withPhotos);
        // One chat photo for John; in the slider it comes after the two profile photos, which is
        // why opening it shows "3 of 3".
        ApiStandIn.addChatPhoto(2003, "john@example.com", "c1");
    }

    @After
    public void stopStandIn() {
        ApiStandIn.stop();
    }

    @Test
    public void showsDetailsAndInterviewAndReportsTheView() {
        AnastasiaDateActivity profile = openProfile(2001);

        // The name line joins the name with the age that lady fixes at 28.
        assertEquals("Anna, 28", ((TextView) profile.findViewById(R.id.profile_name)).getText().toString());
        assertTrue(ScreenDriver.waitFor(() -> ApiStandIn.profileWatches(2001) == 1));
        assertEquals("Son 2015, 2018", detail(profile, "Children"));
        assertEquals("Kyiv, Ukraine", detail(profile, "Residence"));

        ViewGroup tabs = (ViewGroup) profile.findViewById(R.id.tabs_layout);
        // The third child of the tabs layout is the interview tab; after the tap, the interview's
        // question is a detail title with its answer as the value.
        tabs.getChildAt(2).performClick();
        assertEquals("Travelling", detail(profile, "What do you like?"));
        assertTrue(tabs.getChildAt(2).isSelected());
        assertFalse(profile.findViewById(R.id.profile_header).isShown());

        // A second tap on the selected tab brings the header back.
        tabs.getChildAt(2).performClick();
        assertTrue(profile.findViewById(R.id.profile_header).isShown());
    }

    @Test
    public void ladyWithoutChildrenOrInterviewsShowsNoChildren() {
        AnastasiaDateActivity profile = openProfile(2002);

        // Without a children key, the children detail reads "No children".
        assertEquals("No children", detail(profile, "Children"));
        ((ViewGroup) profile.findViewById(R.id.tabs_layout)).getChildAt(2).performClick();
        // The interview tab's content is the first child of data_layout; with no interviews it has
        // no rows.
        assertEquals(0, ((ViewGroup) ((ViewGroup) profile.findViewById(R.id.data_layout)).getChildAt(0)).getChildCount());
    }

    @Test
    public void chatPhotoOpensTheSliderWhoseLiveChatReachesHer() {
        AnastasiaDateActivity profile = openProfile(2003);
        ViewGroup tabs = (ViewGroup) profile.findViewById(R.id.tabs_layout);
        tabs.getChildAt(1).performClick();

        final ViewGroup chatPhotos = (ViewGroup) profile.findViewById(R.id.chat_photos);
        // Chat photos load separately, so the test polls until the one added in startStandIn has
        // been laid out.
        assertTrue(ScreenDriver.waitFor(() -> chatPhotos.getChildCount() == 1));
        // The first row of profile_photos holds both profile photos, the public one and the paid
        // one.
        assertEquals(2, ((ViewGroup) ((ViewGroup) profile.findViewById(R.id.profile_photos)).getChildAt(0)).getChildCount());

        ((ViewGroup) chatPhotos.getChildAt(0)).getChildAt(0).performClick();
        // Tapping the chat photo starts the slider on the third of its three pages.
        Activity slider = startedSlider(profile);
        assertEquals("3 of 3", ((TextView) slider.findViewById(R.id.slider_photo_counter)).getText().toString());

        slider.findViewById(R.id.icon_options).performClick();
        // The first item of the options dialog is Live chat; clicking it starts a chat activity,
        // which is built here from the slider's next started intent.
        assertEquals("Live chat", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Activity chat = Robolectric.buildActivity(AnastasiaDateActivity.class, shadowOf(slider).getNextStartedActivity()).setup().get();
        ((EditText) chat.findViewById(R.id.chat_input)).setText("Hello Irina");
        chat.findViewById(R.id.chat_send).performClick();
        assertTrue(ScreenDriver.waitFor(() -> ApiStandIn.requests("/chat-with/2003/message").size() == 1));
    }

    @Test
    public void paidPhotoIsPaidAndThenShown() {
        AnastasiaDateActivity profile = openProfile(2003);
        ((ViewGroup) profile.findViewById(R.id.tabs_layout)).getChildAt(1).performClick();
        ViewGroup row = (ViewGroup) ((ViewGroup) profile.findViewById(R.id.profile_photos)).getChildAt(0);
        // Index 1 in the row is the paid photo p2, the second of the three slider pages.
        row.getChildAt(1).performClick();

        final Activity slider = startedSlider(profile);
        assertEquals("2 of 3", ((TextView) slider.findViewById(R.id.slider_photo_counter)).getText().toString());
        // The pay label is a text view inside the buttons container; the click goes to its parent,
        // the view that takes the tap.
        View pay = slider.findViewById(R.id.buttons).findViewById(R.id.text);
        assertEquals("View photo", ((TextView) pay).getText().toString());
        ((View) pay.getParent()).performClick();

        long john = ApiStandIn.user("john@example.com").id;
        assertTrue(ScreenDriver.waitFor(() -> ApiStandIn.requests("/webapi/paidresources/" + john).size() == 1));
        // The single request names the paid photo by its id, p2.
        assertEquals("p2", ApiStandIn.requests("/webapi/paidresources/" + john).get(0).parameters.get("resourceId"));
        // The profile, loaded again, gives the photo as public: its page is the photo, no pay button.
        assertTrue(ScreenDriver.waitFor(() -> slider.findViewById(R.id.private_photo_title) == null));
    }

    /**
     * Takes the activity the profile started last and checks that it is the rotatable activity. It
     * builds that activity through setup, then runs the main looper's pending tasks so the
     * slider's pages and counter are set before the caller reads them.
     */
    private static Activity startedSlider(AnastasiaDateActivity profile) {
        Intent started = shadowOf(profile).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(AnastasiaDateRotatableActivity.class.getName(), started.getComponent().getClassName());
        Activity slider = Robolectric.buildActivity(AnastasiaDateRotatableActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return slider;
    }

    /** Logs John in, loads the lady's profile and opens it from the root screen. */
    private static AnastasiaDateActivity openProfile(long ladyId) {
        ScreenDriver.logIn("john@example.com");
        // A one-element array lets the lambda store the loaded profile; it stays null until the
        // callback runs, which the wait below polls for.
        final MemberProfile[] loaded = {null};
        ProfileManager.instance().getProfileInForeground(ladyId, (code, profile, errors) -> loaded[0] = profile);
        assertTrue(ScreenDriver.waitFor(() -> loaded[0] != null));

        AnastasiaDateActivity root = ScreenDriver.open(new RootViewController());
        // goToProfile only starts an activity, so the test builds that activity from the intent
        // itself.
        NavigationUtils.goToProfile(root, loaded[0]);
        Intent started = shadowOf(root).getNextStartedActivity();
        assertNotNull(started);
        AnastasiaDateActivity profile = Robolectric.buildActivity(AnastasiaDateActivity.class, started).setup().get();
        ScreenDriver.waitFor(() -> ApiStandIn.requests("/members/girls/" + ladyId + "/profile").size() == 2);
        return profile;
    }

    /** The value shown under the detail titled title, or null. */
    private static String detail(AnastasiaDateActivity activity, String title) {
        // findViewsWithText matches any text that contains title, ignoring case. The loop
        // therefore keeps only a details_title whose text equals title exactly, and reads the
        // details_value beside it under the same parent.
        ArrayList<View> found = new ArrayList<View>();
        activity.findViewById(R.id.data_layout).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.getId() == R.id.details_title && ((TextView) view).getText().toString().equals(title))
                return ((TextView) ((View) view.getParent()).findViewById(R.id.details_value)).getText().toString();
        }
        return null;
    }

    /**
     * Every lady built here is 28 and lives in Kyiv, Ukraine; a null list leaves its key out,
     * while an empty list is kept as an empty list.
     */
    private static Map<String, Object> lady(String name, List<Object> children, List<Object> interviews) {
        Map<String, Object> lady = new LinkedHashMap<String, Object>();
        lady.put("name", name);
        lady.put("age", 28);
        lady.put("location", "Kyiv, Ukraine");
        if (children != null)
            lady.put("children", children);
        if (interviews != null)
            lady.put("interviews", interviews);
        return lady;
    }

    private static Object photo(String id, String type) {
        Map<String, Object> photo = new LinkedHashMap<String, Object>();
        photo.put("id", id);
        photo.put("base-name", id);
        photo.put("url", ApiStandIn.BASE_URL + "/content/photos/2003/" + id);
        photo.put("type", type);
        return photo;
    }

    private static Object child(String gender, int birthYear) {
        Map<String, Object> child = new LinkedHashMap<String, Object>();
        // A null gender leaves the key out, so the child carries only its birth year.
        if (gender != null)
            child.put("gender", gender);
        child.put("birth-year", birthYear);
        return child;
    }

    private static Object interview(String question, String answer) {
        Map<String, Object> interview = new LinkedHashMap<String, Object>();
        interview.put("question", question);
        interview.put("answer", answer);
        return interview;
    }
}
