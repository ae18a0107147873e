package com.elmelin.anastasiadate.data.chat;

import java.io.Serializable;

/**
 * A photo the client attached to a chat, by the base name the server gave it.
 */
public class AttachedPhoto implements Serializable {
    private final String _baseName;
    private final String _url;

    public AttachedPhoto(String baseName, String url) {
        _baseName = baseName;
        _url = url;
    }

    public String baseName() {
        return _baseName;
    }

    public String url() {
        return _url;
    }
}
