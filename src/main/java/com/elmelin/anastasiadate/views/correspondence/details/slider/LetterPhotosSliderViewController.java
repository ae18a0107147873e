/*
 * Controls a full-screen slider over one letter's attachments. It starts at the given index, and
 * the view reports each page change back through updateCurrent. Every activation redraws from that
 * position. onViewPhoto fetches an attachment's data, merges it into the Attachment and redraws; a
 * 402 answer opens the purchase screen. Back, and the options dialog's only item, close the
 * activity.
 */
package com.elmelin.anastasiadate.views.correspondence.details.slider;

import android.app.AlertDialog;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.correspondence.Attachment;
import com.elmelin.anastasiadate.data.correspondence.Letter;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.elmelin.anastasiadate.utils.NavigationUtils;
import com.elmelin.anastasiadate.widget.ADBasicViewController;

import java.util.List;

/**
 * The letter's attached photos full screen, one at a time; a paid photo is bought when opened.
 */
public class LetterPhotosSliderViewController extends ADBasicViewController<LetterPhotosSliderView>
        implements LetterPhotosSliderViewControllerInterface {
    private final Letter _letter;
    /**
     * The index of the shown photo. It is kept across activations, so the view returns to where
     * the user was.
     */
    private int _current;

    public LetterPhotosSliderViewController(int index, Letter letter) {
        _current = index;
        _letter = letter;
    }

    @Override
    protected LetterPhotosSliderView spawnView() {
        return new LetterPhotosSliderView(this, _current);
    }

    @Override
    public void onActivate() {
        super.onActivate();
        // The view is repainted at the remembered position each time the screen comes back.
        view().updatePhotos(_current);
    }

    @Override
    public List<Attachment> attachments() {
        return _letter.attachments();
    }

    @Override
    public int dataCount() {
        // The attachment list is read from the letter on every call, so the count follows it.
        return attachments().size();
    }

    @Override
    public void updateCurrent(int position) {
        _current = position;
    }

    @Override
    public void onBackAction() {
        activity().finish();
    }

    @Override
    public void onOptionsClick() {
        // A one-item menu whose only choice closes the slider.
        new AlertDialog.Builder(activity())
                .setItems(new String[] {activity().getString(R.string.photo_slider_close)}, (dialog, which) -> onBackAction())
                .show();
    }

    /** 402 (not enough credits) opens the purchase screen. */
    @Override
    public void onViewPhoto(final int position) {
        final Attachment attachment = attachments().get(position);
        // terminateOnDeactivate ends the request if the screen is deactivated before the answer
        // arrives, so the callback does not touch a gone view.
        terminateOnDeactivate(ApiServer.instance().getAttachmentLetter(_letter.id(), attachment.id(), (code, data, errors) -> {
            if (code == 200 && data != null) {
                // The attachment is updated in place inside the letter's list, so the redraw at
                // that position shows the fetched photo. Any code other than 200 or 402 does
                // nothing.
                attachment.update(data);
                view().updatePhotos(position);
            } else if (code == 402)
                NavigationUtils.goToPurchaseScreen(activity(), R.string.system_message_no_credits_read);
        }).inForeGround());
    }
}
