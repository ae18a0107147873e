/*
 * Picks the "staging" button in PreferencesViewController's server group, then logs in through
 * AuthManager and checks that ApiStandIn received the login under the "/staging" prefix and that
 * ConfigurationManager saved that server type. The server settings in effect before the test are
 * kept and put back after, because ApiServer.instance() is shared across tests.
 */
package com.elmelin.anastasiadate.views.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.activities.AnastasiaDateActivity;
import com.elmelin.anastasiadate.data.EmptyResponse;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.dispatch.configuration.ConfigurationManager;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.elmelin.anastasiadate.dispatch.server.AuthManager;
import com.elmelin.anastasiadate.dispatch.server.RemoteServer;
import com.elmelin.anastasiadate.views.join.ScreenDriver;
import com.elmelin.standin.ApiStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The server chosen in the preferences is saved and used by the next request.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesViewControllerTest {

    /**
     * Settings in effect when the test started, restored in stopStandIn.
     */
    private RemoteServer _before;

    @Before
    public void startStandIn() throws Exception {
        ApiStandIn.start();
        ApiStandIn.reset();
        ApiStandIn.addUser("john@example.com", "John", "secret");
        _before = ApiServer.instance().currentSettings();
    }

    @After
    public void stopStandIn() {
        // Restored before stopping, so later tests send to the server they started with.
        ApiServer.instance().updateSettings(_before);
        ApiStandIn.stop();
    }

    @Test
    public void chosenServerIsUsedByTheNextRequest() {
        AnastasiaDateActivity activity = ScreenDriver.open(new PreferencesViewController());
        RadioGroup servers = (RadioGroup) activity.findViewById(R.id.preferences_servers);
        RadioButton staging = null;
        // The button is found by its text, so its order in the group does not matter.
        for (int i = 0; i < servers.getChildCount(); i++) {
            RadioButton button = (RadioButton) servers.getChildAt(i);
            if (button.getText().toString().equals("staging"))
                staging = button;
        }
        staging.performClick();

        // -1 means "no answer yet", as a status is never negative.
        final int[] code = {-1};
        AuthManager.instance().login("john@example.com", "secret", new ApiReceiver<EmptyResponse>() {
            @Override
            public void receive(int status, EmptyResponse data, ErrorList errors) {
                code[0] = status;
            }
        });
        // Any answer ends the wait; the status is checked separately so a refusal shows its code.
        assertTrue(ScreenDriver.waitFor(() -> code[0] != -1));

        assertEquals(200, code[0]);
        // requests("/auth/login") also returns the prefixed path, and the first one must carry the
        // "/staging" prefix chosen above.
        assertEquals("/staging/auth/login", ApiStandIn.requests("/auth/login").get(0).path);
        // The choice is also saved, not just applied to the request.
        assertEquals("staging", ConfigurationManager.instance().savedServerType().name());
    }
}
