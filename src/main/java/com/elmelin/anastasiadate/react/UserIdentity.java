package com.elmelin.anastasiadate.react;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the web API's /identity: who the session belongs to.
 */
// JSON: {"id": 1001, "email": "john@example.com"}
public class UserIdentity {
    @SerializedName("id")
    private long _id;
    @SerializedName("email")
    private String _email;

    public long id() {
        return _id;
    }

    public String email() {
        return _email;
    }
}
