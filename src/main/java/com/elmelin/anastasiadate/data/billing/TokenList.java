/*
 * The class declares no getters; Gson fills the revision number and the token list straight into
 * the private fields.
 */
package com.elmelin.anastasiadate.data.billing;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of /config/dictionaries/tokens.
 */
// JSON: {"revision": 3, "tokens": ["..."]}
public class TokenList {
    @SerializedName("revision")
    private long _revision;
    @SerializedName("tokens")
    private List<String> _tokens;
}
