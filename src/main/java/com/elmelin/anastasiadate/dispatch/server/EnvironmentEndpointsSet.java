/*
 * Builds the list of API environments once, when constructed, from the application's string
 * resources: production first, then staging. Callers show the list for choosing an environment and
 * fall back to defaultType() when none has been chosen.
 */
package com.elmelin.anastasiadate.dispatch.server;

import android.content.res.Resources;

import com.elmelin.anastasiadate.DateApplication;
import com.elmelin.anastasiadate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The API environments the app may talk to, read from string resources.
 */
public class EnvironmentEndpointsSet {
    private final List<RemoteServer> _servers = new ArrayList<RemoteServer>();

    public EnvironmentEndpointsSet() {
        Resources resources = DateApplication.getContext().getResources();
        // Added first, so production sits at index 0 and becomes the default. The web API URL
        // resource fills both the HTTPS and the plain web API arguments.
        _servers.add(new RemoteServer(resources.getString(R.string.api_production_name),
                resources.getString(R.string.api_production_server_url),
                resources.getString(R.string.api_production_web_api_url),
                resources.getString(R.string.api_production_web_api_url),
                resources.getString(R.string.api_production_public_facade_url),
                resources.getString(R.string.api_production_chat_url)));
        _servers.add(new RemoteServer(resources.getString(R.string.api_staging_name),
                resources.getString(R.string.api_staging_server_url),
                resources.getString(R.string.api_staging_web_api_url),
                resources.getString(R.string.api_staging_web_api_url),
                resources.getString(R.string.api_staging_public_facade_url),
                resources.getString(R.string.api_staging_chat_url)));
    }

    public List<RemoteServer> servers() {
        return _servers;
    }

    /**
     * The list is never empty here, because the constructor always adds two entries, so index 0 is
     * always production.
     */
    public RemoteServer defaultType() {
        return _servers.get(0);
    }
}
