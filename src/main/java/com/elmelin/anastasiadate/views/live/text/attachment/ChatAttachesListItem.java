/*
 * Binds one attached photo to a list row: its image loads lazily from the photo's URL through a
 * cached description, a default drawable shows until then, and the row's remove button calls the
 * controller's onRemovePhoto with that photo.
 */
package com.elmelin.anastasiadate.views.live.text.attachment;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.chat.AttachedPhoto;
import com.qulix.mdtlib.images.description.ImageCachedFromUrl;
import com.qulix.mdtlib.images.description.ImageFromUrl;
import com.qulix.mdtlib.images.widget.LazyLoadImageView;
import com.qulix.mdtlib.lists.ListItem;
import com.qulix.mdtlib.utils.ViewClickHandler;

/**
 * One attached photo in the strip, with its remove button.
 */
public class ChatAttachesListItem extends ListItem<AttachedPhoto> {
    private final ChatAttachesViewControllerInterface _controller;

    public ChatAttachesListItem(ChatAttachesViewControllerInterface controller) {
        _controller = controller;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_chat_attach;
    }

    @Override
    protected void update() {
        LazyLoadImageView photo = (LazyLoadImageView) getView().findViewById(R.id.attach_photo);
        // The placeholder is set before the request so it shows while the image is loading.
        photo.setDefault(R.drawable.photo_default);
        photo.setRequestedImage(new ImageCachedFromUrl(new ImageFromUrl(getData().url())));
        // Held in a final local so the click handler made in this update removes the photo bound
        // in this update.
        final AttachedPhoto data = getData();
        new ViewClickHandler(_controller, getView().findViewById(R.id.attach_remove)) {
            @Override
            public void handleClick() {
                _controller.onRemovePhoto(data);
            }
        };
    }
}
