package com.elmelin.anastasiadate.utils;

import com.elmelin.anastasiadate.functional.features.FeaturedAction;

/**
 * Picks between a featured value and a default one by a feature's validator.
 */
public final class FeaturesUtils {

    private FeaturesUtils() {
    }

    public static Object featured(Object featured, Object fallback, FeaturedAction.Validator validator) {
        return validator.isFeatureAvailable() ? featured : fallback;
    }
}
