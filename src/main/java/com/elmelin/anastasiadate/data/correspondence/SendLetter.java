package com.elmelin.anastasiadate.data.correspondence;

import java.io.Serializable;

/**
 * A letter that could not be sent for lack of credits, kept to be sent again after a purchase.
 */
public class SendLetter implements Serializable {
    private final long _ladyId;
    private final long _replyTo;
    private final String _body;

    public SendLetter(long ladyId, long replyTo, String body) {
        _ladyId = ladyId;
        _replyTo = replyTo;
        _body = body;
    }

    public long ladyId() {
        return _ladyId;
    }

    /** The letter answered, -1 for a new one. */
    public long replyTo() {
        return _replyTo;
    }

    public String body() {
        return _body;
    }
}
