package com.elmelin.anastasiadate.billing;

/**
 * Result of a billing step: a Play billing response code (0 is OK) or one of the helper's own
 * negative codes (-1010 is a finished billing operation, the others failures).
 */
public class OperationResult {
    private final int _responseCode;

    public OperationResult(int responseCode) {
        _responseCode = responseCode;
    }

    public int responseCode() {
        return _responseCode;
    }

    public boolean isOk() {
        return _responseCode == 0;
    }

    public boolean isBillingSuccess() {
        return _responseCode == -1010;
    }

    @Override
    public String toString() {
        return "OperationResult(" + _responseCode + ")";
    }
}
