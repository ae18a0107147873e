/*
 * Boots the app against ApiStandIn and saves a picture of the screen it reaches. The server
 * setting is switched to the default endpoint type before any activity is built. The launcher
 * activity is then followed through each activity it starts, and the last one is drawn into a
 * bitmap. ApiStandIn is stopped in a finally block, so it stops even when a step throws.
 */
package com.elmelin.anastasiadate;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.elmelin.anastasiadate.activities.AnastasiaDateActivity;
import com.elmelin.anastasiadate.dispatch.configuration.ConfigurationManager;
import com.elmelin.anastasiadate.dispatch.server.EnvironmentEndpointsSet;
import com.elmelin.anastasiadate.dispatch.SharedDomains;
import com.elmelin.standin.ApiStandIn;
import com.qulix.mdtlib.views.ViewControllerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): starts the API stand-in, points the app at it through its saved server setting,
 * launches the manifest's launcher activity under Robolectric, prints the screen's controller and writes
 * target/screen.png. Run by the "start" Maven profile only.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ApiStandIn.start();
        try {
            ConfigurationManager configuration = SharedDomains.getDomain(DateApplication.getContext()).getService(ConfigurationManager.class);
            // This is done before the launcher is built, so the app's first requests already use
            // the default endpoint type.
            configuration.updateServer(SharedDomains.getDomain(DateApplication.getContext()).getService(EnvironmentEndpointsSet.class).defaultType());

            Activity launcher = Robolectric.buildActivity(AnastasiaDateActivity.class).setup().get();
            Activity shown = runUntilSettled(launcher);

            // The cast requires the settled activity to be a ViewControllerActivity; any other
            // activity ends the run with a ClassCastException.
            System.out.println("Screen: " + shown.getClass().getSimpleName() + " showing "
                    + ((ViewControllerActivity) shown).controller().getClass().getSimpleName());
            View screen = shown.getWindow().getDecorView();
            // A window that is not laid out can report a zero size, and Bitmap.createBitmap
            // refuses a zero dimension, so each side is at least one pixel.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File("target/screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen written to " + png.getAbsolutePath());
        } finally {
            ApiStandIn.stop();
        }
    }

    /** Lets the main looper run, following each activity that the shown one starts. */
    private static Activity runUntilSettled(Activity activity) throws Exception {
        // Fifty rounds of idling, with a 50 ms sleep each, take at least 2.5 seconds. An activity
        // started in a round is built from its intent and followed from the next round on.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            android.content.Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
            }
            Thread.sleep(50);
        }
        // A last idle runs whatever was posted during the final round's sleep.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
