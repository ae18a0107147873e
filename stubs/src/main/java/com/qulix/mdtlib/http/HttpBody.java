// Replacement for the outside library com.qulix.mdtlib, written for this app from its callers.
package com.qulix.mdtlib.http;

import com.qulix.mdtlib.pair.Pair;

import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.ContentBody;

/**
 * An explicit request body: raw bytes (their Content-Type comes from the request's headers) or
 * multipart/form-data parts, each a name with its content.
 */
public class HttpBody {

    private final byte[] _bytes;
    private final List<Pair<String, ContentBody>> _parts;

    public HttpBody(byte[] bytes) {
        _bytes = bytes;
        _parts = null;
    }

    public HttpBody(List<Pair<String, ContentBody>> parts) {
        _bytes = null;
        _parts = new ArrayList<Pair<String, ContentBody>>(parts);
    }

    /** The entity to send. A multipart entity carries its own Content-Type with the boundary. */
    HttpEntity entity() {
        if (_parts == null)
            return new ByteArrayEntity(_bytes);

        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        for (Pair<String, ContentBody> part : _parts)
            builder.addPart(part.first, part.second);
        return builder.build();
    }
}
