package com.elmelin.anastasiadate.data.billing;

import com.google.gson.annotations.SerializedName;

/**
 * JSON body of POST /bonuses/{MemberId}: the bonus the client claims.
 */
public class Bonus {
    @SerializedName("type")
    private final String _type;
    @SerializedName("source")
    private final String _source;

    public Bonus(String type, String source) {
        _type = type;
        _source = source;
    }
}
