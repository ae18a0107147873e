package com.elmelin.anastasiadate.widget.list.sort;

import android.content.Context;

import java.io.Serializable;

/**
 * One order a list can be sorted by: its server key, its title, and the preferences file where the
 * chosen one is saved.
 */
public interface DataSort extends Serializable {

    String key();

    String title(Context context);

    String preferencesSortKey();

    /** The sort of the same kind whose key() is the given one. */
    DataSort fromString(String key);
}
