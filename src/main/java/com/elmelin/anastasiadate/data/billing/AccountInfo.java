package com.elmelin.anastasiadate.data.billing;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of /accounting/account-info.
 */
// JSON: {"credits": 120, "subscription": false}
public class AccountInfo {
    @SerializedName("credits")
    private int _credits;
    @SerializedName("subscription")
    private boolean _subscription;
}
