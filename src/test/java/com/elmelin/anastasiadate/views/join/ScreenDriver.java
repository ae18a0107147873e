package com.elmelin.anastasiadate.views.join;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.elmelin.anastasiadate.DateApplication;
import com.elmelin.anastasiadate.activities.AnastasiaDateActivity;
import com.qulix.mdtlib.views.ViewControllerActivity;
import com.qulix.mdtlib.views.interfaces.ViewController;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/**
 * Drives the join, login, policy and preferences screens in tests: opens a screen as the app does
 * and waits for the API stand-in's answers on the main looper.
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
