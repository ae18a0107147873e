package com.elmelin.anastasiadate.views.join;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.elmelin.anastasiadate.DateApplication;
import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.activities.AnastasiaDateActivity;
import com.elmelin.anastasiadate.data.EmptyResponse;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.AuthManager;
import com.qulix.mdtlib.views.ViewControllerActivity;
import com.qulix.mdtlib.views.interfaces.ViewController;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Drives screens in tests: logs in and opens a screen as the app does, waits for the API
 * stand-in's answers on the main looper and plays the drawers' slides.
 */
public final class ScreenDriver {

    private ScreenDriver() {
    }

    /** Shows controller in an AnastasiaDateActivity, created and resumed. */
    public static AnastasiaDateActivity open(ViewController controller) {
        Intent intent = ViewControllerActivity.intentFor(DateApplication.getContext(), AnastasiaDateActivity.class, controller);
        return Robolectric.buildActivity(AnastasiaDateActivity.class, intent).setup().get();
    }

    /** Runs the main looper until condition holds (at most 10 s). */
    public static boolean waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return true;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return false;
    }

    /** Logs email in on the API stand-in with the password "secret" and waits for it. */
    public static void logIn(String email) {
        final int[] loginCode = {0};
        AuthManager.instance().login(email, "secret", new ApiReceiver<EmptyResponse>() {
            @Override
            public void receive(int code, EmptyResponse data, ErrorList errors) {
                loginCode[0] = code;
            }
        });
        assertTrue(waitFor(() -> loginCode[0] == 200));
    }

    /**
     * Plays the drawer's slide frame by frame: Robolectric does not draw the window by itself, and
     * the drawer moves only while it is drawn.
     */
    public static boolean drawerOpened(AnastasiaDateActivity activity, View drawerView) {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer);
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 100 && !drawer.isDrawerOpen(drawerView); frame++) {
            decor.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        return drawer.isDrawerOpen(drawerView);
    }

    /** The controller of the next AnastasiaDateActivity that activity starts, waiting for it; null if none. */
    public static ViewController waitForStartedController(AnastasiaDateActivity activity) {
        final Intent[] started = {null};
        waitFor(() -> {
            Intent next;
            while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(AnastasiaDateActivity.class.getName())) {
                    started[0] = next;
                    return true;
                }
            }
            return false;
        });
        if (started[0] == null)
            return null;
        return Robolectric.buildActivity(AnastasiaDateActivity.class, started[0]).create().get().controller();
    }
}
