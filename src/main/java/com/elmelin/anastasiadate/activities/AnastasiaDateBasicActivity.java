package com.elmelin.anastasiadate.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.elmelin.anastasiadate.widget.ADBasicViewController;
import com.qulix.mdtlib.views.ViewControllerActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's activities: portrait only. Activity results go to the controller at once
 * (onActivityResult) and again once it is active (onReceivedActivityResult); permission results
 * go to it too.
 */
public class AnastasiaDateBasicActivity extends ViewControllerActivity {

    /** Results that came while the controller was inactive, delivered on the next resume. */
    private final List<Object[]> _pendingResults = new ArrayList<Object[]>();
    private boolean _resumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(screenOrientation());
        super.onCreate(savedInstanceState);
    }

    /** The orientation the activity keeps. */
    protected int screenOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    @Override
    protected void onResume() {
        super.onResume();
        _resumed = true;
        List<Object[]> results = new ArrayList<Object[]>(_pendingResults);
        _pendingResults.clear();
        for (Object[] result : results)
            deliverResult((Integer) result[0], (Integer) result[1], (Intent) result[2]);
    }

    @Override
    protected void onPause() {
        _resumed = false;
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (_resumed)
            deliverResult(requestCode, resultCode, data);
        else
            _pendingResults.add(new Object[]{requestCode, resultCode, data});
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (controller() instanceof ADBasicViewController)
            ((ADBasicViewController<?>) controller()).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void deliverResult(int requestCode, int resultCode, Intent data) {
        if (controller() instanceof ADBasicViewController)
            ((ADBasicViewController<?>) controller()).onReceivedActivityResult(requestCode, resultCode, data);
    }
}
