package com.elmelin.anastasiadate.data.correspondence;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One letter of the mailbox (/mail/inbox/, /mail/{id}).
 */
// JSON: {"id": 7, "type": "letter", "tag": "inbox", "date": 1700000000000, "attachments": [...],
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
