package com.elmelin.anastasiadate.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Lays views out in rows of a fixed number of columns inside a container (a ViewGroup), which it
 * empties first. Each row is split into one equal share a column; an item takes one share unless
 * given its own layout params.
 */
public class GridControl {
    private final Context _context;
    private final ViewGroup _container;
    private final int _columns;
    private LinearLayout _row;
    private int _count;
    private int _dividerId;

    public GridControl(Context context, View root, int columns) {
        this(context, (ViewGroup) root, columns);
    }

    public GridControl(Context context, View root, int columns, int containerId) {
        this(context, (ViewGroup) root.findViewById(containerId), columns);
    }

    private GridControl(Context context, ViewGroup container, int columns) {
        _context = context;
        _container = container;
        _columns = columns;
        _container.removeAllViews();
    }

    /** A drawable shown between the rows. */
    public void setVerticalDividerDrawable(int dividerId) {
        _dividerId = dividerId;
    }

    /** How many items have been added. */
    public int count() {
        return _count;
    }

    /** The item takes an equal share of its row's width, at the height its layout gives it. */
    public void addItem(View item) {
        ViewGroup.LayoutParams own = item.getLayoutParams();
        addItem(item, new LinearLayout.LayoutParams(0, own != null ? own.height : ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    public void addItem(View item, LinearLayout.LayoutParams params) {
        if (_row == null || _row.getChildCount() >= _columns)
            goToNextRow();
        _row.addView(item, params);
        _count++;
    }

    /** Ends the current row: the next item starts a new one. */
    public void goToNextRow() {
        if (_dividerId != 0 && _container.getChildCount() > 0) {
            View divider = new View(_context);
            divider.setBackgroundResource(_dividerId);
            _container.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        _row = new LinearLayout(_context);
        _row.setOrientation(LinearLayout.HORIZONTAL);
        _row.setWeightSum(_columns);
        _container.addView(_row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
