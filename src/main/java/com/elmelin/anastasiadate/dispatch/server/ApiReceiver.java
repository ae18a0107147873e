package com.elmelin.anastasiadate.dispatch.server;

import com.elmelin.anastasiadate.data.ErrorList;

/**
 * Gets the outcome of one API request on the main thread: the HTTP status (200 is success), the
 * parsed body on success and the server's errors otherwise.
 */
public interface ApiReceiver<T> {
    void receive(int code, T data, ErrorList errors);
}
