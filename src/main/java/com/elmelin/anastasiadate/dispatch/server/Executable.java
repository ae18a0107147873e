package com.elmelin.anastasiadate.dispatch.server;

import com.qulix.mdtlib.operation.Operation;

/**
 * Work that a request queue starts; the returned operation ends when the work is done.
 */
public interface Executable {
    Operation execute();
}
