package com.elmelin.anastasiadate.utils.tracker;

import com.google.gson.annotations.SerializedName;

/**
 * One direct call event sent to the annals, as JSON.
 */
public class DirectCallEvent {
    @SerializedName("event")
    private final String _event;

    public DirectCallEvent(String event) {
        _event = event;
    }
}
