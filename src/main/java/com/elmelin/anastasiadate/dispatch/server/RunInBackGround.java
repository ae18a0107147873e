package com.elmelin.anastasiadate.dispatch.server;

import com.qulix.mdtlib.functional.Factory;
import com.qulix.mdtlib.operation.Operation;

import java.util.HashSet;
import java.util.Set;

/**
 * Starts the operation that the factory creates and keeps it until it ends, apart from any
 * screen: leaving the screen does not stop it.
 */
public class RunInBackGround {
    private static final Set<Operation> RUNNING = new HashSet<Operation>();

    public RunInBackGround(Factory<Operation> factory) {
        final Operation operation = factory.create();
        if (operation == null || operation.isEnded())
            return;
        RUNNING.add(operation);
        operation.endedEvent().subscribe(new Runnable() {
            @Override
            public void run() {
                RUNNING.remove(operation);
            }
        });
    }
}
