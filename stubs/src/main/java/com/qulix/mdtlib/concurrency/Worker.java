// Replacement for the outside library com.qulix.mdtlib, written for this app from its callers.
package com.qulix.mdtlib.concurrency;

import java.util.concurrent.ExecutorService;

/**
 * Runs posted tasks on its own background threads, in the order they were posted when it has one
 * thread. Made by ThreadPool.
 */
public class Worker {

    private final ExecutorService _executor;

    Worker(ExecutorService executor) {
        _executor = executor;
    }

    public void post(Runnable task) {
        _executor.execute(task);
    }
}
