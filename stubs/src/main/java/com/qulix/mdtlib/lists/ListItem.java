// Replacement for the outside library com.qulix.mdtlib, written for this app from its callers.
package com.qulix.mdtlib.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One row of a list. An adapter creates the row's view once with createView() and then binds data
 * with setData(), which calls update(). Rows may be reused for other data, so update() must set
 * every part of the view it changes.
 */
public abstract class ListItem<DataType> {

    private View _view;
    private DataType _data;

    /** Layout resource inflated for the row. */
    protected abstract int getItemLayoutId();

    /** Fills the row's view from getData(). */
    protected abstract void update();

    /**
     * Inflates the row's layout (without attaching it to parent) and tags the view with this
     * item, so an adapter can find the item again from a recycled view.
     */
    public View createView(Context context, ViewGroup parent) {
        _view = LayoutInflater.from(context).inflate(getItemLayoutId(), parent, false);
        _view.setTag(this);
        return _view;
    }

    /** Binds the data to the row and redraws it. createView must have been called first. */
    public void setData(DataType data) {
        _data = data;
        update();
    }

    public View getView() {
        return _view;
    }

    public DataType getData() {
        return _data;
    }

    public Context getContext() {
        return _view.getContext();
    }
}
