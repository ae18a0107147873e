package com.elmelin.anastasiadate.widget.criterions;

import android.app.Activity;

import com.elmelin.anastasiadate.data.search.Criteria;
import com.elmelin.anastasiadate.properties.CriterionDescription;
import com.elmelin.anastasiadate.widget.properties.Item;

/**
 * Opens the picker or editor of a clicked row. Clicks are disabled while a picker is open, so a
 * second click does not open another one; closing the picker enables them again.
 */
public abstract class ItemClickHandler<C extends Criteria, D extends CriterionDescription<C>> {
    private static boolean _enabled = true;

    public static void setEnabled(boolean enabled) {
        _enabled = enabled;
    }

    public void handle(Activity activity, Item item, D description, FocusCleaner focusCleaner) {
        if (!_enabled)
            return;
        onHandle(activity, item, description, focusCleaner);
    }

    protected abstract void onHandle(Activity activity, Item item, D description, FocusCleaner focusCleaner);
}
