package com.elmelin.anastasiadate.views.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import com.elmelin.anastasiadate.DateApplication;
import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.activities.AnastasiaDateActivity;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.elmelin.anastasiadate.views.RootViewController;
import com.elmelin.anastasiadate.views.join.ScreenDriver;
import com.elmelin.anastasiadate.views.profile.tabbed.ProfileTabbedViewController;
import com.elmelin.anastasiadate.views.search.settings.SearchSettingsViewController;
import com.elmelin.anastasiadate.widget.navigation.side.SideMenuTabType;
import com.elmelin.standin.ApiStandIn;
import com.qulix.mdtlib.views.ViewControllerActivity;
import com.qulix.mdtlib.views.interfaces.ViewController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The root screen's destinations (online ladies, contacts, search, presents) of a logged-in
 * client against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RootDestinationsTest {

    @Before
    public void startStandIn() throws Exception {
        ApiStandIn.start();
        ApiStandIn.reset();
        ApiStandIn.addUser("john@example.com", "John", "secret");
        // Availability 1 marks a lady online: Anna and Irina are online and Olga is not. The ages
        // 25, 32 and 40 set up the search ranges below.
        ApiStandIn.addLady(2001, lady("Anna", 25, 1));
        ApiStandIn.addLady(2002, lady("Olga", 32, 0));
        ApiStandIn.addLady(2003, lady("Irina", 40, 1));
        ScreenDriver.logIn("john@example.com");
    }

    /**
     * The screens are paused first: that ends their requests still in flight, which would
     * otherwise keep their places in the app's shared request queues for the next tests.
     */
    @After
    public void stopStandIn() {
        for (ActivityController<AnastasiaDateActivity> opened : OPENED)
            opened.pause();
        OPENED.clear();
        ApiStandIn.stop();
    }

    private static final List<ActivityController<AnastasiaDateActivity>> OPENED = new ArrayList<ActivityController<AnastasiaDateActivity>>();

    /** Shows controller in an AnastasiaDateActivity, created and resumed, as ScreenDriver.open does. */
    private static AnastasiaDateActivity open(ViewController controller) {
        // The intent carries the controller to AnastasiaDateActivity; setup creates, starts and
        // resumes the activity.
        Intent intent = ViewControllerActivity.intentFor(DateApplication.getContext(), AnastasiaDateActivity.class, controller);
        ActivityController<AnastasiaDateActivity> opened = Robolectric.buildActivity(AnastasiaDateActivity.class, intent).setup();
        OPENED.add(opened);
        return opened.get();
    }

    @Test
    public void rightDrawerListsOnlineLadiesAndCountsThem() {
        AnastasiaDateActivity activity = open(new RootViewController());
        View drawer = activity.findViewById(R.id.right_view);
        assertTrue(ScreenDriver.waitFor(() -> drawer.findViewById(R.id.ladies_list) != null));
        // Only the two online ladies are listed, in the order they were added.
        assertEquals("[Anna, Irina]", shownNames((ListView) drawer.findViewById(R.id.ladies_list)).toString());
        View onlineItem = activity.findViewById(R.id.left_view).findViewWithTag(SideMenuTabType.OnlineLadies);
        // The online menu item's badge counts the same two ladies.
        assertEquals("2", ((TextView) onlineItem.findViewById(R.id.menu_contacts_online_number)).getText().toString());

        activity.findViewById(R.id.action_bar_right).performClick();
        // The bar's right button opens the right drawer, and the subtitle then gives the online
        // count.
        assertTrue(ScreenDriver.drawerOpened(activity, activity.findViewById(R.id.right_view)));
        assertEquals("2 online", ((TextView) activity.findViewById(R.id.action_bar_subtitle)).getText().toString());
    }

    @Test
    public void firstContentIsTheOnlineLadiesWhoseNextPageComesWithItsLastRow() {
        // 55 more online ladies, with Anna and Irina, make 57 online in all.
        for (long id = 3001; id <= 3055; id++)
            ApiStandIn.addLady(id, lady("Lady " + id, 30, 1));
        ListView online = contentList(open(new RootViewController()));
        assertEquals(50, online.getAdapter().getCount());
        // Selecting row 49, the last row of the 50-row first page, brings in the next page with
        // the remaining 7 ladies: 50 + 7 = 57.
        online.setSelection(49);
        assertTrue(ScreenDriver.waitFor(() -> online.getAdapter().getCount() == 57));
    }

    @Test
    public void ladiesWrittenToAndChattedWithAreContactsAndOpenWhenTapped() {
        final int[] sent = {0};
        // A letter to Olga and a chat message to Irina make both of them contacts. Each callback
        // increments sent, so each wait knows its request was answered before the next request is
        // sent.
        ApiServer.instance().composeLetter(2002, -1, "Hello Olga", (code, data, errors) -> sent[0]++).inBackGround();
        assertTrue(ScreenDriver.waitFor(() -> sent[0] == 1));
        ApiServer.instance().chatMessage(2003, "Hi Irina", null, null, null, (code, data, errors) -> sent[0]++).inBackGround();
        assertTrue(ScreenDriver.waitFor(() -> sent[0] == 2));
        AnastasiaDateActivity activity = open(new RootViewController());
        View contactsItem = activity.findViewById(R.id.left_view).findViewWithTag(SideMenuTabType.ContactList);
        TextView badge = (TextView) contactsItem.findViewById(R.id.menu_contacts_online_number);
        // Of the two contacts only Irina is online, so the contacts badge reads 1.
        assertTrue(ScreenDriver.waitFor(() -> badge.getText().toString().equals("1")));

        contactsItem.performClick();
        // The online ladies shown first give way to the contacts.
        assertTrue(ScreenDriver.waitFor(() -> shownNames(contentList(activity)).toString().equals("[Olga, Irina]")));
        ListView contacts = contentList(activity);

        // Row 0 is Olga; tapping it starts the tabbed profile controller, which asks for her
        // profile once.
        contacts.performItemClick(null, 0, contacts.getAdapter().getItemId(0));
        assertTrue(ScreenDriver.waitForStartedController(activity) instanceof ProfileTabbedViewController);
        assertEquals(1, ApiStandIn.requests("/members/girls/2002/profile").size());
    }

    @Test
    public void searchByAgeListsLadiesInRangeAndEmptyResultShowsNone() {
        AnastasiaDateActivity root = open(new RootViewController());
        ((RootViewController) root.controller()).onSearch();
        AnastasiaDateActivity settings = open(ScreenDriver.waitForStartedController(root));
        assertTrue(settings.controller() instanceof SearchSettingsViewController);

        ListView found = contentList(search(settings, "30", "45"));
        // The range 30 to 45 keeps Olga (32) and Irina (40) and leaves out Anna (25).
        assertEquals("[Olga, Irina]", shownNames(found).toString());
        boolean rangeSent = false;
        for (ApiStandIn.Received request : ApiStandIn.requests("/members/girls/search"))
            rangeSent |= "30".equals(request.parameters.get("age-from")) && "45".equals(request.parameters.get("age-to"));
        assertTrue(rangeSent);

        // A fresh settings screen searched for 50 to 60 matches none of the three ladies; the list
        // is empty and the empty view is shown.
        AnastasiaDateActivity empty = search(open(new SearchSettingsViewController()), "50", "60");
        assertEquals(0, contentList(empty).getAdapter().getCount());
        assertTrue(empty.findViewById(R.id.view_holder).findViewById(R.id.ladies_empty).isShown());
    }

    @Test
    public void reversedAgeRangeDisablesSearch() {
        AnastasiaDateActivity settings = open(new SearchSettingsViewController());
        // An age range from 40 to 30 is reversed, so searching is disabled; raising the upper
        // bound to 45 enables it again.
        type(settings, 0, "40");
        type(settings, 1, "30");
        assertFalse(settings.findViewById(R.id.search_button).isEnabled());
        type(settings, 1, "45");
        assertTrue(settings.findViewById(R.id.search_button).isEnabled());
    }

    @Test
    public void presentsOpensThePresentsPage() {
        AnastasiaDateActivity activity = open(new RootViewController());
        activity.findViewById(R.id.left_view).findViewWithTag(SideMenuTabType.Presents).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The presents item opens the presents_link string in a view intent rather than a screen
        // of the app.
        assertEquals(activity.getString(R.string.presents_link), intent.getDataString());
    }

    /** Types the ages in the settings' rows and searches: the results' root screen, shown. */
    private static AnastasiaDateActivity search(AnastasiaDateActivity settings, String from, String to) {
        // Row 0 takes the lower age and row 1 the upper age; the search starts a controller, which
        // is then shown.
        type(settings, 0, from);
        type(settings, 1, to);
        settings.findViewById(R.id.search_button).performClick();
        return open(ScreenDriver.waitForStartedController(settings));
    }

    private static void type(AnastasiaDateActivity settings, int row, String text) {
        // row indexes the children of search_criteria, and the text goes into that row's value
        // field.
        View criterion = ((android.view.ViewGroup) settings.findViewById(R.id.search_criteria)).getChildAt(row);
        ((EditText) criterion.findViewById(R.id.parameter_value_edit)).setText(text);
    }

    /** The list in the root screen's content, once a page of ladies came. */
    private static ListView contentList(AnastasiaDateActivity activity) {
        View holder = activity.findViewById(R.id.view_holder);
        // The list appears in view_holder only once the first page has come, hence the wait.
        assertTrue(ScreenDriver.waitFor(() -> holder.findViewById(R.id.ladies_list) != null));
        return (ListView) holder.findViewById(R.id.ladies_list);
    }

    private static List<String> shownNames(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.lady_name)).getText().toString());
        return names;
    }

    private static Map<String, Object> lady(String name, int age, int availability) {
        Map<String, Object> lady = new LinkedHashMap<String, Object>();
        lady.put("name", name);
        lady.put("age", age);
        lady.put("availability", availability);
        return lady;
    }

}
