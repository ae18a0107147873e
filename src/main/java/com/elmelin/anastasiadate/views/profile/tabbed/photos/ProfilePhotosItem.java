/*
 * List item that shows one FullPhotoInfo as a gallery preview for a given profile id. A public
 * photo is loaded lazily from an ImageUrlResolver built from a PhotoUrlConstructor (profile id and
 * base name) and the photo's url. A non-public photo shows the paid-photo image with its border
 * hidden. The dummy image, also without a border, is shown when server-side transformation is on
 * and the base name is empty, or when a load ends with no drawable.
 */
package com.elmelin.anastasiadate.views.profile.tabbed.photos;

import android.text.TextUtils;
import android.view.View;

import com.elmelin.anastasiadate.ImageDescriptionResolver;
import com.elmelin.anastasiadate.ImageTransformationOption;
import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.member.FullPhotoInfo;
import com.elmelin.anastasiadate.dispatch.configuration.ConfigurationManager;
import com.elmelin.anastasiadate.utils.ResourcesUtils;
import com.elmelin.anastasiadate.utils.images.ImageUrlResolver;
import com.elmelin.anastasiadate.utils.images.PhotoUrlConstructor;
import com.qulix.mdtlib.images.widget.LazyLoadImageView;
import com.qulix.mdtlib.lists.ListItem;

class ProfilePhotosItem extends ListItem<FullPhotoInfo> {

    /**
     * Package-private; used only to build the photo URL in update.
     */
    long _profileId;
    private final ConfigurationManager _configurationManager;

    public ProfilePhotosItem(long profileId, ConfigurationManager configurationManager) {
        _profileId = profileId;
        _configurationManager = configurationManager;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.view_profile_photos_item;
    }

    @Override
    protected void update() {
        final LazyLoadImageView photoView = (LazyLoadImageView) getView().findViewById(R.id.photo);
        // The placeholder and a visible border are set first, and each branch below then sets its
        // own final state.
        photoView.setDefault(R.drawable.gallery_preview_dummy);
        getView().findViewById(R.id.border).setVisibility(View.VISIBLE);

        if (getData().type().isPublic()) {
            // TextUtils.isEmpty treats null as empty, so with server transformation enabled a
            // missing or empty base name skips the request entirely.
            if (_configurationManager.imageTransformationOnServerEnabled() && TextUtils.isEmpty(getData().baseName())) {
                setDummyFor(photoView);
            } else {
                ImageDescriptionResolver imageRequests = new ImageDescriptionResolver(
                        new ImageUrlResolver(new PhotoUrlConstructor(_profileId, getData().baseName()), getData().url()),
                        new ImageTransformationOption[]{ImageTransformationOption.GalleryPreview});
                // The post-resize transformation comes from the same resolver as the requested
                // description, so both use the GalleryPreview option.
                photoView.setPostresizeTransformDescription(imageRequests.postResizeTransformationDescription());

                photoView.setRequestObserver(new LazyLoadImageView.RequestObserver() {

                    @Override
                    public void requestStarted() {
                    }

                    @Override
                    public void requestEnded() {
                        // The border is shown again after any request ends, and setDummyFor hides
                        // it when nothing loaded.
                        getView().findViewById(R.id.border).setVisibility(View.VISIBLE);
                        if (photoView.getDrawable() == null) {
                            // Image did not load.
                            setDummyFor(photoView);
                        }
                    }
                });
                // The request is set last, after the transform and observer are in place.
                photoView.setRequestedImage(imageRequests.requestedDescription());
            }
        } else {
            // Both the default and the current image are set to the paid image, so it shows now
            // and stays as the fallback.
            photoView.setDefault(ResourcesUtils.getSpecializedResourceID(getContext(), R.drawable.attached_photo_paid));
            photoView.setImageResource(ResourcesUtils.getSpecializedResourceID(getContext(), R.drawable.attached_photo_paid));
            getView().findViewById(R.id.border).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Unlike the placeholder set at the start of update, this uses the specialised resource id and
     * also hides the border.
     */
    private void setDummyFor(LazyLoadImageView photoView) {
        photoView.setDefault(ResourcesUtils.getSpecializedResourceID(getContext(), R.drawable.gallery_preview_dummy));
        photoView.setImageResource(ResourcesUtils.getSpecializedResourceID(getContext(), R.drawable.gallery_preview_dummy));
        getView().findViewById(R.id.border).setVisibility(View.INVISIBLE);
    }
}
