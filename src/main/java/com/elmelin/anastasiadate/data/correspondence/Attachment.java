package com.elmelin.anastasiadate.data.correspondence;

import com.elmelin.anastasiadate.dispatch.server.RemoteServer;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A photo attached to a letter; a paid one has no URL until it is bought.
 */
// JSON: {"id": 5, "free": true, "url": "/mail/7/attachment/5.jpg"}
public class Attachment implements Serializable {
    @SerializedName("id")
    private long _id;
    @SerializedName("free")
    private boolean _free;
    @SerializedName("url")
    private String _url;

    public long id() {
        return _id;
    }

    public boolean free() {
        return _free;
    }

    /** Null for a paid photo not bought yet; a server-relative URL ("/...") is made absolute on server. */
    public String url(RemoteServer server) {
        return _url != null && _url.startsWith("/") ? server.serverUrlHttps() + _url : _url;
    }

    /** Takes the fuller data of the same attachment from the server. */
    public void update(Attachment data) {
        _free = data._free;
        _url = data._url;
    }
}
