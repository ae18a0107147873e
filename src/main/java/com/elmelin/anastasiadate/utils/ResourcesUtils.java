package com.elmelin.anastasiadate.utils;

import android.content.Context;

import com.elmelin.anastasiadate.dispatch.SharedDomains;
import com.elmelin.anastasiadate.dispatch.configuration.ConfigurationManager;

/**
 * Resource helpers.
 */
public final class ResourcesUtils {

    private ResourcesUtils() {
    }

    /** The resource to use for id; this app has no specialized variants, so it is id itself. */
    public static int getSpecializedResourceID(Context context, int id) {
        return id;
    }

    public static ConfigurationManager getConfigurationManager(Context context) {
        return SharedDomains.getDomain(context).getService(ConfigurationManager.class);
    }
}
