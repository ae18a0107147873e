package com.elmelin.anastasiadate.data;

/**
 * Outcome of an operation that either succeeds or fails.
 */
public enum OperationResult {
    Success,
    Fail
}
