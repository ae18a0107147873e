package com.elmelin.anastasiadate.data.tracking.annals;

import com.google.gson.annotations.SerializedName;

/**
 * JSON body of POST /annals/{ClientId}/deep_link: a deep link the app was opened with.
 */
public class DeepLinkJson {
    @SerializedName("url")
    private final String _url;
    @SerializedName("timestamp")
    private final long _timestamp;

    public DeepLinkJson(String url, long timestamp) {
        _url = url;
        _timestamp = timestamp;
    }
}
