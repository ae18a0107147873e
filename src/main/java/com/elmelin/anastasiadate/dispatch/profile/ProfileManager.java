package com.elmelin.anastasiadate.dispatch.profile;

import com.elmelin.anastasiadate.data.member.MemberProfile;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.qulix.mdtlib.operation.Operation;

/**
 * Loads ladies' profiles.
 */
public class ProfileManager {
    private static final ProfileManager INSTANCE = new ProfileManager();

    public static ProfileManager instance() {
        return INSTANCE;
    }

    /** Loads the lady's profile; the receiver gets the answer on the main thread. */
    public Operation getProfileInForeground(long id, ApiReceiver<MemberProfile> receiver) {
        return ApiServer.instance().getLadyProfile(id, receiver).inForeGround();
    }
}
