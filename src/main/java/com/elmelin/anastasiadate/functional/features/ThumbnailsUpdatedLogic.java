package com.elmelin.anastasiadate.functional.features;

import com.elmelin.anastasiadate.dispatch.configuration.ConfigurationManager;

/**
 * Thumbnails come from the image server when it transforms images; otherwise full photos are
 * used, resized on the device.
 */
public class ThumbnailsUpdatedLogic implements FeaturedAction.Validator {

    @Override
    public boolean isFeatureAvailable() {
        return ConfigurationManager.instance().imageTransformationOnServerEnabled();
    }
}
