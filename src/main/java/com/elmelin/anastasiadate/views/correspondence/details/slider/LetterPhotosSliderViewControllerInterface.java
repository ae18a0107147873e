/*
 * Lists the calls the photo slider view makes on its controller: the attachments to page through,
 * position changes, and its buttons.
 */
package com.elmelin.anastasiadate.views.correspondence.details.slider;

import com.elmelin.anastasiadate.data.correspondence.Attachment;
import com.qulix.mdtlib.views.interfaces.ViewController;

import java.util.List;

public interface LetterPhotosSliderViewControllerInterface extends ViewController {
    List<Attachment> attachments();

    int dataCount();

    /**
     * The view reports the page it moved to, so the controller can restore it on the next
     * activation.
     */
    void updateCurrent(int position);

    void onBackAction();

    void onOptionsClick();

    /** Opens the paid attachment at position. */
    void onViewPhoto(int position);
}
