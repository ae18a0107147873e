/*
 * Shows a horizontal strip of photos attached to the chat, each drawn by a ChatAttachesListItem
 * created for the controller, and opens a picker for choosing a new photo source. The constructor
 * builds the slider and its adapter over an initially empty data set, then hides the view.
 * update() later replaces the data with controller().data(). While a finger is on the strip,
 * swiping in the parent is switched off so the two gestures do not compete.
 */
package com.elmelin.anastasiadate.views.live.text.attachment;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.chat.AttachedPhoto;
import com.elmelin.anastasiadate.widget.HorizontalLettersSlider;
import com.elmelin.anastasiadate.widget.picker.CameraImageHolder;
import com.elmelin.anastasiadate.widget.picker.CaptureController;
import com.elmelin.anastasiadate.widget.picker.PhotoSourcePicker;
import com.elmelin.anastasiadate.widget.slider.MultiViewSlider;
import com.qulix.mdtlib.functional.Factory;
import com.qulix.mdtlib.lists.ListSettings;
import com.qulix.mdtlib.lists.dataset.ListDataSet;
import com.qulix.mdtlib.views.BasicView;

import java.util.LinkedList;

public class ChatAttachesView extends BasicView<ChatAttachesViewControllerInterface> {

    protected ChatAttachesView(ChatAttachesViewControllerInterface controller) {
        super(controller, R.layout.view_chat_attaches);

        initializeSlider();
        // GONE, so the strip takes no layout space until the controller makes it visible.
        setVisible(false);
    }

    public void setVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        view().setVisibility(visibility);
    }

    /**
     * Creates a new picker on every call, wired to the given capture controller and camera image
     * holder.
     */
    public void showImageChooser(CaptureController captureController, CameraImageHolder cameraImageHolder) {
        Activity activity = controller().activity();
        PhotoSourcePicker photoSourcePicker = new PhotoSourcePicker(activity, captureController, cameraImageHolder);
        photoSourcePicker.show();
    }

    private void initializeSlider() {
        _slider = (HorizontalLettersSlider) view().findViewById(R.id.attaches_slider);
        _slider.setSliderTouchEventListener(new MultiViewSlider.SliderTouchEventListener() {
            @Override
            public void onSliderTouch(MotionEvent event) {
                // Press, move, extra-pointer and scroll events turn parent swiping off; release,
                // cancel and every other action turn it back on, so no unlisted event can leave it
                // disabled.
                switch(event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_POINTER_DOWN:
                    case MotionEvent.ACTION_SCROLL:
                        controller().setParentSwipeEnabled(false);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_POINTER_UP:
                    default:
                        controller().setParentSwipeEnabled(true);
                }
            }
        });
        // Starts empty; nothing is shown until update() supplies the controller's data.
        _dataSet = new ListDataSet<>(new LinkedList<AttachedPhoto>());

        Factory<ChatAttachesListItem> itemFactory = new Factory<ChatAttachesListItem>() {
            @Override
            public ChatAttachesListItem create() {
                return new ChatAttachesListItem(controller());
            }
        };
        int photoWidth = (int)controller().activity().getResources().getDimension(R.dimen.chat_attaches_photo_width);
        // Each slot is the photo width plus the small padding on both sides, e.g. a 100 px photo
        // with 8 px padding gives 116 px.
        photoWidth += 2 * (int)controller().activity().getResources().getDimension(R.dimen.side_padding_small);

        _slider.initialize(photoWidth);
        _adapter = ListSettings.create(_dataSet, itemFactory);
        _slider.setAdapter(_adapter);
    }

    private HorizontalLettersSlider _slider;
    private ListDataSet<AttachedPhoto> _dataSet;
    private BaseAdapter _adapter;

    /**
     * Depends on the fields set in initializeSlider(), which the constructor always calls first.
     */
    public void update() {
        _dataSet.setData(controller().data());
        _adapter.notifyDataSetChanged();
    }
}
