/*
 * Drives the live text chat screen for one member profile, on top of the shared chat controller,
 * forwarding its view hooks (chat and smiley views, the connection-error dialog, the smiley panel)
 * to LiveChatView. Each activation refreshes the price line from the configuration's discount flag
 * and the first-chat flag, then refreshes the lady's info. The options menu is built at click
 * time, so a change in photo-sharing availability takes effect on the next click.
 */
package com.elmelin.anastasiadate.views.live.text;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.member.MemberProfile;
import com.elmelin.anastasiadate.dispatch.configuration.ConfigurationManager;
import com.elmelin.anastasiadate.utils.NavigationUtils;

/**
 * A live text chat with a lady: her card, the price, the chat and its options (attach a photo,
 * end the chat). A first chat is the free one.
 */
public class LiveChatViewController extends ChatViewController<LiveChatView> implements LiveChatViewControllerInterface {
    /**
     * Fixed at construction and passed to the price description on every activation.
     */
    private final boolean _firstChat;

    public LiveChatViewController(MemberProfile profile, boolean firstChat) {
        super(profile);
        _firstChat = firstChat;
    }

    @Override
    protected LiveChatView spawnView() {
        return new LiveChatView(this);
    }

    @Override
    public void onActivate() {
        // The base activation runs first; the price line and lady info are set on the view after
        // it.
        super.onActivate();
        view().configurePriceDescription(ConfigurationManager.instance().isChatDiscounted(), _firstChat);
        view().updateLadyInfo();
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
    public int chatPhotoPrice() {
        return ConfigurationManager.instance().chatPhotoPrice();
    }

    @Override
    public void onLadyCardClick() {
        NavigationUtils.goToProfile(activity(), _profile);
    }

    /** Attaching a photo is offered only where the server allows photo sharing. */
    @Override
    public void onOptionsClick() {
        // Read once and captured as final, so the click handler maps indexes against the same list
        // the dialog was built from.
        final boolean photos = ConfigurationManager.instance().isPhotoSharingAvailable();
        String[] options = photos
                ? new String[]{activity().getString(R.string.chat_option_attach_photo), activity().getString(R.string.chat_option_end_chat)}
                : new String[]{activity().getString(R.string.chat_option_end_chat)};
        new AlertDialog.Builder(activity())
                .setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With photos the items are [attach, end], so index 0 attaches and index 1
                        // ends; without photos the only item, index 0, ends the chat.
                        if (photos && which == 0)
                            attachPhoto();
                        else
                            onEndChatClick();
                    }
                })
                .show();
    }
}
