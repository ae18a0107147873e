package com.elmelin.anastasiadate.views.client.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.activities.AnastasiaDateActivity;
import com.elmelin.anastasiadate.views.RootViewController;
import com.elmelin.anastasiadate.views.join.ScreenDriver;
import com.elmelin.anastasiadate.widget.PhotoHolder;
import com.elmelin.anastasiadate.widget.picker.BasicCaptureController;
import com.elmelin.standin.ApiStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The client's profile screen, opened from the root screen's side menu, against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientProfileViewControllerTest {
    private static final String EMAIL = "john@example.com";

    /**
     * Height, city and occupation are seeded; weight is left out so its row shows "Not set".
     */
    @Before
    public void startStandIn() throws Exception {
        ApiStandIn.start();
        ApiStandIn.reset();
        ApiStandIn.addUser(EMAIL, "John", "secret");
        ApiStandIn.user(EMAIL).profile.put("height", "180");
        ApiStandIn.user(EMAIL).profile.put("city", "Boston");
        ApiStandIn.user(EMAIL).profile.put("occupation", "Engineer");
    }

    @After
    public void stopStandIn() {
        ApiStandIn.stop();
    }

    @Test
    public void showsProfileAndSavesChangedHeightOnly() {
        AnastasiaDateActivity activity = openClientProfile();
        // The test expects height in centimetres with feet and inches in brackets: 180 cm is shown
        // as 5'11".
        assertEquals("180 cm (5'11\")", value(activity, 1));
        assertEquals("Not set", value(activity, 2));
        assertEquals("Boston", edit(activity, 3).getText().toString());
        assertEquals("Engineer", edit(activity, 4).getText().toString());

        // Item 42 of the height dialog is the value the test expects to be saved as "181".
        chooseInRow(activity, 1, 42);
        assertTrue(ScreenDriver.waitFor(() -> "181".equals(ApiStandIn.user(EMAIL).profile.get("height"))));
        // 181 cm still shows 5'11", so only the centimetre part changes.
        assertEquals("181 cm (5'11\")", value(activity, 1));

        // Choosing the same height again must not post again: the test counts profile/info
        // requests before and after, with settle() giving a stray request time to arrive.
        int posts = ApiStandIn.requests("/profile/info").size();
        chooseInRow(activity, 1, 42);
        settle();
        assertEquals(posts, ApiStandIn.requests("/profile/info").size());
    }

    @Test
    public void clearedHometownShowsErrorAndRenameSavesFirstName() {
        AnastasiaDateActivity activity = openClientProfile();
        EditText hometown = edit(activity, 3);
        hometown.requestFocus();
        hometown.setText("");
        // Moving focus away from the field is what triggers validation and saving; setText alone
        // does not.
        activity.findViewById(R.id.parameters_holder).requestFocus();
        // getError returns a CharSequence, or null when no error is shown, so String.valueOf lets
        // a missing error fail as the text "null".
        assertEquals("Enter your hometown", String.valueOf(hometown.getError()));

        EditText name = (EditText) activity.findViewById(R.id.client_name);
        name.requestFocus();
        name.setText("Johnny");
        activity.findViewById(R.id.parameters_holder).requestFocus();
        // The new name is saved as "first-name" once focus leaves the field.
        assertTrue(ScreenDriver.waitFor(() -> "Johnny".equals(ApiStandIn.user(EMAIL).profile.get("first-name"))));
        // The invalid empty hometown must not have overwritten the stored city.
        assertEquals("Boston", ApiStandIn.user(EMAIL).profile.get("city"));
    }

    @Test
    public void galleryPhotoIsUploadedShownAndRemoved() throws Exception {
        AnastasiaDateActivity activity = openClientProfile();
        pickFromGallery(activity, image(0));
        assertTrue(ScreenDriver.waitFor(() -> ApiStandIn.user(EMAIL).profile.get("photos") != null
                && !ApiStandIn.user(EMAIL).profile.get("photos").isEmpty()));
        String photo = ApiStandIn.user(EMAIL).profile.get("photos");
        assertTrue(ApiStandIn.user(EMAIL).photos.containsKey(photo));
        List<PhotoHolder> holders = holders(activity);
        // The first holder now shows the photo and the next one stays the empty placeholder.
        assertFalse(holders.get(0).isDummyState());
        assertTrue(holders.get(1).isDummyState());

        holders.get(0).performClick();
        clickDialogItem(2);
        assertTrue(ScreenDriver.waitFor(() -> "".equals(ApiStandIn.user(EMAIL).profile.get("photos"))));
        assertTrue(holders(activity).get(0).isDummyState());
    }

    @Test
    public void oversizedPhotoShowsErrorAndIsNotUploaded() throws Exception {
        AnastasiaDateActivity activity = openClientProfile();
        // About 11 MiB of padding after the small image pushes the file over the upload limit the
        // app checks before sending.
        pickFromGallery(activity, image(11 * 1024 * 1024));
        assertEquals("The photo is too large to upload", ShadowToast.getTextOfLatestToast());
        settle();
        // The refusal must happen before any request, so the upload endpoint log stays empty even
        // after waiting.
        assertTrue(ApiStandIn.requests("/profile/upload-photo").isEmpty());
    }

    /** Lets answers that are not awaited arrive (half a second). */
    private static void settle() {
        // waitFor keeps polling until the deadline passes, so this always takes about 500 ms.
        long end = System.currentTimeMillis() + 500;
        ScreenDriver.waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Logs John in, opens the root screen and its side menu's profile item, and waits for the profile. */
    private static AnastasiaDateActivity openClientProfile() {
        ScreenDriver.logIn(EMAIL);
        AnastasiaDateActivity root = ScreenDriver.open(new RootViewController());
        ((RootViewController) root.controller()).onClientProfile();
        Intent started = shadowOf(root).getNextStartedActivity();
        assertNotNull(started);
        // The recorded intent is turned into a real activity by hand so the profile controller it
        // carries can run.
        AnastasiaDateActivity activity = Robolectric.buildActivity(AnastasiaDateActivity.class, started).setup().get();
        assertTrue(activity.controller() instanceof ClientProfileViewController);
        final ViewGroup parameters = (ViewGroup) activity.findViewById(R.id.parameters);
        // The rows are added only after the profile loads, so an empty container means the data
        // has not arrived yet.
        assertTrue(ScreenDriver.waitFor(() -> parameters.getChildCount() > 0));
        return activity;
    }

    /** The row at index (birthday 0, height 1, weight 2, hometown 3, profession 4, ...). */
    private static View row(Activity activity, int index) {
        ViewGroup parameters = (ViewGroup) activity.findViewById(R.id.parameters);
        int rows = 0;
        for (int i = 0; i < parameters.getChildCount(); i++) {
            // Only ViewGroup children count as rows, and rows++ runs only for those; index 1 is
            // therefore the second ViewGroup even if other views sit between.
            if (parameters.getChildAt(i) instanceof ViewGroup && rows++ == index)
                return ((ViewGroup) parameters.getChildAt(i)).getChildAt(0);
        }
        // Asking past the last row fails the test instead of returning null.
        throw new AssertionError("No row " + index);
    }

    private static String value(Activity activity, int index) {
        return ((TextView) row(activity, index).findViewById(R.id.parameter_value)).getText().toString();
    }

    private static EditText edit(Activity activity, int index) {
        return (EditText) row(activity, index).findViewById(R.id.parameter_value_edit);
    }

    private static void chooseInRow(Activity activity, int index, int position) {
        row(activity, index).performClick();
        clickDialogItem(position);
    }

    private static void clickDialogItem(int position) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.getListView();
        // The item view is taken from the adapter so the list's click listener gets the same
        // position and id a real tap would give.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        // The condition is already true, so this call ends on its first check and only lets the
        // work started by the click begin.
        ScreenDriver.waitFor(() -> true);
    }

    /** Taps the slider's free slot, chooses the gallery and returns the image for the gallery request. */
    private static void pickFromGallery(AnastasiaDateActivity activity, File image) {
        // Granted before the tap so the picker does not stop to ask for permission.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        holders(activity).get(0).performClick();
        // Item 0 of the photo dialog is the gallery.
        clickDialogItem(0);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BasicCaptureController.GALLERY_REQUEST, request.requestCode);
        // The file's URI is returned as the picked gallery item for the recorded request.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
    }

    /** A small JPEG followed by padding bytes. */
    private static File image(int padding) throws Exception {
        File file = File.createTempFile("picked", ".jpg");
        file.deleteOnExit();
        try (FileOutputStream output = new FileOutputStream(file)) {
            // A blank 40×30 RGB image, enough for a decodable JPEG; the zero bytes written after
            // it change only the file's size.
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", output);
            output.write(new byte[padding]);
        }
        return file;
    }

    private static List<PhotoHolder> holders(Activity activity) {
        List<PhotoHolder> holders = new ArrayList<PhotoHolder>();
        // Holders are listed in view tree order, so index 0 is the slider's first slot.
        collect(activity.findViewById(R.id.view_slider), holders);
        return holders;
    }

    /**
     * Depth-first: a PhotoHolder's own children are not searched.
     */
    private static void collect(View view, List<PhotoHolder> holders) {
        if (view instanceof PhotoHolder) {
            holders.add((PhotoHolder) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), holders);
        }
    }
}
