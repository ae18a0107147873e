/*
 * An immutable record of one shown push, set once in the constructor and written out by Gson under
 * its camelCase names.
 */
package com.elmelin.anastasiadate.data.tracking.annals;

import com.google.gson.annotations.SerializedName;

/**
 * JSON body of POST /annals/{ClientId}/push-notification-receive: a push notification that was shown.
 */
public class PushReceivedEventData {
    @SerializedName("notificationId")
    private final String _notificationId;
    @SerializedName("type")
    private final String _type;
    /**
     * Passed in by the caller, not taken from the clock here.
     */
    @SerializedName("timestamp")
    private final long _timestamp;

    public PushReceivedEventData(String notificationId, String type, long timestamp) {
        _notificationId = notificationId;
        _type = type;
        _timestamp = timestamp;
    }
}
