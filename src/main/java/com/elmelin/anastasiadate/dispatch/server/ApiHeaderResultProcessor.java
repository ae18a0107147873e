/*
 * The request hook calls receive first, which records the status and every header. The body then
 * arrives through handleResponse, or a failure through handleError. Each of these makes at most
 * one receiver call and then terminates the operation, and both do nothing once the operation has
 * ended.
 */
package com.elmelin.anastasiadate.dispatch.server;

import com.elmelin.anastasiadate.utils.json.JsonParser;
import com.qulix.mdtlib.api.ApiResponseHandlerInterface;
import com.qulix.mdtlib.functional.Receiver;
import com.qulix.mdtlib.operation.Operation;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpResponse;

/**
 * As ApiResultProcessor, but a success also carries the response headers (HeaderResult).
 */
public class ApiHeaderResultProcessor<T> implements ApiResponseHandlerInterface, Receiver<HttpResponse> {
    private final ApiReceiver<HeaderResult<T>> _receiver;
    private final Type _type;
    private final Operation _operation;
    private final int _debugId;
    /**
     * Starts at 200, so a body that arrives without the hook having run is read as a success with
     * no headers.
     */
    private int _statusCode = 200;
    private final Map<String, String> _headers = new HashMap<String, String>();

    public ApiHeaderResultProcessor(ApiReceiver<HeaderResult<T>> receiver, Type type, Operation operation, int debugId) {
        _receiver = receiver;
        _type = type;
        _operation = operation;
        _debugId = debugId;
    }

    @Override
    public void receive(HttpResponse response) {
        _statusCode = response.getStatusLine().getStatusCode();
        for (Header header : response.getAllHeaders())
            _headers.put(header.getName().toLowerCase(), header.getValue());
    }

    @Override
    public void handleResponse(String response) {
        if (_operation.isEnded())
            return;
        try {
            if (ApiResultProcessor.isSuccess(_statusCode)) {
                T data;
                try {
                    data = JsonParser.instance().fromJson(response, _type);
                } catch (RuntimeException e) {
                    // An unparsable 2xx body is reported like a failed request: code 0, no data
                    // and no errors.
                    _receiver.receive(ApiResultProcessor.NO_RESPONSE, null, null);
                    return;
                }
                _receiver.receive(_statusCode, new HeaderResult<T>(data, _headers), null);
            } else {
                _receiver.receive(_statusCode, null, ApiResultProcessor.errors(response));
            }
        } finally {
            // Placed in finally, so the operation ends even when the receiver throws.
            _operation.terminate();
        }
    }

    @Override
    public void handleError(Exception error) {
        if (_operation.isEnded())
            return;
        try {
            // A transport failure has no status and no body, so it is reported with code 0.
            _receiver.receive(ApiResultProcessor.NO_RESPONSE, null, null);
        } finally {
            _operation.terminate();
        }
    }

    @Override
    public String toString() {
        return "ApiHeaderResultProcessor #" + _debugId;
    }
}
