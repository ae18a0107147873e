package com.elmelin.anastasiadate.dispatch.server;

import com.qulix.mdtlib.http.HttpRequestDescription;
import com.qulix.mdtlib.operation.Operation;

import java.lang.reflect.Type;

/**
 * A request whose receiver gets the response headers along with the parsed body.
 */
public class HeaderRequest<T> extends Request {
    private final ApiReceiver<HeaderResult<T>> _receiver;
    private final Type _type;

    public HeaderRequest(HttpRequestDescription description, ApiReceiver<HeaderResult<T>> receiver, Type type) {
        super(description);
        _receiver = receiver;
        _type = type;
    }

    @Override
    public Operation execute() {
        return executeHeaderRequest(_receiver, _type);
    }
}
