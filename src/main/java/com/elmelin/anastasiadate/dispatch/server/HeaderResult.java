package com.elmelin.anastasiadate.dispatch.server;

import java.util.Map;

/**
 * A parsed body with the headers of the response that carried it (names in lower case).
 */
public class HeaderResult<T> {
    private final T _data;
    private final Map<String, String> _headers;

    public HeaderResult(T data, Map<String, String> headers) {
        _data = data;
        _headers = headers;
    }

    public T data() {
        return _data;
    }

    /** The header's value, or null when the response had none. */
    public String header(String name) {
        return _headers.get(name.toLowerCase());
    }
}
