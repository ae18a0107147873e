// Replacement for the outside library com.qulix.mdtlib, written for this app from its callers.
package com.qulix.mdtlib.api;

import com.qulix.mdtlib.concurrency.CTHandler;
import com.qulix.mdtlib.concurrency.ThreadPool;
import com.qulix.mdtlib.concurrency.Worker;
import com.qulix.mdtlib.functional.Cancellable;
import com.qulix.mdtlib.http.HttpStreamResolver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Sends a resolved request and reads its whole body on a background thread as soon as it is
 * constructed, then hands the text (or the error) to the handler on the main thread. After
 * cancel() the handler is not called, and a request still running is aborted.
 */
public class ApiResponseReader implements Cancellable {

    private static final Worker _worker = ThreadPool.newWithBackgroundPriority(4, "Api response reader");

    private final HttpStreamResolver.ResolvedStream _stream;
    private final ApiResponseHandlerInterface _handler;
    private volatile boolean _cancelled;

    public ApiResponseReader(HttpStreamResolver.ResolvedStream stream, ApiResponseHandlerInterface handler) {
        _stream = stream;
        _handler = handler;
        _worker.post(new Runnable() {
            @Override
            public void run() {
                read();
            }
        });
    }

    @Override
    public void cancel() {
        _cancelled = true;
        _stream.abort();
    }

    private void read() {
        try {
            if (_cancelled)
                return;
            final String response = new String(readAll(_stream.open()), _stream.charset());
            deliver(new Runnable() {
                @Override
                public void run() {
                    _handler.handleResponse(response);
                }
            });
        } catch (final Exception e) {
            deliver(new Runnable() {
                @Override
                public void run() {
                    _handler.handleError(e);
                }
            });
        } finally {
            _stream.close();
        }
    }

    private void deliver(final Runnable task) {
        if (_cancelled)
            return;
        CTHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!_cancelled)
                    task.run();
            }
        });
    }

    private static byte[] readAll(InputStream input) throws IOException {
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1)
                output.write(buffer, 0, count);
            return output.toByteArray();
        } finally {
            input.close();
        }
    }
}
