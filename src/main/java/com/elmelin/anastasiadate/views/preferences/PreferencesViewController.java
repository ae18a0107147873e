package com.elmelin.anastasiadate.views.preferences;

import com.elmelin.anastasiadate.dispatch.SharedDomains;
import com.elmelin.anastasiadate.dispatch.configuration.ConfigurationManager;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.elmelin.anastasiadate.dispatch.server.EnvironmentEndpointsSet;
import com.elmelin.anastasiadate.dispatch.server.RemoteServer;
import com.elmelin.anastasiadate.widget.ADBasicViewController;

import java.util.List;

/**
 * API preferences: lists the servers the app may talk to. The chosen one is saved through
 * ConfigurationManager and used by the next request.
 */
public class PreferencesViewController extends ADBasicViewController<PreferencesView> {

    @Override
    protected PreferencesView spawnView() {
        return new PreferencesView(this, servers(), ApiServer.instance().currentSettings());
    }

    List<RemoteServer> servers() {
        return SharedDomains.getDomain(activity()).getService(EnvironmentEndpointsSet.class).servers();
    }

    /** Saves the chosen server and points the API client at it. */
    public void onServerChosen(RemoteServer server) {
        SharedDomains.getDomain(activity()).getService(ConfigurationManager.class).updateServer(server);
        ApiServer.instance().updateSettings(server);
    }
}
