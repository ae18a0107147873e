package com.elmelin.anastasiadate.billing.data;

import com.google.gson.annotations.SerializedName;
import com.qulix.mdtlib.functional.Maybe;

/**
 * What the app puts in a purchase to tell whose it is: the buying user's id.
 */
// JSON: {"userId": "1001"}
public class DeveloperPayload {
    @SerializedName("userId")
    private final String _userId;

    public DeveloperPayload(String userId) {
        _userId = userId;
    }

    public Maybe<String> userId() {
        return _userId != null ? Maybe.value(_userId) : Maybe.<String>nothing();
    }
}
