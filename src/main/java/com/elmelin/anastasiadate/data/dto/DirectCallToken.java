package com.elmelin.anastasiadate.data.dto;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of /tokens/directcall/{ClientId}/{GirlId}: the token that lets a call through.
 */
// JSON: {"token": "abc"}
public class DirectCallToken {
    @SerializedName("token")
    private String _token;

    public String token() {
        return _token;
    }
}
