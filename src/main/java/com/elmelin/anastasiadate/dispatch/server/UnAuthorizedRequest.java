/*
 * Keeps a request description with its receiver and body type, and sends it through the plain
 * inherited execute path once. It does none of the re-login and resend after 401 or 403 that
 * AuthorizedRequest performs.
 */
package com.elmelin.anastasiadate.dispatch.server;

import com.qulix.mdtlib.http.HttpRequestDescription;
import com.qulix.mdtlib.operation.Operation;

import java.lang.reflect.Type;

/**
 * A request sent once, as it is, whatever the session.
 */
public class UnAuthorizedRequest<T> extends Request {
    private final ApiReceiver<T> _receiver;
    private final Type _type;

    public UnAuthorizedRequest(HttpRequestDescription description, ApiReceiver<T> receiver, Type type) {
        super(description);
        _receiver = receiver;
        _type = type;
    }

    @Override
    public Operation execute() {
        return execute(_receiver, _type);
    }
}
