/*
 * Runs the signed-in client's profile screen. It handles an editable display name, a horizontal
 * slider of profile photos, a one-column grid of profile parameters and a dialog for upload
 * progress. The controller supplies the activity, the parameters, the user name and the current
 * slider index, and it receives clicks, removals and name changes. The slider is rebuilt from
 * ClientProfileManager's photo list, with a dummy upload slot added while there are fewer than
 * four photos. A name edit is committed when the name field loses focus, and touches on the top
 * frame or the parameters area pull focus away from it. Only the selected slider index is saved
 * and restored as state.
 */
package com.elmelin.anastasiadate.views.client.profile;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.elmelin.anastasiadate.ImageTransformationOption;
import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.client.ProfileParameter;
import com.elmelin.anastasiadate.data.profile.ClientProfileManager;
import com.elmelin.anastasiadate.dispatch.SavePhotoWithIndicator;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.elmelin.anastasiadate.dispatch.server.AuthManager;
import com.elmelin.anastasiadate.utils.KeyboardUtils;
import com.elmelin.anastasiadate.utils.ResourcesUtils;
import com.elmelin.anastasiadate.utils.images.ClientPhotoUrlConstructor;
import com.elmelin.anastasiadate.views.client.profile.items.ParameterItem;
import com.elmelin.anastasiadate.widget.CustomKeyTextEdit;
import com.elmelin.anastasiadate.widget.GridControl;
import com.elmelin.anastasiadate.widget.PhotoHolder;
import com.elmelin.anastasiadate.widget.UploadingProgressDialog;
import com.elmelin.anastasiadate.widget.picker.CameraImageHolder;
import com.elmelin.anastasiadate.widget.picker.CaptureController;
import com.elmelin.anastasiadate.widget.picker.PhotoSourcePicker;
import com.elmelin.anastasiadate.widget.properties.Item;
import com.elmelin.anastasiadate.widget.slider.OnItemClickListener;
import com.elmelin.anastasiadate.widget.slider.SliderWithIndicatorView;
import com.qulix.mdtlib.images.description.Description;
import com.qulix.mdtlib.images.description.ImageFromUrl;
import com.qulix.mdtlib.utils.ScreenUtils;
import com.qulix.mdtlib.views.BasicView;
import com.qulix.mdtlib.views.RestoreStateClosure;
import com.qulix.mdtlib.views.interfaces.StatefulView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ClientProfileView extends BasicView<ClientProfileViewControllerInterface> implements SavePhotoWithIndicator.ProgressIndicator, StatefulView<RestoreStateClosure<ClientProfileView>> {

    private final EditText _clientNameEdit;
    /**
     * Backs the slider: a slider click position is used as an index into this list, so the list is
     * cleared and refilled in step with each setViews call.
     */
    private final List<PhotoHolder> _photoHolders = new ArrayList<>();
    private final SliderWithIndicatorView<PhotoHolder> _viewSlider;
    /**
     * Stays null until showUploadingProgress first runs, so hiding or updating progress before
     * then does nothing.
     */
    private UploadingProgressDialog _progressDialog;

    protected ClientProfileView(ClientProfileViewControllerInterface controller) {
        super(controller, ResourcesUtils.getSpecializedResourceID(controller.activity(), R.layout.view_client_profile));
        _clientNameEdit = configuredClientNameEdit();
        _viewSlider = initializedPhotoSlider();
        configureParametersHolder();
        configureTopFrame();
        // Until update() runs, the slider holds one dummy at position 0, which by
        // createPhotoSliderItem's rule shows no invitation text.
        _photoHolders.add(createPhotoSliderItem(null, _photoHolders.size()));
        _viewSlider.setViews(_photoHolders);
    }

    /**
     * Making the holder focusable in touch mode and requesting focus on touch takes focus off the
     * name field, which fires its focus listener and commits the name; returning false lets the
     * touch still reach the child views.
     */
    private void configureParametersHolder() {
        final View parametersHolder = view().findViewById(R.id.parameters_holder);
        parametersHolder.setFocusable(true);
        parametersHolder.setFocusableInTouchMode(true);
        parametersHolder.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                parametersHolder.requestFocus();
                return false;
            }
        });
    }

    /**
     * Does the same focus stealing as configureParametersHolder, for the top frame, so tapping
     * there also ends name editing.
     */
    private void configureTopFrame() {
        final View topFrame = view().findViewById(R.id.top_frame);
        topFrame.setFocusable(true);
        topFrame.setFocusableInTouchMode(true);
        topFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                topFrame.requestFocus();
                return false;
            }
        });
    }

    public void setClientTitle(String userName) {
        _clientNameEdit.setText(userName);
    }

    private SliderWithIndicatorView<PhotoHolder> initializedPhotoSlider() {
        SliderWithIndicatorView<PhotoHolder> photoSlider = (SliderWithIndicatorView<PhotoHolder>) view().findViewById(R.id.view_slider);
        photoSlider.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClickListener(int position) {
                // While the name is being edited, the first tap on the slider only ends editing
                // (and commits through the focus listener) and opens no picker.
                if (_clientNameEdit.isFocused()) {
                    _clientNameEdit.clearFocus();
                    return;
                }

                PhotoHolder holder = null;
                // Positions outside the current holder list leave holder null, so such clicks are
                // ignored.
                if (position >= 0 && position < _photoHolders.size()) {
                    holder = _photoHolders.get(position);
                }
                if (holder != null) {
                    // The dummy slot asks the controller to add a photo, while a real photo goes
                    // to the photo click handler.
                    if (holder.isDummyState()) {
                        controller().onDummyClicked();
                    } else {
                        controller().onPhotoClicked();
                    }
                }

            }
        });
        return photoSlider;
    }

    public void showImageChooser(CaptureController captureController, CameraImageHolder currentPhoto) {
        Activity activity = controller().activity();
        PhotoSourcePicker picker = new PhotoSourcePicker(activity, captureController, currentPhoto);
        picker.show();
    }

    /**
     * Works like showImageChooser, but this picker also offers removal, which is forwarded to the
     * controller.
     */
    public void showRemovableImageChooser(CaptureController captureController, CameraImageHolder currentPhoto) {
        Activity activity = controller().activity();
        PhotoSourcePicker picker = new PhotoSourcePicker(activity, captureController, currentPhoto, new PhotoSourcePicker.OnRemovePhotoListener() {
            @Override
            public void onRemovePhoto() {
                controller().onRemovePhoto();
            }
        });
        picker.show();
    }

    /**
     * Builds a new one-column grid from the controller's parameters and then refreshes the slider.
     */
    public void update() {
        GridControl gridControl = new GridControl(controller().activity(), view(), 1, R.id.parameters);
        gridControl.setVerticalDividerDrawable(R.drawable.search_criteria_divider);
        Item lastItem = null;
        for (ProfileParameter parameter : controller().parameters()) {
            ParameterItem parameterItem = parameter.createView(controller().activity());
            // The first item becomes Top. Each later item becomes Bottom and turns the previous
            // later item into Middle. For A, B, C: A is Top; B is Bottom with no earlier later
            // item to demote; then C makes B Middle and C is Bottom.
            if (0 == gridControl.count()) {
                parameterItem.setType(Item.Type.Top);
            } else {
                if (null != lastItem) {
                    lastItem.setType(Item.Type.Middle);
                }
                parameterItem.setType(Item.Type.Bottom);
                lastItem = parameterItem;
            }
            gridControl.addItem(parameterItem.getView());
        }
        updateSliderContent();
    }

    @Override
    public void showUploadingProgress(final UploadingProgressDialog.OnCancelListener onCancelListener) {
        // A new dialog is made on every call. On cancel, the controller's pending upload is reset
        // first, and only then is the caller's listener notified.
        _progressDialog = new UploadingProgressDialog(controller().activity());
        _progressDialog.setOnCancelListener(new UploadingProgressDialog.OnCancelListener() {
            @Override
            public void onCancel() {
                controller().resetNeedUpload();
                onCancelListener.onCancel();
            }
        });
        // The range is 0 to 100, so updateUploadingProgress expects percentages.
        _progressDialog.setMax(100);
        _progressDialog.setProgress(0);
        _progressDialog.show();
    }


    @Override
    public void hideUploadingProgress() {
        if (_progressDialog != null) {
            _progressDialog.dismiss();
        }
    }

    @Override
    public void updateUploadingProgress(int progress) {
        if (_progressDialog != null) {
            _progressDialog.setProgress(progress);
        }
    }

    public void updateSliderContent() {
        _photoHolders.clear();
        // add the already uploaded photos
        for (String item : ClientProfileManager.instance().photos()) {
            // Empty entries are skipped and do not take a slot or an index.
            if (!TextUtils.isEmpty(item)) {
                final String path = item;
                // Entries that contain a dot are used as the host plus the entry, as is.
                Description photoDescription = new ImageFromUrl(ApiServer.instance().currentSettings().clientHost() + item);
                // An entry with no dot is turned into a Gallery-sized description keyed by the
                // current user id. With no slash, as in "abc", the default constructor is used;
                // with a slash, as in "abc/def", postfix() is overridden to return the whole
                // entry.
                if (!path.contains(".")) {
                    long clientId = AuthManager.instance().currentUser().id();
                    if (!path.contains("/")) {
                        photoDescription = new ClientPhotoUrlConstructor(clientId, item).descriptionWithOption(Arrays.asList(ImageTransformationOption.Gallery));
                    } else {
                        photoDescription = new ClientPhotoUrlConstructor(clientId, item) {
                            @Override
                            protected String postfix() {
                                return path;
                            }
                        }.descriptionWithOption(Arrays.asList(ImageTransformationOption.Gallery));
                    }
                }
                _photoHolders.add(createPhotoSliderItem(photoDescription, _photoHolders.size()));
            }
        }
        // add a dummy slot for uploading a new photo
        if (_photoHolders.size() < 4) {
            _viewSlider.setNeedShowIndicators(_photoHolders.size() != 0);
            _photoHolders.add(createPhotoSliderItem(null, _photoHolders.size()));
        } else {
            _viewSlider.setNeedShowIndicators(true);
        }
        _viewSlider.setViews(_photoHolders);
        // The controller's index is applied at the next global layout, after the new views are
        // laid out. The listener then removes itself, so it fires once for each refresh.
        _viewSlider.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                _viewSlider.setSelection(controller().currentIndex());
                try {
                    _viewSlider.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } catch (NoSuchMethodError e) {
                    // fall back to the other removal method if the deprecated one is missing
                    _viewSlider.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    private EditText configuredClientNameEdit() {
        // The layout element is cast to CustomKeyTextEdit, so the name field must be that widget.
        final EditText clientNameEdit = (CustomKeyTextEdit) view().findViewById(R.id.client_name);
        clientNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    onClientNameEditLostFocus();
                } else {
                    // On gaining focus, the pen icon is hidden and the cursor moves to the end of
                    // the text.
                    view().findViewById(R.id.icon_pen).setVisibility(View.GONE);
                    clientNameEdit.setSelection(clientNameEdit.length());
                }
            }
        });
        clientNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the text only shows a hint toast and keeps the cursor visible; the
                // stored name is put back later, when focus is lost.
                if (TextUtils.isEmpty(s)) {
                    Toast.makeText(controller().activity(), R.string.client_profile_enter_name, Toast.LENGTH_SHORT).show();
                    _clientNameEdit.setCursorVisible(true);
                }
            }
        });
        return clientNameEdit;
    }

    /**
     * position is used only to decide whether a dummy shows invitation text.
     */
    private PhotoHolder createPhotoSliderItem(Description photoDescription, long position) {
        Context context = controller().activity();
        PhotoHolder holder = new PhotoHolder(controller().activity());
        // Width is the display width minus the padding dimension on both sides. For example, a
        // 1080 px display with 24 px padding gives 1032 px. Height comes from a fixed dimension.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ScreenUtils.displayWidth(context) - (int) context.getResources().getDimension(R.dimen.client_profile_photos_padding) * 2, (int) context.getResources().getDimension(R.dimen.client_photo_holder_height));
        holder.setLayoutParams(params);
        holder.setReviewColor(controller().activity().getResources().getColor(android.R.color.white));
        holder.setIcon(R.drawable.icon_camera_light);
        holder.setPhotoBackgroundColor(Color.TRANSPARENT);
        holder.setDummyBackground(R.drawable.client_profile_dummy_background);
        // A dummy at position 0 gets no invitation text, so only a dummy after at least one photo
        // shows it.
        if (photoDescription != null) {
            holder.setPhoto(photoDescription);
        } else if (position != 0) {
            holder.setDummyText(context.getString(R.string.client_upload_photo_invitation));
        }
        return holder;
    }


    /**
     * Shows the pen icon again and hides the keyboard. An empty name is reverted to the manager's
     * stored first name. Otherwise the controller is told only when the text differs from its
     * current user name, so an unchanged name sends no update.
     */
    private void onClientNameEditLostFocus() {
        view().findViewById(R.id.icon_pen).setVisibility(View.VISIBLE);
        KeyboardUtils.hideKeyboard(_clientNameEdit);
        String s = _clientNameEdit.getText().toString();
        if (TextUtils.isEmpty(s)) {
            _clientNameEdit.setText(ClientProfileManager.instance().firstName());
        } else if (!controller().userName().equals(s)) {
            controller().updateFirstName(s);
        }
    }

    public int selectedSliderIndex() {
        return _viewSlider.selectedIndex();
    }

    /**
     * location[1] is the view's y position on screen, not within the scroll content, and that
     * value is used directly as the vertical scroll offset.
     */
    public void scrollToItem(View viewToScroll) {
        View scroll = view().findViewById(R.id.scroll);
        int[] location = new int[2];
        viewToScroll.getLocationOnScreen(location);
        scroll.scrollTo(scroll.getLeft(), location[1]);
    }

    /**
     * The parameters holder was made focusable in touch mode in the constructor, so moving focus
     * there makes the name field lose focus and commit.
     */
    public void clearFocus() {
        view().findViewById(R.id.parameters_holder).requestFocus();
    }

    /**
     * Captures the slider index at dump time. The closure sets that index on whichever view it is
     * recalled on, through the private field.
     */
    private static RestoreStateClosure<ClientProfileView> dumpState(ClientProfileView view) {
        final int selectedSliderIndex = view.selectedSliderIndex();
        return new RestoreStateClosure<ClientProfileView>() {
            @Override
            public void recall(ClientProfileView clientProfileView) {
                clientProfileView._viewSlider.setSelection(selectedSliderIndex);
            }
        };
    }

    @Override
    public void recallState(RestoreStateClosure<ClientProfileView> state) {
        state.recall(this);
    }

    @Override
    public RestoreStateClosure<ClientProfileView> dumpState() {
        return dumpState(this);
    }
}
