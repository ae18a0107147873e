/*
 * Keeps the list of photos attached between one sender and one recipient in step with the server.
 * Activation, each successful upload and each successful removal call load(), which fetches the
 * base names and rebuilds the list with their URLs; the view reads that list through data() and is
 * shown only when it is non-empty. New photos come from the chooser through onActivityResult,
 * either a gallery content URI or a fixed camera file in the cache directory, and go to upload().
 * Failed uploads, removals and unreadable picks are reported to the parent chat controller; failed
 * loads leave the list as it was.
 */
package com.elmelin.anastasiadate.views.live.text.attachment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.elmelin.anastasiadate.data.EmptyResponse;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.data.chat.AttachedPhoto;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.elmelin.anastasiadate.views.live.text.ChatViewController;
import com.elmelin.anastasiadate.widget.ADBasicViewController;
import com.elmelin.anastasiadate.widget.picker.BasicCaptureController;
import com.elmelin.anastasiadate.widget.picker.CameraImageHolder;
import com.qulix.mdtlib.api.ApiResponseHandlerInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The photos the client attached to a chat: picked from the gallery or the camera, uploaded to
 * the server, listed from it and removed there.
 */
public class ChatAttachesViewController extends ADBasicViewController<ChatAttachesView> implements ChatAttachesViewControllerInterface {
    private final ChatViewController<?> _parent;
    private final String _senderId;
    private final String _recipientId;
    /**
     * Replaced as a whole by load(), not changed in place; starts empty so data() has a list
     * before the first load.
     */
    private List<AttachedPhoto> _photos = new ArrayList<AttachedPhoto>();

    public ChatAttachesViewController(ChatViewController<?> parent, long senderId, long recipientId) {
        _parent = parent;
        // Stored as strings because every server call and the file URL take them that way.
        _senderId = String.valueOf(senderId);
        _recipientId = String.valueOf(recipientId);
    }

    @Override
    protected ChatAttachesView spawnView() {
        return new ChatAttachesView(this);
    }

    @Override
    public void onActivate() {
        super.onActivate();
        load();
    }

    @Override
    public List<AttachedPhoto> data() {
        return _photos;
    }

    @Override
    public void setParentSwipeEnabled(boolean enabled) {
        _parent.setParentSwipeEnabled(enabled);
    }

    public void showImageChooser() {
        view().showImageChooser(new BasicCaptureController(activity()), new CameraImageHolder() {
            @Override
            public File fileToSave() {
                // The same cache file the camera writes and onActivityResult reads, so each
                // capture overwrites the one before.
                return cameraFile(activity());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick does nothing.
        if (resultCode != Activity.RESULT_OK)
            return;
        try {
            // A gallery result without a data URI matches neither branch and is ignored, as is any
            // other request code.
            if (requestCode == BasicCaptureController.GALLERY_REQUEST && data != null && data.getData() != null)
                upload(activity().getContentResolver().openInputStream(data.getData()));
            else if (requestCode == BasicCaptureController.CAMERA_REQUEST)
                upload(new FileInputStream(cameraFile(activity())));
        } catch (IOException e) {
            // Covers a missing camera file or a content URI that cannot be opened, since
            // FileNotFoundException is an IOException.
            _parent.onAttachError();
        }
    }

    @Override
    public void onRemovePhoto(AttachedPhoto photo) {
        // The server call takes a list of base names, so one photo goes as a singleton list; 200
        // reloads the list, any other code reports the error, and the call ends if the screen
        // deactivates first.
        terminateOnDeactivate(ApiServer.instance().removeChatPhoto(Collections.singletonList(photo.baseName()), _senderId, _recipientId,
                new ApiReceiver<EmptyResponse>() {
                    @Override
                    public void receive(int code, EmptyResponse data, ErrorList errors) {
                        if (code == 200)
                            load();
                        else
                            _parent.onAttachError();
                    }
                }).inForeGround());
    }

    /**
     * The upload answers through the response handler, off the main thread; the list is then asked
     * again. It starts from onActivityResult, before the screen is active again, so it is not ended
     * with the screen.
     */
    private void upload(InputStream photo) {
        // The response handler answers off the main thread, so both outcomes are posted to the
        // main looper before load() or the parent touch the views.
        final Handler main = new Handler(Looper.getMainLooper());
        ApiServer.instance().uploadChatAttach(photo, "image/jpeg", _senderId, _recipientId, null,
                new ApiResponseHandlerInterface() {
                    @Override
                    public void handleResponse(String response) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                load();
                            }
                        });
                    }

                    @Override
                    public void handleError(Exception error) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                _parent.onAttachError();
                            }
                        });
                    }
                }).inForeGround();
    }

    private void load() {
        terminateOnDeactivate(ApiServer.instance().getPhotosBaseNames(_senderId, _recipientId, new ApiReceiver<List<String>>() {
            @Override
            public void receive(int code, List<String> names, ErrorList errors) {
                // A non-200 code or a null list keeps the previous photos and visibility.
                if (code != 200 || names == null)
                    return;
                // For example, sender 12, recipient 34 and name "a.jpg" give the HTTPS web API
                // base followed by /files/12/34/a.jpg.
                String url = ApiServer.instance().currentSettings().webApiHttps() + "/files/" + _senderId + "/" + _recipientId + "/";
                List<AttachedPhoto> photos = new ArrayList<AttachedPhoto>();
                for (String name : names)
                    photos.add(new AttachedPhoto(name, url + name));
                // Swapped in before update() so the view reads the new list.
                _photos = photos;
                view().update();
                // The strip is hidden when the server lists no photos.
                view().setVisible(!photos.isEmpty());
            }
        }).inForeGround());
    }

    private static File cameraFile(Activity activity) {
        return new File(activity.getCacheDir(), "chat_attach.jpg");
    }
}
