package com.elmelin.anastasiadate.dispatch.authorization;

import com.qulix.mdtlib.operation.Operation;
import com.qulix.mdtlib.operation.SimpleOperation;

/**
 * An operation made of steps run one after another (a request, then the login...). It ends when
 * finish() is called; terminating it terminates the running step.
 */
abstract class StepsOperation extends SimpleOperation {

    private Operation _step;

    /** Runs step as the current one. */
    protected void runStep(Operation step) {
        if (isEnded()) {
            step.terminate();
            return;
        }
        _step = step;
    }

    /** Ends the operation (before the result is passed on, so a wait dialog is gone by then). */
    protected void finish() {
        _step = null;
        super.terminate();
    }

    @Override
    public void terminate() {
        Operation step = _step;
        _step = null;
        if (step != null)
            step.terminate();
        super.terminate();
    }
}
