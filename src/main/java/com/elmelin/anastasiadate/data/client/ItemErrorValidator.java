package com.elmelin.anastasiadate.data.client;

/**
 * Gives its message for the values that its condition calls errors.
 */
public class ItemErrorValidator {

    public interface ErrorCondition {
        boolean isError(String value);
    }

    private final String _message;
    private final ErrorCondition _condition;

    public ItemErrorValidator(String message, ErrorCondition condition) {
        _message = message;
        _condition = condition;
    }

    /** The message when value is an error, otherwise null. */
    public String error(String value) {
        return _condition.isError(value) ? _message : null;
    }
}
