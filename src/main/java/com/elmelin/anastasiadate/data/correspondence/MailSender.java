package com.elmelin.anastasiadate.data.correspondence;

import com.elmelin.anastasiadate.data.member.Person;
import com.elmelin.anastasiadate.dispatch.server.RemoteServer;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A side of a letter as the mailbox gives it: the lady's card of the letter, or its sender.
 */
// JSON: {"id": 2001, "name": "Anna", "age": 28, "location": "Kyiv", "public-id": 2001, "thumb-name": "anna1",
//        "photo-base-name": "anna1", "photo-uri": "http://.../anna1.jpg", "thumbnail-uri": "/content/thumbs/anna1.jpg"}
public class MailSender implements Person, Serializable {
    @SerializedName("id")
    private long _id;
    @SerializedName("name")
    private String _name;
    @SerializedName("age")
    private int _age;
    @SerializedName("location")
    private String _location;
    @SerializedName("public-id")
    private long _publicId;
    @SerializedName("thumb-name")
    private String _thumbName;
    @SerializedName("photo-base-name")
    private String _photoBaseName;
    @SerializedName("photo-uri")
    private String _photoUri;
    @SerializedName("thumbnail-uri")
    private String _thumbnailUri;

    @Override
    public long id() {
        return _id;
    }

    @Override
    public String name() {
        return _name;
    }

    public int age() {
        return _age;
    }

    public String location() {
        return _location;
    }

    public long publicId() {
        return _publicId;
    }

    public String thumbName() {
        return _thumbName;
    }

    public String photoBaseName() {
        return _photoBaseName;
    }

    public String photoUri() {
        return _photoUri;
    }

    /** A server-relative URI ("/...") is made absolute on server. */
    public String thumbnailUri(RemoteServer server) {
        return _thumbnailUri != null && _thumbnailUri.startsWith("/") ? server.serverUrlHttps() + _thumbnailUri : _thumbnailUri;
    }
}
