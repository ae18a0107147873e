package com.elmelin.anastasiadate.widget.properties;

import android.view.View;

import com.elmelin.anastasiadate.R;

/**
 * One row of a list of properties: its data and its view. The type (the row's place in the list)
 * chooses the row's background: rounded at the top, plain, or rounded at the bottom.
 */
public abstract class Item<T> {

    public enum Type {
        Top,
        Middle,
        Bottom
    }

    private final T _data;
    private final View _view;

    protected Item(T data, View view) {
        _data = data;
        _view = view;
    }

    public T getData() {
        return _data;
    }

    public View getView() {
        return _view;
    }

    public void setType(Type type) {
        switch (type) {
            case Top:
                _view.setBackgroundResource(R.drawable.parameter_item_top);
                break;
            case Middle:
                _view.setBackgroundResource(R.drawable.parameter_item_middle);
                break;
            case Bottom:
                _view.setBackgroundResource(R.drawable.parameter_item_bottom);
                break;
        }
    }

    /** Called after the row's value was changed (by a picker or editor): shows it and passes it on. */
    public void dataChanged() {
    }
}
