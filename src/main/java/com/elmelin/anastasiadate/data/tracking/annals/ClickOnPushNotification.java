/*
 * An immutable event, set once in the constructor and serialized by Gson under the camelCase names
 * of the annotations.
 */
package com.elmelin.anastasiadate.data.tracking.annals;

import com.google.gson.annotations.SerializedName;

/**
 * JSON body of POST /annals/{ClientId}/push-notification-view: a tap on a push notification.
 */
public class ClickOnPushNotification {
    @SerializedName("notificationId")
    private final String _notificationId;
    @SerializedName("type")
    private final String _type;
    /**
     * Taken as given from the caller; no clock is read here.
     */
    @SerializedName("timestamp")
    private final long _timestamp;

    public ClickOnPushNotification(String notificationId, String type, long timestamp) {
        _notificationId = notificationId;
        _type = type;
        _timestamp = timestamp;
    }
}
