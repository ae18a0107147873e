package com.elmelin.anastasiadate.widget.buttons;

/**
 * The ways a client starts a conversation with a lady.
 */
public interface StartConversationListener {
    void onLiveChat();

    void onFreeChat();

    void onEmailMe();

    void onCamShare();

    void onSendPresent();

    void onDirectCall();
}
