package com.elmelin.anastasiadate.errorhandler;

import com.elmelin.anastasiadate.data.ErrorList;

/**
 * Handles the answer of an API request.
 */
public interface ErrorHandler {

    /** Returns false on success (2xx); true on an error, after handling it. */
    boolean handleError(int code, ErrorList errors);
}
