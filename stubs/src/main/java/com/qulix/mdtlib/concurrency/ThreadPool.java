// Replacement for the outside library com.qulix.mdtlib, written for this app from its callers.
package com.qulix.mdtlib.concurrency;

import android.os.Process;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes Workers backed by fixed pools of daemon threads.
 */
public final class ThreadPool {

    private ThreadPool() {
    }

    /** A worker with the given number of threads, each running at background priority. */
    public static Worker newWithBackgroundPriority(int threads, final String name) {
        final AtomicInteger counter = new AtomicInteger();
        ThreadFactory factory = new ThreadFactory() {
            @Override
            public Thread newThread(final Runnable task) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                        task.run();
                    }
                }, name + " #" + counter.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        };
        return new Worker(Executors.newFixedThreadPool(threads, factory));
    }
}
