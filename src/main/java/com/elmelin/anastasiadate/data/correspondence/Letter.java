package com.elmelin.anastasiadate.data.correspondence;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One letter of the mailbox (/mail/inbox/, /mail/{id}).
 */
// JSON: {"id": 7, "type": "letter", "tag": "inbox", "date": 1700000000000, "subject": "Hi", "body": "...", "read": false,
//        "lady": {"id": 2001, "name": "Anna", ...}, "from": {"id": 2001, ...}, "attachments": [...],
//        "data": {"virtual-gift": {"uri": "http://.../gift.png"}}}
public class Letter implements Serializable {
    @SerializedName("id")
    private long _id;
    @SerializedName("type")
    private String _type;
    @SerializedName("tag")
    private String _tag;
    @SerializedName("date")
    private long _date;
    @SerializedName("attachments")
    private List<Attachment> _attachments;
    @SerializedName("data")
    private Data _data;
    @SerializedName("lady")
    private MailSender _lady;
    @SerializedName("from")
    private MailSender _from;
    @SerializedName("subject")
    private String _subject;
    @SerializedName("body")
    private String _body;
    @SerializedName("read")
    private boolean _read;

    public long id() {
        return _id;
    }

    /**
     * "letter" for a plain letter, "system:..." for a system one.
     */
    public String type() {
        return _type;
    }

    /**
     * The folder: "inbox", "outbox" or "trash".
     */
    public String tag() {
        return _tag;
    }

    /**
     * Milliseconds since the epoch.
     */
    public long date() {
        return _date;
    }

    /**
     * Never null.
     */
    public List<Attachment> attachments() {
        return _attachments != null ? _attachments : new ArrayList<Attachment>();
    }

    public Data data() {
        return _data;
    }

    /**
     * The lady the letter is from (inbox) or to (outbox).
     */
    public MailSender lady() {
        return _lady;
    }

    /**
     * The sender; null for a system letter.
     */
    public MailSender from() {
        return _from;
    }

    public String subject() {
        return _subject;
    }

    public String body() {
        return _body;
    }

    public boolean read() {
        return _read;
    }

    /**
     * Letters are the same when their ids are, so a letter reloaded from the server stays checked.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof Letter && ((Letter) other)._id == _id;
    }

    @Override
    public int hashCode() {
        return (int) (_id ^ (_id >>> 32));
    }

    /**
     * Extras of a letter.
     */
    public static class Data implements Serializable {
        @SerializedName("virtual-gift")
        private VirtualGift _virtualGift;

        public VirtualGift virtualGift() {
            return _virtualGift;
        }
    }

    /**
     * A gift picture sent with a letter.
     */
    public static class VirtualGift implements Serializable {
        @SerializedName("uri")
        private String _uri;

        public String uri() {
            return _uri;
        }
    }
}
