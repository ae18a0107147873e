/*
 * Both constructors pass their arguments to HttpRequestDescription unchanged and then add the same
 * two headers, so every request built through this class carries them whichever constructor is
 * used.
 */
package com.elmelin.anastasiadate.dispatch.server;

import com.qulix.mdtlib.http.HttpBody;
import com.qulix.mdtlib.http.HttpMethod;
import com.qulix.mdtlib.http.HttpRequestDescription;
import com.qulix.mdtlib.pair.Pair;

import java.util.List;

/**
 * A request description that carries the app's User-Agent and asks for JSON.
 */
public class AnastasiaDateHttpRequestDescription extends HttpRequestDescription {

    public AnastasiaDateHttpRequestDescription(HttpMethod method, String url) {
        super(method, url);
        addAppHeaders();
    }

    public AnastasiaDateHttpRequestDescription(HttpMethod method, String url, List<Pair<String, String>> parameters, HttpBody body) {
        super(method, url, parameters, body);
        addAppHeaders();
    }

    private void addAppHeaders() {
        // The agent text is taken from ApiServer each time a description is built.
        addHttpHeader("User-Agent", ApiServer.userAgent());
        addHttpHeader("Accept", "application/json");
    }
}
