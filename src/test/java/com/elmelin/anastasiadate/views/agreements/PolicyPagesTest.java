package com.elmelin.anastasiadate.views.agreements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.activities.AnastasiaDateActivity;
import com.elmelin.anastasiadate.views.join.ScreenDriver;
import com.elmelin.standin.ApiStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A policy page loads its URL, served by the API stand-in, and back closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class PolicyPagesTest {

    @Test
    public void privacyPolicyLoadsItsUrlAndBackCloses() {
        AnastasiaDateActivity activity = ScreenDriver.open(new PrivacyPolicyViewController(false));

        WebView page = (WebView) activity.findViewById(R.id.agreement_text);
        String url = activity.getString(R.string.url_privacy_policy);
        assertTrue(url.startsWith(ApiStandIn.BASE_URL + "/pages/"));
        // Robolectric's shadow records the last URL given to loadUrl, so this checks the exact
        // string loaded.
        assertEquals(url, shadowOf(page).getLastLoadedUrl());

        // Back closes the screen by finishing the activity, not by going back in the WebView's
        // history.
        activity.findViewById(R.id.action_bar_left).performClick();
        assertTrue(activity.isFinishing());
    }
}
