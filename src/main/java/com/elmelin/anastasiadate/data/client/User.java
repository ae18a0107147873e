package com.elmelin.anastasiadate.data.client;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The logged-in client, as the login answer describes him.
 */
// JSON: {"id": 1001, "first-name": "John", "photo": "http://.../photo.jpg", "vip": false}
public class User implements Serializable {
    @SerializedName("id")
    private long _id;
    @SerializedName("first-name")
    private String _name;
    @SerializedName("photo")
    private String _photo;
    @SerializedName("vip")
    private boolean _vip;

    public long id() {
        return _id;
    }

    public String name() {
        return _name;
    }

    /**
     * URL of the profile photo; null or empty when he has none.
     */
    public String photo() {
        return _photo;
    }

    public boolean isVip() {
        return _vip;
    }
}
