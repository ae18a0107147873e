package com.elmelin.anastasiadate.data.dto;

import com.google.gson.annotations.SerializedName;

/**
 * JSON body of PATCH /identity: the client's new email.
 */
public class ChangeEmailRequest {
    @SerializedName("clientId")
    private final long _clientId;
    @SerializedName("email")
    private final String _email;

    public ChangeEmailRequest(long clientId, String email) {
        _clientId = clientId;
        _email = email;
    }
}
