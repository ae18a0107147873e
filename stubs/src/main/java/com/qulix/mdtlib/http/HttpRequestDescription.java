// Replacement for the outside library com.qulix.mdtlib, written for this app from its callers.
package com.qulix.mdtlib.http;

import com.qulix.mdtlib.pair.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * What to send: method, URL, named parameters, headers and an optional body. HttpStreamResolver
 * puts the parameters in the query string, or, for a POST, PUT or PATCH without a body, in a form
 * body.
 */
public class HttpRequestDescription {

    private final HttpMethod _method;
    private final String _url;
    private final List<Pair<String, String>> _parameters;
    private final List<Pair<String, String>> _headers = new ArrayList<Pair<String, String>>();
    private final HttpBody _body;

    public HttpRequestDescription(HttpMethod method, String url) {
        this(method, url, new ArrayList<Pair<String, String>>(), null);
    }

    public HttpRequestDescription(HttpMethod method, String url, List<Pair<String, String>> parameters, HttpBody body) {
        _method = method;
        _url = url;
        _parameters = new ArrayList<Pair<String, String>>(parameters);
        _body = body;
    }

    public HttpMethod method() {
        return _method;
    }

    public String url() {
        return _url;
    }

    /** Adds a parameter; the same name may be added more than once. */
    public void add(String name, String value) {
        _parameters.add(Pair.create(name, value));
    }

    public void add(String name, long value) {
        add(name, String.valueOf(value));
    }

    public void addHttpHeader(String name, String value) {
        _headers.add(Pair.create(name, value));
    }

    List<Pair<String, String>> parameters() {
        return _parameters;
    }

    List<Pair<String, String>> headers() {
        return _headers;
    }

    HttpBody body() {
        return _body;
    }

    /** Method and URL only: parameter values may hold passwords and are not shown. */
    @Override
    public String toString() {
        return _method + " " + _url;
    }
}
