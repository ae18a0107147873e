package com.elmelin.anastasiadate.data.tracking.winemback;

import com.google.gson.annotations.SerializedName;

/**
 * JSON body of the Winemback /messages/click and /messages/open tracking: which marketing message
 * was opened or tapped.
 */
public class WinembackTrackingData {
    @SerializedName("messageId")
    private final long _messageId;
    @SerializedName("deviceId")
    private final String _deviceId;

    public WinembackTrackingData(long messageId, String deviceId) {
        _messageId = messageId;
        _deviceId = deviceId;
    }

    public long getMessageId() {
        return _messageId;
    }
}
