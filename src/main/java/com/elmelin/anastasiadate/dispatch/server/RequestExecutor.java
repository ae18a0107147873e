package com.elmelin.anastasiadate.dispatch.server;

import com.qulix.mdtlib.operation.Operation;

/**
 * A request built by ApiServer and not sent yet: the caller chooses the queue that sends it.
 */
public class RequestExecutor {
    private final Executable _executable;

    public RequestExecutor(Executable executable) {
        _executable = executable;
    }

    public Operation inForeGround() {
        return ApiServer.instance().inForeGround(_executable);
    }

    public Operation inBackGround() {
        return ApiServer.instance().inBackGround(_executable);
    }

    /**
     * Sends it at once, outside both queues: for a step of a request that already holds a queue
     * place (the re-login of an authorized request), which would otherwise wait behind itself.
     */
    Operation immediately() {
        return _executable.execute();
    }
}
