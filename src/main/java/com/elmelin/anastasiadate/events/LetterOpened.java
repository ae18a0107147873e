package com.elmelin.anastasiadate.events;

/**
 * Posted on the event bus when the client has read a letter.
 */
public class LetterOpened {
    private final String _userId;

    public LetterOpened(String userId) {
        _userId = userId;
    }

    public String userId() {
        return _userId;
    }
}
