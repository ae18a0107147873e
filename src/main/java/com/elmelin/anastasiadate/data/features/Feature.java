package com.elmelin.anastasiadate.data.features;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of /features/{alias}: whether a feature is switched on for the client.
 */
// JSON: {"alias": "user-profile", "enabled": true}
public class Feature {
    @SerializedName("alias")
    private String _alias;
    @SerializedName("enabled")
    private boolean _enabled;

    public boolean enabled() {
        return _enabled;
    }

    /**
     * The features the app asks about; key() is the alias in the URL.
     */
    public enum Type {
        UserProfile("user-profile"),
        CamShare("cam-share"),
        PushV2("push-v2"),
        PushV3("push-v3");

        private final String _key;

        Type(String key) {
            _key = key;
        }

        public String key() {
            return _key;
        }
    }
}
