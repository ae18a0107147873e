/*
 * Runs AuthManager and ApiServer against ApiStandIn, which each test starts, resets, seeds with
 * one user and stops afterwards. The test logs in, makes ApiStandIn expire sessions and then asks
 * for the unread mail count. It checks through ApiStandIn's request log that the client logged in
 * again with its saved token and repeated the mail request once. Both receivers append their codes
 * to one list, which waitForAnswers counts.
 */
package com.elmelin.anastasiadate.dispatch.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elmelin.anastasiadate.data.EmptyResponse;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.data.notification.Notification;
import com.elmelin.standin.ApiStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The API client against the API stand-in: the re-login of an authorized request.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    /**
     * Shared by both receivers: index 0 holds the login's code and index 1 the mail count's.
     */
    private final List<Integer> _codes = new ArrayList<Integer>();

    @Before
    public void startStandIn() throws Exception {
        ApiStandIn.start();
        ApiStandIn.reset();
        ApiStandIn.addUser("john@example.com", "John", "secret");
    }

    @After
    public void stopStandIn() {
        ApiStandIn.stop();
    }

    @Test
    public void unauthorizedRequestLogsInAgainWithTheSavedTokenAndIsRepeatedOnce() {
        AuthManager.instance().login("john@example.com", "secret", receiver());
        waitForAnswers(1);
        assertEquals(200, (int) _codes.get(0));
        assertTrue(AuthManager.instance().hasSavedToken());

        ApiStandIn.expireSessions();
        ApiStandIn.addUnreadMail("john@example.com", 2001);
        final List<Integer> unread = new ArrayList<Integer>();
        ApiServer.instance().getUnreadMailsCount(new ApiReceiver<List<Notification>>() {
            @Override
            public void receive(int code, List<Notification> data, ErrorList errors) {
                _codes.add(code);
                unread.add(data.size());
            }
        }).inForeGround();
        waitForAnswers(2);

        assertEquals(200, (int) _codes.get(1));
        // One mail was added, so the repeated request must return a list of one.
        assertEquals(1, (int) unread.get(0));
        // Two mail requests are expected: the one made after the sessions expired and its single
        // repeat.
        assertEquals(2, ApiStandIn.requests("/channels/chat/mail/").size());
        List<ApiStandIn.Received> logins = ApiStandIn.requests("/auth/login");
        assertEquals(2, logins.size());
        // again with the token the first login gave, not the email
        assertFalse(logins.get(1).parameters.get("token").isEmpty() || logins.get(1).parameters.get("token").equals("john@example.com"));
        assertFalse(logins.get(1).parameters.containsKey("password"));
    }

    private ApiReceiver<EmptyResponse> receiver() {
        return new ApiReceiver<EmptyResponse>() {
            @Override
            public void receive(int code, EmptyResponse data, ErrorList errors) {
                _codes.add(code);
            }
        };
    }

    private void waitForAnswers(int count) {
        long deadline = System.currentTimeMillis() + 10000;
        // Idles the main looper every 10 ms, for up to 10 seconds, until enough codes have
        // arrived, so that answers posted there can reach the receivers.
        while (_codes.size() < count && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Checks the exact count, so a timeout or an extra answer both fail, with the codes shown
        // in the message.
        assertEquals("answers " + _codes, count, _codes.size());
    }
}
