package com.elmelin.anastasiadate.data.tracking.annals;

import com.google.gson.annotations.SerializedName;

/**
 * JSON body of POST /annals/{ClientId}/device-notifications-disable: notifications switched off on the device.
 */
public class PushDisabledEventData {
    @SerializedName("deviceId")
    private final String _deviceId;
    @SerializedName("timestamp")
    private final long _timestamp;

    public PushDisabledEventData(String deviceId, long timestamp) {
        _deviceId = deviceId;
        _timestamp = timestamp;
    }
}
