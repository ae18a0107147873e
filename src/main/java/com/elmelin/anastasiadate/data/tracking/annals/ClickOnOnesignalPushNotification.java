/*
 * An immutable event, filled once by its constructor and only read by Gson, which writes the three
 * fields under their camelCase JSON names.
 */
package com.elmelin.anastasiadate.data.tracking.annals;

import com.google.gson.annotations.SerializedName;

/**
 * JSON body of POST /annals/{ClientId}/pushes/onesignal/clicks: a tap on a OneSignal push notification.
 */
public class ClickOnOnesignalPushNotification {
    @SerializedName("notificationId")
    private final String _notificationId;
    @SerializedName("type")
    private final String _type;
    /**
     * Stored exactly as the caller passes it; nothing here sets its unit.
     */
    @SerializedName("timestamp")
    private final long _timestamp;

    public ClickOnOnesignalPushNotification(String notificationId, String type, long timestamp) {
        _notificationId = notificationId;
        _type = type;
        _timestamp = timestamp;
    }
}
