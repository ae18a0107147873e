package com.elmelin.anastasiadate.data.member;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One photo of a lady: a profile photo (public, private or paid) or a photo she sent in chat.
 */
// JSON: {"id": "p1", "base-name": "anna1", "url": "http://.../anna1.jpg", "type": "public"}
public class FullPhotoInfo implements Serializable {

    public enum Type {
        @SerializedName("public")
        Public,
        @SerializedName("private")
        Private,
        @SerializedName("paid")
        Paid,
        @SerializedName("payment-process")
        PaymentProcess,
        @SerializedName("chat")
        Chat;

        public boolean isPublic() {
            return this == Public;
        }

        public boolean isPrivate() {
            return this == Private;
        }

        public boolean isPaid() {
            return this == Paid;
        }

        public boolean isPaymentProcess() {
            return this == PaymentProcess;
        }
    }

    @SerializedName("id")
    private String _id;
    @SerializedName("base-name")
    private String _baseName;
    @SerializedName("url")
    private String _url;
    @SerializedName("type")
    private Type _type;

    /** A photo the lady sent in chat, known by its base name. */
    public static FullPhotoInfo chatPhoto(String baseName) {
        FullPhotoInfo photo = new FullPhotoInfo();
        photo._id = baseName;
        photo._baseName = baseName;
        photo._type = Type.Chat;
        return photo;
    }

    public String id() {
        return _id;
    }

    public String baseName() {
        return _baseName;
    }

    public String url() {
        return _url;
    }

    public Type type() {
        return _type;
    }
}
