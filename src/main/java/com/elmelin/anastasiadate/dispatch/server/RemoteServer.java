/*
 * One API environment, kept as an immutable, serializable set of base URLs plus a display name.
 * Identity rests on the name alone: equals, hashCode and toString all use it, so a stored
 * environment matches a listed one by name.
 */
package com.elmelin.anastasiadate.dispatch.server;

import java.io.Serializable;

/**
 * One API environment: its name for the preferences list and the base URLs of its services.
 */
public class RemoteServer implements Serializable {
    /**
     * A fixed version number, so a stored environment still deserializes as long as the fields
     * stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private final String _name;
    private final String _serverUrlHttps;
    private final String _webApiHttps;
    private final String _webApi;
    private final String _publicFacade;
    private final String _chatUrl;

    public RemoteServer(String name, String serverUrlHttps, String webApiHttps, String webApi, String publicFacade, String chatUrl) {
        _name = name;
        _serverUrlHttps = serverUrlHttps;
        _webApiHttps = webApiHttps;
        _webApi = webApi;
        _publicFacade = publicFacade;
        _chatUrl = chatUrl;
    }

    public String name() {
        return _name;
    }

    public String serverUrlHttps() {
        return _serverUrlHttps;
    }

    public String webApiHttps() {
        return _webApiHttps;
    }

    public String webApi() {
        return _webApi;
    }

    public String publicFacade() {
        return _publicFacade;
    }

    public String chatUrl() {
        return _chatUrl;
    }

    /** The base URL of the client's own content (profile photos): the server's. */
    public String clientHost() {
        return _serverUrlHttps;
    }

    @Override
    public boolean equals(Object other) {
        // Two environments with the same name are equal even when their URLs differ. A null name
        // here throws NullPointerException.
        return other instanceof RemoteServer && ((RemoteServer) other)._name.equals(_name);
    }

    @Override
    public int hashCode() {
        return _name.hashCode();
    }

    /**
     * The name is what a list of environments shows for each entry.
     */
    @Override
    public String toString() {
        return _name;
    }
}
