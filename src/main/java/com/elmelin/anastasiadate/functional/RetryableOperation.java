package com.elmelin.anastasiadate.functional;

import com.qulix.mdtlib.operation.Operation;

/**
 * A request that can be started again: each perform() starts it anew and returns the running
 * operation. BasicViewControllerWithReloadAndErrorHandler keeps it to repeat a failed or
 * interrupted request.
 */
public interface RetryableOperation {

    Operation perform();
}
