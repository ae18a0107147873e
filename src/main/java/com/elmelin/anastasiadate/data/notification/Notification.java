package com.elmelin.anastasiadate.data.notification;

import com.google.gson.annotations.SerializedName;

/**
 * One event of /channels/chat/{types}/, e.g. an unread letter.
 */
// JSON: {"type": "mail", "seq-id": 12, "member-id": 2001}, a chat one with its text: {"type": "chat", ..., "message": "Hi", "member-name": "Anna"}
public class Notification {
    @SerializedName("type")
    private NotificationType _type;
    @SerializedName("seq-id")
    private long _seqId;
    @SerializedName("member-id")
    private long _memberId;
    @SerializedName("message")
    private String _message;
    @SerializedName("member-name")
    private String _memberName;

    public long seqId() {
        return _seqId;
    }

    public long memberId() {
        return _memberId;
    }

    public String message() {
        return _message;
    }

    public String memberName() {
        return _memberName;
    }
}
