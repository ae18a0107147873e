/*
 * A horizontal scroll view wrapping one horizontal row. All of the adapter's views are created at
 * once into that row, each with the width set by initialize and the full height. The row is
 * rebuilt from scratch whenever the adapter reports a change. Every touch reaching the strip is
 * shown to the touch listener before normal dispatch.
 */
package com.elmelin.anastasiadate.widget.slider;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A horizontal strip showing every view of its adapter side by side, each the width given to
 * initialize; it scrolls when they do not fit and reports its touches to a listener.
 */
public class MultiViewSlider extends HorizontalScrollView {

    public interface SliderTouchEventListener {
        void onSliderTouch(MotionEvent event);
    }

    private final LinearLayout _items;
    private BaseAdapter _adapter;
    private int _itemWidth;
    private SliderTouchEventListener _touchListener;

    private final DataSetObserver _observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }
    };

    public MultiViewSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        _items = new LinearLayout(context);
        _items.setOrientation(LinearLayout.HORIZONTAL);
        addView(_items);
    }

    /**
     * The width is read only when the row is filled, so call this before setAdapter; a later
     * change takes effect at the next data change.
     */
    public void initialize(int itemWidth) {
        _itemWidth = itemWidth;
    }

    public void setAdapter(BaseAdapter adapter) {
        // Unregistering keeps the previous adapter's changes from triggering refills with the new
        // adapter.
        if (_adapter != null)
            _adapter.unregisterDataSetObserver(_observer);
        _adapter = adapter;
        _adapter.registerDataSetObserver(_observer);
        fill();
    }

    public void setSliderTouchEventListener(SliderTouchEventListener listener) {
        _touchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (_touchListener != null)
            _touchListener.onSliderTouch(event);
        return super.dispatchTouchEvent(event);
    }

    private void fill() {
        _items.removeAllViews();
        // Passing null as the convertView means no view is reused: each fill asks the adapter for
        // fresh views.
        for (int i = 0; i < _adapter.getCount(); i++)
            _items.addView(_adapter.getView(i, null, _items), new LinearLayout.LayoutParams(_itemWidth, LayoutParams.MATCH_PARENT));
    }
}
