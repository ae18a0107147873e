package com.elmelin.anastasiadate.data.member;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A member as lists and lady cards show her: id, name, age, place, photo, online state and the star.
 * MemberProfile adds the full profile.
 */
// JSON: {"id": 2001, "public-id": 2001, "name": "Anna", "age": 28, "location": "Kyiv, Ukraine", "availability": 1,
//        "thumb-name": "anna1", "photo-uri": "http://.../anna1.jpg", "starred": false}
public class Member implements Person, Serializable {
    @SerializedName("id")
    private long _id;
    @SerializedName("public-id")
    private long _publicId;
    @SerializedName("name")
    private String _name;
    @SerializedName("age")
    private int _age;
    @SerializedName("location")
    private String _location;
    @SerializedName("availability")
    private int _availability;
    @SerializedName("thumb-name")
    private String _thumbName;
    @SerializedName("photo-uri")
    private String _photoUri;
    @SerializedName("starred")
    private boolean _starred;

    public long id() {
        return _id;
    }

    public long publicId() {
        return _publicId;
    }

    public String name() {
        return _name;
    }

    public int age() {
        return _age;
    }

    public String location() {
        return _location;
    }

    /** 1 when the member is online. */
    public int availability() {
        return _availability;
    }

    /** Base name of the main photo, for server-side thumbnails. */
    public String thumbName() {
        return _thumbName;
    }

    /** Full URL of the main photo. */
    public String photoUri() {
        return _photoUri;
    }

    /** Whether the client has starred the member. */
    public boolean starred() {
        return _starred;
    }
}
