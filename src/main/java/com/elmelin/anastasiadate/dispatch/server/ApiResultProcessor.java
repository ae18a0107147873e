package com.elmelin.anastasiadate.dispatch.server;

import android.util.Log;

import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.utils.json.JsonParser;
import com.qulix.mdtlib.api.ApiResponseHandlerInterface;
import com.qulix.mdtlib.functional.Receiver;
import com.qulix.mdtlib.operation.Operation;

import java.lang.reflect.Type;

import cz.msebera.android.httpclient.HttpResponse;

/**
 * Turns one response into an ApiReceiver call on the main thread. The request's hook gives it the
 * status first (receive), then ApiResponseReader the body: a 2xx body is parsed as the data type,
 * any other body as an ErrorList. The receiver is called before the operation ends, so a chain
 * (CompositeOperation) can set its next step from the receiver. A failed request or an unreadable
 * 2xx body is reported with code 0.
 * <p>
 * A path whose hook only logs (Request.authorize) never gives the status; the body alone is then
 * read as a success.
 */
public class ApiResultProcessor<T> implements ApiResponseHandlerInterface, Receiver<HttpResponse> {
    static final int NO_RESPONSE = 0;
    private static final String TAG = "ApiResultProcessor";

    private final ApiReceiver<T> _receiver;
    private final Type _type;
    private final Operation _operation;
    private final int _debugId;
    private int _statusCode = 200;

    public ApiResultProcessor(ApiReceiver<T> receiver, Type type, Operation operation, int debugId) {
        _receiver = receiver;
        _type = type;
        _operation = operation;
        _debugId = debugId;
    }

    @Override
    public void receive(HttpResponse response) {
        _statusCode = response.getStatusLine().getStatusCode();
    }

    @Override
    public void handleResponse(String response) {
        if (_operation.isEnded())
            return;
        if (isSuccess(_statusCode)) {
            T data;
            try {
                data = JsonParser.instance().fromJson(response, _type);
            } catch (RuntimeException e) {
                Log.w(TAG, "#" + _debugId + " unreadable body", e);
                deliver(NO_RESPONSE, null, null);
                return;
            }
            deliver(_statusCode, data, null);
        } else {
            deliver(_statusCode, null, errors(response));
        }
    }

    @Override
    public void handleError(Exception error) {
        if (_operation.isEnded())
            return;
        Log.w(TAG, "#" + _debugId + " request failed: " + error);
        deliver(NO_RESPONSE, null, null);
    }

    private void deliver(int code, T data, ErrorList errors) {
        try {
            _receiver.receive(code, data, errors);
        } finally {
            _operation.terminate();
        }
    }

    static boolean isSuccess(int statusCode) {
        return statusCode >= 200 && statusCode <= 299;
    }

    /** The server's error list, or null when the body holds none. */
    static ErrorList errors(String body) {
        try {
            return JsonParser.instance().fromJson(body, ErrorList.class);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
