package com.elmelin.anastasiadate.views.live;

import com.elmelin.anastasiadate.data.member.MemberProfile;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The chats opened in this run of the app and not ended, in the order they were opened.
 */
public final class ActiveChats {
    private static final Map<Long, MemberProfile> _chats = new LinkedHashMap<Long, MemberProfile>();

    private ActiveChats() {
    }

    public static synchronized void open(MemberProfile lady) {
        _chats.put(lady.id(), lady);
    }

    public static synchronized void close(long ladyId) {
        _chats.remove(ladyId);
    }

    public static synchronized List<MemberProfile> ladies() {
        return new ArrayList<MemberProfile>(_chats.values());
    }
}
