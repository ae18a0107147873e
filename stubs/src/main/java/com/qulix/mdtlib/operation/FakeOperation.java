// Replacement for the outside library com.qulix.mdtlib, written for this app from its callers.
package com.qulix.mdtlib.operation;

import com.qulix.mdtlib.concurrency.CTHandler;

/**
 * Runs a task on the main looper after a delay, then ends. Terminating it before the delay has
 * passed ends it without running the task. It starts when constructed.
 */
public class FakeOperation extends SimpleOperation {

    public FakeOperation(long delay, final Runnable task) {
        CTHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isEnded())
                    return;
                task.run();
                terminate();
            }
        }, delay);
    }
}
