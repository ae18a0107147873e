package com.elmelin.anastasiadate.widget.properties;

/**
 * Told when a row is clicked.
 */
public interface OnItemClickListener<T> {
    void onItemClick(Item<T> item);
}
