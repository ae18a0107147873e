package com.elmelin.anastasiadate.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;


import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.activities.AnastasiaDateActivity;
import com.elmelin.anastasiadate.views.join.ScreenDriver;
import com.elmelin.anastasiadate.widget.navigation.side.SideMenuTabType;
import com.elmelin.standin.ApiStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * The root screen of a logged-in client against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RootViewControllerTest {

    @Before
    public void startStandIn() throws Exception {
        ApiStandIn.start();
        ApiStandIn.reset();
        ApiStandIn.addUser("john@example.com", "John", "secret");
        ApiStandIn.addUnreadMail("john@example.com", 2001);
        ApiStandIn.addUnreadMail("john@example.com", 2002);
    }

    @After
    public void stopStandIn() {
        // Stopped after each test so the next test's start() begins again.
        ApiStandIn.stop();
    }

    @Test
    public void sideMenuShowsClientAndBarShowsUnreadMails() {
        // Must happen before the root screen opens, since that screen is for a logged-in client.
        ScreenDriver.logIn("john@example.com");

        final AnastasiaDateActivity activity = ScreenDriver.open(new RootViewController());
        final View leftMenu = activity.findViewById(R.id.left_view);
        assertEquals("John", ((TextView) leftMenu.findViewById(R.id.name)).getText().toString());

        final TextView counter = (TextView) activity.findViewById(R.id.action_bar_center_left_counter);
        // The counter is filled from a network answer, so the test polls until it is visible and
        // reads "2" instead of asserting at once.
        assertTrue(ScreenDriver.waitFor(() -> counter.isShown() && counter.getText().toString().equals("2")));

        // The action bar's left button opens the drawer that holds the side menu.
        activity.findViewById(R.id.action_bar_left).performClick();
        assertTrue(ScreenDriver.drawerOpened(activity, leftMenu));
        // Menu rows are found by their SideMenuTabType tag, not by a view id.
        View inbox = leftMenu.findViewWithTag(SideMenuTabType.Inbox);
        assertEquals("2", ((TextView) inbox.findViewById(R.id.menu_contacts_online_number)).getText().toString());
        assertTrue(ApiStandIn.requests("/channels/chat/mail/").size() > 0);
    }

}
