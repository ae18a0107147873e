package com.elmelin.anastasiadate.data.smiley;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A chat smiley: the text code it replaces and its image file name on the server.
 */
// JSON: {"code": ":)", "image": "smile.png"}
public class BasicSmiley implements Serializable {
    @SerializedName("code")
    private String _code;
    @SerializedName("image")
    private String _image;

    public String code() {
        return _code;
    }

    public String image() {
        return _image;
    }
}
