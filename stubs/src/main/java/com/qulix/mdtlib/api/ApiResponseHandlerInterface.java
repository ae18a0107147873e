// Replacement for the outside library com.qulix.mdtlib, written for this app from its callers.
package com.qulix.mdtlib.api;

/**
 * Gets the outcome of one read by ApiResponseReader, on the main thread: either the whole
 * response body as text, or the error that stopped the request or the read. The status and
 * headers reach the caller earlier, through the hook given to HttpStreamResolver.
 */
public interface ApiResponseHandlerInterface {

    void handleResponse(String response);

    void handleError(Exception error);
}
