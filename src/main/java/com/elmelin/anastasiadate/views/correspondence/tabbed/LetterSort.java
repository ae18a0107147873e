/*
 * Two orders for a mailbox folder's letters, each pairing the key sent to the server with a string
 * resource for its title; fromString turns a stored key back into its order.
 */
package com.elmelin.anastasiadate.views.correspondence.tabbed;

import android.content.Context;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.widget.list.sort.DataSort;

/**
 * The orders of a mailbox folder; the key is the server's "sort" parameter.
 */
public enum LetterSort implements DataSort {
    Newest("date-desc", R.string.letters_sort_newest),
    Oldest("date-asc", R.string.letters_sort_oldest);

    private final String _key;
    private final int _titleId;

    LetterSort(String key, int titleId) {
        _key = key;
        _titleId = titleId;
    }

    @Override
    public String key() {
        return _key;
    }

    @Override
    public String title(Context context) {
        return context.getString(_titleId);
    }

    /**
     * Both orders return the same preference key, so a folder's chosen order is kept under one
     * name whichever order it is.
     */
    @Override
    public String preferencesSortKey() {
        return "letters_sort";
    }

    @Override
    public DataSort fromString(String key) {
        // A key matching neither order, null included, falls back to Newest: "date-asc" gives
        // Oldest, anything else not equal to "date-desc" gives Newest.
        for (LetterSort sort : values())
            if (sort._key.equals(key))
                return sort;
        return Newest;
    }
}
