package com.elmelin.anastasiadate.utils;

/**
 * Rules of the letters' text.
 */
public final class LettersUtils {

    private LettersUtils() {
    }

    /** A letter can be sent when it holds more than blanks. */
    public static boolean letterContentIsValid(String text) {
        return text != null && text.trim().length() > 0;
    }
}
