/*
 * Tells whether a profile is on the logged-in client's blocked list. It fetches the client's whole
 * list through the API and checks whether the given id is in it.
 */
package com.elmelin.anastasiadate.dispatch.userreport;

import com.elmelin.anastasiadate.dispatch.SharedDomains;
import com.elmelin.anastasiadate.DateApplication;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.elmelin.anastasiadate.dispatch.server.AuthManager;
import com.qulix.mdtlib.functional.Receiver;
import com.qulix.mdtlib.operation.Operation;

/**
 * Tells whether the client has blocked a lady.
 */
public class ReportManager {
    private static final ReportManager INSTANCE = new ReportManager();

    public static ReportManager instance() {
        return INSTANCE;
    }

    /** Receives null when the blocked list could not be loaded. */
    public Operation userIsBlocked(final long id, final Receiver<Boolean> receiver) {
        // The client id is read from the current session on each call, so the list checked belongs
        // to whoever is logged in at that moment.
        long clientId = SharedDomains.getDomain(DateApplication.getContext()).getService(AuthManager.class).currentUser().id();
        // Sent in the foreground queue. The receiver gets true or false only for a 200 that
        // carries a list; a 500, for example, gives null.
        return ApiServer.instance().getBlockedProfiles(String.valueOf(clientId),
                (code, ids, errors) -> receiver.receive(code == 200 && ids != null ? ids.contains(id) : null)).inForeGround();
    }
}
