package com.elmelin.anastasiadate.functional.features;

import com.elmelin.anastasiadate.dispatch.configuration.ConfigurationManager;

/**
 * Cam share is offered when the server configuration gives a video server to watch it on.
 */
public class CamShareAvailabilityValidator implements FeaturedAction.Validator {

    @Override
    public boolean isFeatureAvailable() {
        return !ConfigurationManager.instance().videoServerUrl().isEmpty();
    }
}
