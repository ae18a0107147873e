package com.elmelin.anastasiadate.data.notification;

import com.google.gson.annotations.SerializedName;

/**
 * Kind of a chat-channel notification. toString() is the name used in the
 * /channels/chat/{types}/ path and as the sequence-id parameter, e.g. "mail".
 */
public enum NotificationType {
    @SerializedName("mail")
    Mail("mail"),
    @SerializedName("chat")
    Chat("chat");

    private final String _key;

    NotificationType(String key) {
        _key = key;
    }

    @Override
    public String toString() {
        return _key;
    }
}
