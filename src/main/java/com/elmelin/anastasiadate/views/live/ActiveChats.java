package com.elmelin.anastasiadate.views.live;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The chats' lines shown in this run of the app, by lady id, until the chat ends: the client's
 * own lines are kept nowhere else, so a chat opened again shows them with hers.
 */
public final class ActiveChats {
    /** One chat's lines as shown, and the sequence id of the lady's last message among them. */
    public static final class Transcript implements Serializable {
        public final ArrayList<String> lines = new ArrayList<String>();
        public long lastSeqId;
    }

    private static final Map<Long, Transcript> _chats = new HashMap<Long, Transcript>();

    private ActiveChats() {
    }

    public static synchronized Transcript of(long ladyId) {
        if (!_chats.containsKey(ladyId))
            _chats.put(ladyId, new Transcript());
        return _chats.get(ladyId);
    }

    public static synchronized void close(long ladyId) {
        _chats.remove(ladyId);
    }
}
