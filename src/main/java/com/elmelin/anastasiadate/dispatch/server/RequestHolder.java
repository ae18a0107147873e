package com.elmelin.anastasiadate.dispatch.server;

import com.qulix.mdtlib.operation.CompositeOperation;

/**
 * A place in a request queue. It waits until the queue starts it, then runs its Executable and
 * ends when that ends. Ending it earlier (terminate or cancel) ends the running work too, or keeps
 * the work from ever starting.
 */
public class RequestHolder extends CompositeOperation {
    private final Executable _executable;
    private boolean _started;

    public RequestHolder(Executable executable) {
        _executable = executable;
    }

    /** Called by the queue; does nothing once the holder has ended. */
    void start() {
        if (_started || isEnded())
            return;
        _started = true;
        setSlave(_executable.execute());
    }

    public void cancel() {
        terminate();
    }
}
