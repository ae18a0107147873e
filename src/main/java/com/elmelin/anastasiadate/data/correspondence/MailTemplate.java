package com.elmelin.anastasiadate.data.correspondence;

import java.io.Serializable;

/**
 * Subject and body of one kind of system letter, read from mobile-system-emails.xml.
 */
public class MailTemplate implements Serializable {
    private final String _type;
    private final String _subject;
    private final String _body;

    public MailTemplate(String type, String subject, String body) {
        _type = type;
        _subject = subject;
        _body = body;
    }

    /**
     * The letter type it is for, e.g. "system:lady-birthday".
     */
    public String type() {
        return _type;
    }

    public String subject() {
        return _subject;
    }

    public String body() {
        return _body;
    }
}
