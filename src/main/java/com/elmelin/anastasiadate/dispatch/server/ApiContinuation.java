package com.elmelin.anastasiadate.dispatch.server;

/**
 * An ApiReceiver for steps that may also fail before any request is answered.
 */
public interface ApiContinuation<T> extends ApiReceiver<T> {
    void catchException(Throwable error);
}
