/*
 * Holds the configuration answer as Gson fills it: each field is bound by @SerializedName to its
 * hyphenated JSON key, and each accessor returns the field unchanged. A key missing from the
 * answer leaves the Java default of 0, false or null.
 */
package com.elmelin.anastasiadate.data;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of /config/android-application.json: server-side switches of the app.
 */
// JSON: {"content-revision": 3, "video-server-url": "http://.../{GirlId}/{AuthToken}.m3u8", "direct-call": true,
//        "photo-sharing": true, "chat-discount": false, "chat-photo-price": 5, "image-transformation": false, "customer-support-email": "support@example.com",
//        "default-auto-buy-amount": 20}
public class ApplicationConfiguration {
    @SerializedName("content-revision")
    private long _contentRevision;
    /**
     * Per the sample, a template with {GirlId} and {AuthToken} placeholders; it is returned with
     * the placeholders unreplaced.
     */
    @SerializedName("video-server-url")
    private String _videoServerUrl;
    @SerializedName("direct-call")
    private boolean _directCall;
    @SerializedName("photo-sharing")
    private boolean _photoSharing;
    @SerializedName("chat-discount")
    private boolean _chatDiscount;
    /**
     * An int, so a fractional price in the JSON makes Gson's parsing fail.
     */
    @SerializedName("chat-photo-price")
    private int _chatPhotoPrice;
    @SerializedName("image-transformation")
    private boolean _imageTransformation;
    @SerializedName("customer-support-email")
    private String _customerSupportEmail;
    /**
     * A missing key gives 0, not the 20 shown in the sample.
     */
    @SerializedName("default-auto-buy-amount")
    private int _defaultAutoBuyAmount;

    public long contentRevision() {
        return _contentRevision;
    }

    public String videoServerUrl() {
        return _videoServerUrl;
    }

    public boolean directCall() {
        return _directCall;
    }

    public boolean photoSharing() {
        return _photoSharing;
    }

    public boolean chatDiscount() {
        return _chatDiscount;
    }

    public int chatPhotoPrice() {
        return _chatPhotoPrice;
    }

    public boolean imageTransformation() {
        return _imageTransformation;
    }

    /**
     * Null when the answer lacks the key.
     */
    public String customerSupportEmail() {
        return _customerSupportEmail;
    }

    public int defaultAutoBuyAmount() {
        return _defaultAutoBuyAmount;
    }
}
