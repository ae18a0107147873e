package com.elmelin.anastasiadate.data.billing;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of /accounting/account-info.
 */
// JSON: {"credits": 120, "subscription": false, "subscription-renew-failed": false}
public class AccountInfo {
    @SerializedName("credits")
    private int _credits;
    @SerializedName("subscription")
    private boolean _subscription;
    @SerializedName("subscription-renew-failed")
    private boolean _subscriptionRenewFailed;

    /** The client's subscription could not be renewed (its payment failed). */
    public boolean subscriptionRenewFailed() {
        return _subscriptionRenewFailed;
    }
}
