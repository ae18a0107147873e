package com.elmelin.anastasiadate.views.live.text.attachment;

import com.elmelin.anastasiadate.data.chat.AttachedPhoto;
import com.qulix.mdtlib.views.interfaces.ViewController;

import java.util.List;

public interface ChatAttachesViewControllerInterface extends ViewController {
    List<AttachedPhoto> data();

    void onRemovePhoto(AttachedPhoto photo);

    /** Off while a finger drags the strip, so the screen under it does not swipe. */
    void setParentSwipeEnabled(boolean enabled);
}
