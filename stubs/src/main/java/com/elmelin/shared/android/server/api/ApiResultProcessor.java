// Stands in for the maker's shared library com.elmelin.shared.android (its server API helper), written for this app from its callers.
package com.elmelin.shared.android.server.api;

import com.qulix.mdtlib.api.ApiResponseHandlerInterface;
import com.qulix.mdtlib.functional.Receiver;
import com.qulix.mdtlib.operation.Operation;

import java.io.IOException;

import cz.msebera.android.httpclient.HttpResponse;

/**
 * Hands one response to a caller's handler and then ends the operation. The request's hook gives
 * the status first; a status outside 2xx reaches the handler as an error naming it, instead of
 * the body.
 */
public class ApiResultProcessor implements ApiResponseHandlerInterface, Receiver<HttpResponse> {
    private final ApiResponseHandlerInterface _handler;
    private final Operation _operation;
    private int _statusCode = 200;

    public ApiResultProcessor(ApiResponseHandlerInterface handler, Operation operation) {
        _handler = handler;
        _operation = operation;
    }

    @Override
    public void receive(HttpResponse response) {
        _statusCode = response.getStatusLine().getStatusCode();
    }

    @Override
    public void handleResponse(String response) {
        if (_operation.isEnded())
            return;
        try {
            if (_statusCode >= 200 && _statusCode <= 299)
                _handler.handleResponse(response);
            else
                _handler.handleError(new IOException("HTTP status " + _statusCode + ": " + response));
        } finally {
            _operation.terminate();
        }
    }

    @Override
    public void handleError(Exception error) {
        if (_operation.isEnded())
            return;
        try {
            _handler.handleError(error);
        } finally {
            _operation.terminate();
        }
    }
}
