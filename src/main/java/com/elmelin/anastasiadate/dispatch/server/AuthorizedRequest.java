package com.elmelin.anastasiadate.dispatch.server;

import com.qulix.mdtlib.http.HttpRequestDescription;
import com.qulix.mdtlib.operation.Operation;

import java.lang.reflect.Type;

/**
 * A request that needs the session: on 401 or 403 it logs in again with the saved token and is
 * sent once more (Request.executeAuthorized).
 */
public class AuthorizedRequest<T> extends Request {
    private final ApiReceiver<T> _receiver;
    private final Type _type;

    public AuthorizedRequest(HttpRequestDescription description, ApiReceiver<T> receiver, Type type) {
        super(description);
        _receiver = receiver;
        _type = type;
    }

    @Override
    public Operation execute() {
        return executeAuthorized(_receiver, _type);
    }
}
