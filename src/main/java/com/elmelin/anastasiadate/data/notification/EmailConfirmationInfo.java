package com.elmelin.anastasiadate.data.notification;

import java.io.Serializable;

/**
 * What an email confirmation link carries: the client id and the confirmation key.
 */
public class EmailConfirmationInfo implements Serializable {
    private final String _id;
    private final String _key;

    public EmailConfirmationInfo(String id, String key) {
        _id = id;
        _key = key;
    }

    public String id() {
        return _id;
    }

    public String key() {
        return _key;
    }
}
