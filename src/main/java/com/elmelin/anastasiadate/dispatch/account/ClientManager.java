package com.elmelin.anastasiadate.dispatch.account;

import com.elmelin.anastasiadate.data.client.User;
import com.elmelin.anastasiadate.dispatch.server.AuthManager;

/**
 * What the app knows of the logged-in client's account.
 */
public class ClientManager {

    /** A paying client: the server marks him VIP. */
    public boolean isCustomer() {
        User user = AuthManager.instance().currentUser();
        return user != null && user.isVip();
    }
}
