package com.elmelin.anastasiadate.data.search;

import java.io.Serializable;

/**
 * One chosen value of a criterion: the value sent to the server and the text shown for it.
 */
public class Criteria implements Serializable {
    private final String _value;
    private final String _text;

    public Criteria(String value, String text) {
        _value = value;
        _text = text;
    }

    public String value() {
        return _value;
    }

    public String text() {
        return _text;
    }
}
