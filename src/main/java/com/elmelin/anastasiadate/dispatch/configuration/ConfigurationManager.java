package com.elmelin.anastasiadate.dispatch.configuration;

import android.content.Context;
import android.content.SharedPreferences;

import com.elmelin.anastasiadate.DateApplication;
import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.ApplicationConfiguration;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.dispatch.SharedDomains;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.elmelin.anastasiadate.dispatch.server.EnvironmentEndpointsSet;
import com.elmelin.anastasiadate.dispatch.server.RemoteServer;
import com.qulix.mdtlib.operation.Operation;

/**
 * The app's settings: the chosen API server (kept in the preferences by its name) and the
 * server-side configuration (/config/android-application.json) once it has been loaded.
 */
public class ConfigurationManager {
    private static final String PREFERENCES = "configuration";
    private static final String KEY_SERVER = "server";

    private final SharedPreferences _preferences;
    private ApplicationConfiguration _configuration;

    public ConfigurationManager() {
        _preferences = DateApplication.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static ConfigurationManager instance() {
        return SharedDomains.getDomain(DateApplication.getContext()).getService(ConfigurationManager.class);
    }

    /** The server chosen last, or null when none has been saved. */
    public RemoteServer savedServerType() {
        String name = _preferences.getString(KEY_SERVER, null);
        if (name == null)
            return null;
        for (RemoteServer server : SharedDomains.getDomain(DateApplication.getContext()).getService(EnvironmentEndpointsSet.class).servers()) {
            if (server.name().equals(name))
                return server;
        }
        return null;
    }

    /** Saves the choice only; ApiServer.updateSettings applies it to the requests. */
    public void updateServer(RemoteServer server) {
        _preferences.edit().putString(KEY_SERVER, server.name()).commit();
    }

    /** Whether the join screen offers the server choice (a boolean resource). */
    public boolean apiConfigurationEnabled() {
        return DateApplication.getContext().getResources().getBoolean(R.bool.api_configuration_enabled);
    }

    /** Loads the server-side configuration; the receiver gets the status. */
    public Operation updateConfiguration(final ApiReceiver<ApplicationConfiguration> receiver) {
        return ApiServer.instance().getApplicationConfiguration(new ApiReceiver<ApplicationConfiguration>() {
            @Override
            public void receive(int code, ApplicationConfiguration data, ErrorList errors) {
                if (code == 200 && data != null)
                    _configuration = data;
                if (receiver != null)
                    receiver.receive(code, data, errors);
            }
        }).inBackGround();
    }

    /** The revision of the dictionaries the app holds; 0 before the configuration is loaded. */
    public long contentRevision() {
        return _configuration != null ? _configuration.contentRevision() : 0;
    }

    /** The cam share playlist template ({GirlId}, {AuthToken}); empty before it is loaded. */
    public String videoServerUrl() {
        return _configuration != null && _configuration.videoServerUrl() != null ? _configuration.videoServerUrl() : "";
    }

    public boolean isDirectCallAvailable() {
        return _configuration != null && _configuration.directCall();
    }
}
