package com.elmelin.anastasiadate.data.profile;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of /profile/account: the client's account data.
 */
// JSON: {"email": "john@example.com", "email-confirmed": true, "city": "Boston"}
public class ClientProfileAccount {
    @SerializedName("email")
    private String _email;
    @SerializedName("email-confirmed")
    private boolean _emailConfirmed;
    @SerializedName("city")
    private String _city;

    String city() {
        return _city;
    }
}
