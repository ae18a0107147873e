/*
 * Controller for the photos tab. It gives its view the parent profile's own photos and its chat
 * photos, and opens a full-screen slider when one is tapped. While active it refreshes profile
 * photos on profile updates and chat photos on combined photo updates. On activation it also fills
 * whatever data is already present and gives the parent a transformation options provider that
 * asks for gallery previews. Both selection callbacks use one position space in which the profile
 * photos come first and the chat photos follow.
 */
package com.elmelin.anastasiadate.views.profile.tabbed.photos;

import com.elmelin.anastasiadate.ImageTransformationOption;
import com.elmelin.anastasiadate.activities.AnastasiaDateActivity;
import com.elmelin.anastasiadate.activities.AnastasiaDateRotatableActivity;
import com.elmelin.anastasiadate.data.Widget;
import com.elmelin.anastasiadate.data.member.FullPhotoInfo;
import com.elmelin.anastasiadate.dispatch.LadyInfoHandler;
import com.elmelin.anastasiadate.events.WidgetDisplayed;
import com.elmelin.anastasiadate.utils.ControllerLifecycleLogger;
import com.elmelin.anastasiadate.views.profile.ProfileViewControllerInterface;
import com.elmelin.anastasiadate.views.profile.tabbed.photos.slider.PhotosSliderViewController;
import com.elmelin.anastasiadate.widget.ADBasicViewController;
import com.qulix.mdtlib.images.description.Description;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.List;

public class ProfilePhotosViewController extends ADBasicViewController<ProfilePhotosView> implements ProfilePhotosViewControllerInterface {

    private ProfileViewControllerInterface _parent;

    public ProfilePhotosViewController(ProfileViewControllerInterface parent) {
        _parent = parent;
        ControllerLifecycleLogger.logCreating(ControllerLifecycleLogger.getClassInfo(this));
    }

    protected ProfilePhotosView spawnView() {
        return new ProfilePhotosView(this);
    }

    @Override
    public long profileId() {
        // Assumes a loaded profile; a null profile would throw here.
        return _parent.profile().publicId();
    }

    @Override
    public String name() {
        return _parent.profile().name();
    }

    @Override
    public void onActivate() {
        super.onActivate();

        ControllerLifecycleLogger.logActivating(ControllerLifecycleLogger.getClassInfo(this));

        keepSubscribedWhileActive(_parent.onProfileUpdated(), new Runnable() {
            @Override
            public void run() {
                view().updateProfilePhotos();
            }
        });

        keepSubscribedWhileActive(_parent.onCombinedPhotosDataUpdated(), new Runnable() {
            @Override
            public void run() {
                view().updateChatPhotos();
            }
        });

        // Fills the view at once when the data arrived before activation, because the
        // subscriptions above only react to later updates.
        if (_parent.profile() != null) {
            view().updateProfilePhotos();
        }

        // chatPhotosInfo must be non-null here, since size() is called on it.
        if (_parent.chatPhotosInfo().size() > 0) {
            view().updateChatPhotos();
        }

        // The provider always returns a one-element list holding GalleryPreview, matching the
        // preview option the photo items request.
        _parent.setOptionsProvider(new LadyInfoHandler.TransformationOptionsProvider() {
            @Override
            public List<ImageTransformationOption> options() {
                return Arrays.asList(ImageTransformationOption.GalleryPreview);
            }
        });
    }

    @Override
    public List<FullPhotoInfo> profilePhotosInfo() {
        return _parent.profilePhotosInfo();
    }

    @Override
    public void onDeactivate() {
        ControllerLifecycleLogger.logDeactivating(ControllerLifecycleLogger.getClassInfo(this));

        super.onDeactivate();
    }

    @Override
    public List<FullPhotoInfo> chatPhotosInfo() {
        return _parent.chatPhotosInfo();
    }

    @Override
    public Description chatDescription(String photoBaseName) {
        // Looks up the chat photo's description by its base name in the parent's chat
        // descriptions.
        return _parent.chatPhotoDescriptions().get(photoBaseName);
    }

    private void onPhotoSelected(int position) {
        // Opens the slider with the profile, both photo lists and the combined position, then
        // posts a WidgetDisplayed event for the lady photo widget.
        AnastasiaDateActivity.startWithControllerForResult(AnastasiaDateRotatableActivity.class,
                new PhotosSliderViewController(position, _parent.profile(), _parent.profilePhotosInfo(), _parent.chatPhotosInfo()),
                14, activity());

        EventBus.getDefault().post(new WidgetDisplayed(Widget.LadyPhoto));
    }

    @Override
    public void onProfilePhotoSelected(int position) {
        onPhotoSelected(position);
    }

    @Override
    public void onChatPhotoSelected(int position) {
        // Chat positions are shifted past the profile photos: with 5 profile photos, chat position
        // 2 opens combined position 7.
        onPhotoSelected(profilePhotosInfo().size() + position);
    }
}
