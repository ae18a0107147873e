package com.elmelin.anastasiadate.data;

/**
 * The app's widgets whose display is tracked.
 */
public enum Widget {
    LadyPhoto
}
