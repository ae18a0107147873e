package com.elmelin.anastasiadate.widget.slider;

/**
 * Told which slide was tapped.
 */
public interface OnItemClickListener {
    void onItemClickListener(int position);
}
