package com.elmelin.anastasiadate.data.smiley;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An animated chat smiley, addressed on the server by its id.
 */
// JSON: {"id": "kiss", "code": ":kiss:"}
public class ExtendedSmiley implements Serializable {
    @SerializedName("id")
    private String _id;
    @SerializedName("code")
    private String _code;

    public String id() {
        return _id;
    }

    public String code() {
        return _code;
    }
}
