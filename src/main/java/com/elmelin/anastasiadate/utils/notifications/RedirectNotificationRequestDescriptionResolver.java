package com.elmelin.anastasiadate.utils.notifications;

import android.net.Uri;

import com.elmelin.anastasiadate.dispatch.server.AnastasiaDateHttpRequestDescription;
import com.qulix.mdtlib.http.HttpMethod;
import com.qulix.mdtlib.http.HttpRequestDescription;

/**
 * Turns a notification's login URI into the request that logs in through it: a GET on the URI's
 * server and path, with its query parameters (the auth-key among them) as parameters.
 */
public class RedirectNotificationRequestDescriptionResolver {
    private final Uri _specification;

    public RedirectNotificationRequestDescriptionResolver(Uri specification) {
        _specification = specification;
    }

    public HttpRequestDescription description() {
        String base = _specification.buildUpon().clearQuery().fragment(null).build().toString();
        HttpRequestDescription description = new AnastasiaDateHttpRequestDescription(HttpMethod.GET, base);
        for (String name : _specification.getQueryParameterNames()) {
            for (String value : _specification.getQueryParameters(name))
                description.add(name, value);
        }
        return description;
    }
}
