package com.elmelin.anastasiadate.data.auth;

import com.elmelin.anastasiadate.data.client.User;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of /auth/login and /auth/get-auth-info: the client the session belongs to.
 */
// JSON: {"user": {"id": 1001, "first-name": "John", "photo": "", "vip": false}, "token": "..."} (token: login only)
public class AuthResponse {
    @SerializedName("user")
    private User _user;

    @SerializedName("token")
    private String _token;

    /** The token that logs this client in again without the password; given by login only. */
    public String token() {
        return _token;
    }

    public User user() {
        return _user;
    }
}
