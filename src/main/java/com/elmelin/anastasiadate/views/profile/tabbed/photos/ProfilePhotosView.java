/*
 * Fills two three-column grids from the controller's photo lists. updateProfilePhotos builds each
 * cell through ProfilePhotosItem; updateChatPhotos inflates lazily loaded images under a named
 * title that is hidden when there are no chat photos. The two update methods are independent, so
 * each can run when its own list changes. Click handlers report only the index within their own
 * list, so the controller maps that index back to the right list.
 */
package com.elmelin.anastasiadate.views.profile.tabbed.photos;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.member.FullPhotoInfo;
import com.elmelin.anastasiadate.utils.ResourcesUtils;
import com.elmelin.anastasiadate.widget.GridControl;
import com.qulix.mdtlib.images.widget.LazyLoadImageView;
import com.qulix.mdtlib.utils.ViewClickHandler;
import com.qulix.mdtlib.views.BasicView;

import java.util.List;

/**
 * The lady's profile photos in a grid, then the photos she sent the client in chat. A tap on a
 * photo tells the controller its position in its own list.
 */
public class ProfilePhotosView extends BasicView<ProfilePhotosViewControllerInterface> {
    private static final int COLUMNS = 3;

    protected ProfilePhotosView(ProfilePhotosViewControllerInterface controller) {
        super(controller, R.layout.view_profile_photos);
    }

    public void updateProfilePhotos() {
        GridControl grid = new GridControl(controller().activity(), view(), COLUMNS, R.id.profile_photos);
        List<FullPhotoInfo> photos = controller().profilePhotosInfo();
        for (int i = 0; i < photos.size(); i++) {
            // Each profile item gets the lady's id and the configuration manager, then builds its
            // view, then receives its photo data.
            ProfilePhotosItem item = new ProfilePhotosItem(controller().profileId(), ResourcesUtils.getConfigurationManager(controller().activity()));
            View itemView = item.createView(controller().activity(), (ViewGroup) view());
            item.setData(photos.get(i));
            // A final copy is taken on each pass and captured by the click handler, so the third
            // photo reports 2 rather than the loop's last value.
            final int position = i;
            new ViewClickHandler(controller(), itemView) {
                @Override
                public void handleClick() {
                    controller().onProfilePhotoSelected(position);
                }
            };
            grid.addItem(itemView);
        }
    }

    public void updateChatPhotos() {
        GridControl grid = new GridControl(controller().activity(), view(), COLUMNS, R.id.chat_photos);
        List<FullPhotoInfo> photos = controller().chatPhotosInfo();
        TextView title = (TextView) view().findViewById(R.id.chat_photos_title);
        // Replaces the __name__ placeholder with the lady's name; String.valueOf turns a null name
        // into the text "null" rather than throwing.
        title.setText(controller().activity().getString(R.string.profile_chat_photos).replace("__name__", String.valueOf(controller().name())));
        title.setVisibility(photos.isEmpty() ? View.GONE : View.VISIBLE);
        for (int i = 0; i < photos.size(); i++) {
            // Inflated against the root so it gets layout params, but not attached; the grid adds
            // it.
            View itemView = LayoutInflater.from(controller().activity()).inflate(R.layout.view_profile_photos_item, (ViewGroup) view(), false);
            LazyLoadImageView photo = (LazyLoadImageView) itemView.findViewById(R.id.photo);
            photo.setDefault(R.drawable.gallery_preview_dummy);
            // The controller supplies the image source for each base name, and the dummy image
            // shows until the photo loads.
            photo.setRequestedImage(controller().chatDescription(photos.get(i).baseName()));
            final int position = i;
            new ViewClickHandler(controller(), itemView) {
                @Override
                public void handleClick() {
                    controller().onChatPhotoSelected(position);
                }
            };
            grid.addItem(itemView);
        }
    }
}
