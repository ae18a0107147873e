package com.elmelin.anastasiadate.data.profile;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of /profile/settings/.
 */
// JSON: {"auto-buy": false, "notifications": true}
public class ProfileSettings {
    @SerializedName("auto-buy")
    private boolean _autoBuy;
    @SerializedName("notifications")
    private boolean _notifications;
}
