package com.elmelin.anastasiadate.data.dto;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of GET /push-subscriptions/{ClientId}: which push notifications the client gets.
 */
// JSON: {"chat": true, "online": false}
public class PushNotificationSubscriptions {
    @SerializedName("chat")
    private boolean _chat;
    @SerializedName("online")
    private boolean _online;

    public boolean chat() {
        return _chat;
    }

    public boolean online() {
        return _online;
    }
}
