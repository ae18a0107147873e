package com.elmelin.anastasiadate.data.search;

import java.io.Serializable;

/**
 * An immutable pair that can travel between screens, e.g. one search filter (name, value).
 */
public class SerializablePair<A, B> implements Serializable {
    private final A _first;
    private final B _second;

    public SerializablePair(A first, B second) {
        _first = first;
        _second = second;
    }

    public A first() {
        return _first;
    }

    public B second() {
        return _second;
    }
}
