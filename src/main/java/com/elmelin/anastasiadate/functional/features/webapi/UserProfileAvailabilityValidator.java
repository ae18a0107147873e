package com.elmelin.anastasiadate.functional.features.webapi;

import android.content.Context;
import android.content.SharedPreferences;

import com.elmelin.anastasiadate.DateApplication;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.data.features.Feature;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.elmelin.anastasiadate.functional.features.FeaturedAction;
import com.qulix.mdtlib.operation.Operation;

/**
 * Tells whether the server's "user-profile" feature is on for the client. The last answer of the
 * server is kept in the preferences; until the server has answered, the feature is off.
 */
public class UserProfileAvailabilityValidator implements FeaturedAction.Validator {
    private static final String PREFERENCES = "features";

    @Override
    public boolean isFeatureAvailable() {
        return preferences().getBoolean(Feature.Type.UserProfile.key(), false);
    }

    /**
     * Asks the server again and keeps its answer, then runs onAnswered; a failed request leaves
     * the kept answer.
     */
    public Operation update(final Runnable onAnswered) {
        return ApiServer.instance().getFeature(Feature.Type.UserProfile, new ApiReceiver<Feature>() {
            @Override
            public void receive(int code, Feature feature, ErrorList errors) {
                if (code == 200 && feature != null) {
                    preferences().edit().putBoolean(Feature.Type.UserProfile.key(), feature.enabled()).apply();
                    onAnswered.run();
                }
            }
        }).inBackGround();
    }

    private static SharedPreferences preferences() {
        return DateApplication.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
