/*
 * Adds video to the shared chat controller: on each activation it makes sure a VideoView exists
 * for the current activity, points it at the lady's cam share playlist URL and starts it, and it
 * pauses the video on deactivation. The chat and smileys views, the smileys panel state and the
 * error dialog are all passed on to CamShareView.
 */
package com.elmelin.anastasiadate.views.live.camshare;

import android.net.Uri;
import android.view.View;
import android.widget.VideoView;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.member.MemberProfile;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.elmelin.anastasiadate.views.live.text.ChatViewController;

/**
 * Cam share with a lady: her video from the playlist the video server gives for her, with the
 * live chat below it.
 */
public class CamShareViewController extends ChatViewController<CamShareView> implements CamShareViewControllerInterface {
    /**
     * Transient, so it is not kept when the controller is serialized; a null here after a restore
     * is handled in onActivate.
     */
    private transient VideoView _video;

    public CamShareViewController(MemberProfile profile) {
        super(profile);
    }

    @Override
    protected CamShareView spawnView() {
        return new CamShareView(this);
    }

    @Override
    public void onActivate() {
        super.onActivate();
        // A video view built for an earlier activity is replaced. The URI is set only when the
        // view is made, so activating again within the same activity resumes the existing video.
        if (_video == null || _video.getContext() != activity()) {
            _video = new VideoView(activity());
            _video.setVideoURI(Uri.parse(ApiServer.instance().getPlaylistUrlForCamShare(String.valueOf(_profile.id()))));
            view().setVideoView(_video);
        }
        _video.start();
        view().updateView();
    }

    @Override
    public void onDeactivate() {
        // The null check covers a deactivation that comes before any activation has made a video.
        if (_video != null)
            _video.pause();
        super.onDeactivate();
    }

    @Override
    protected void setChatViews(View chat, View smileys) {
        view().setChatView(chat);
        view().setSmileysView(smileys);
    }

    @Override
    protected void showConnectionErrorDialog() {
        view().showConnectionErrorDialog();
    }

    @Override
    protected void showSmileysPanel(boolean show) {
        view().showSmileys(show);
    }

    @Override
    public void onBackAction() {
        // Back finishes the whole activity rather than stepping back inside it.
        activity().finish();
    }

    /** Swipes on the screen are off while the attached photos strip is dragged. */
    @Override
    public void setParentSwipeEnabled(boolean enabled) {
        // The gesture overlay is enabled or disabled to match, which turns screen swipes on or
        // off.
        view().view().findViewById(R.id.frame_gesture_overlay).setEnabled(enabled);
    }
}
