package com.elmelin.anastasiadate.activities;

import android.content.pm.ActivityInfo;

/**
 * An activity that turns with the device (photo sliders).
 */
public class AnastasiaDateRotatableActivity extends AnastasiaDateBasicActivity {

    @Override
    protected int screenOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }
}
