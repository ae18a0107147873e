// Replacement for the outside library com.qulix.mdtlib, written for this app from its callers.
package com.qulix.mdtlib.functional;

/**
 * Either a value or nothing. A value is never null.
 */
public final class Maybe<T> {

    private static final Maybe<Object> NOTHING = new Maybe<Object>(null);

    private final T _value;

    private Maybe(T value) {
        _value = value;
    }

    @SuppressWarnings("unchecked")
    public static <T> Maybe<T> nothing() {
        return (Maybe<T>) NOTHING;
    }

    public static <T> Maybe<T> value(T value) {
        if (value == null)
            throw new NullPointerException("Maybe.value needs a value; use Maybe.nothing()");
        return new Maybe<T>(value);
    }

    public boolean isValue() {
        return _value != null;
    }

    /** The held value; throws IllegalStateException when there is none. */
    public T value() {
        if (_value == null)
            throw new IllegalStateException("Maybe holds nothing");
        return _value;
    }

    /** The held value, or fallback when there is none. */
    public T or(T fallback) {
        return _value != null ? _value : fallback;
    }

    @Override
    public String toString() {
        return _value != null ? "Maybe.value(" + _value + ")" : "Maybe.nothing()";
    }
}
