package com.elmelin.anastasiadate.data.billing;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A purchase ticket; only its id is sent back to buy it.
 */
// JSON: {"id": "t-1"}
public class Ticket implements Serializable {
    @SerializedName("id")
    private String _id;

    public String id() {
        return _id;
    }
}
