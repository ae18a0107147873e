package com.elmelin.anastasiadate.utils;

import android.content.Intent;

/**
 * Handles an activity result at once while the controller is active, otherwise on its next
 * activation.
 */
public abstract class ActivityResultHandler implements java.io.Serializable {
    private transient Runnable _pending;

    protected abstract void handleActivityResult(int requestCode, int resultCode, Intent data);

    public void onActivityResult(final int requestCode, final int resultCode, final Intent data, boolean isActive) {
        if (isActive)
            handleActivityResult(requestCode, resultCode, data);
        else
            _pending = () -> handleActivityResult(requestCode, resultCode, data);
    }

    public void onActivate() {
        Runnable pending = _pending;
        _pending = null;
        if (pending != null)
            pending.run();
    }
}
