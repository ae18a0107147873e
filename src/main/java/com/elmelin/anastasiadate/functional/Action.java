package com.elmelin.anastasiadate.functional;

import android.app.Activity;

import java.io.Serializable;

/**
 * Something to do later in an activity (kept by a screen across restore), with optional data.
 */
public interface Action extends Serializable {
    void doIt(Activity activity, Object data);
}
