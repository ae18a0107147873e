package com.elmelin.anastasiadate.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.elmelin.anastasiadate.utils.notifications.RedirectedNotification;
import com.elmelin.anastasiadate.views.navigation.NavigationViewController;
import com.qulix.mdtlib.views.ViewControllerActivity;
import com.qulix.mdtlib.views.interfaces.ViewController;

/**
 * The app's main activity and the launcher: started without a controller (from the launcher or
 * a notification's URI) it shows the startup router. Its static methods open a controller in an
 * activity of the given class.
 */
public class AnastasiaDateActivity extends AnastasiaDateBasicActivity {

    /** startWithController flag: start as the root of a new task, clearing the back stack. */
    public static final int FLAG_NEW_ROOT = 1;

    public static void startWithController(Class<? extends ViewControllerActivity> activityClass,
                                           ViewController controller, Activity activity) {
        startWithController(activityClass, controller, activity, 0);
    }

    /** flags: FLAG_NEW_ROOT (1) clears the back stack; the starting activity is finished. */
    public static void startWithController(Class<? extends ViewControllerActivity> activityClass,
                                           ViewController controller, Activity activity, int flags) {
        Intent intent = ViewControllerActivity.intentFor(activity, activityClass, controller);
        if ((flags & FLAG_NEW_ROOT) != 0)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        if ((flags & FLAG_NEW_ROOT) != 0)
            activity.finish();
    }

    /** The result comes back to the starting activity's controller with requestCode. */
    public static void startWithControllerForResult(Class<? extends ViewControllerActivity> activityClass,
                                                    ViewController controller, int requestCode, Activity activity) {
        activity.startActivityForResult(ViewControllerActivity.intentFor(activity, activityClass, controller), requestCode);
    }

    @Override
    protected ViewController defaultController() {
        Uri uri = getIntent().getData();
        return new NavigationViewController(null, uri != null ? new RedirectedNotification(uri) : null);
    }
}
