package com.elmelin.anastasiadate.functional.features;

/**
 * Runs the featured action when the validator reports its feature available, otherwise the
 * default action; a missing action does nothing.
 */
public class FeaturedAction {

    /** Tells whether a server feature is on. */
    public interface Validator {
        boolean isFeatureAvailable();
    }

    private final Validator _validator;
    private Runnable _featuredAction;
    private Runnable _defaultAction;

    public FeaturedAction(Validator validator) {
        _validator = validator;
    }

    public FeaturedAction withFeaturedAction(Runnable action) {
        _featuredAction = action;
        return this;
    }

    public FeaturedAction withDefaultAction(Runnable action) {
        _defaultAction = action;
        return this;
    }

    public void perform() {
        Runnable action = _validator.isFeatureAvailable() ? _featuredAction : _defaultAction;
        if (action != null)
            action.run();
    }
}
