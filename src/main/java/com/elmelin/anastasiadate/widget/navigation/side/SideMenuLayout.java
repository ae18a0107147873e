package com.elmelin.anastasiadate.widget.navigation.side;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.qulix.mdtlib.functional.Factory;

/**
 * The side menu: a scrolling column of items, each made by a factory and appended at the end.
 */
public class SideMenuLayout extends ScrollView {
    private LinearLayout _top;

    public SideMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setFillViewport(true);
        _top = new LinearLayout(getContext());
        _top.setOrientation(LinearLayout.VERTICAL);
        addView(_top, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Makes an item and appends it; returns the item so that it can be removed later.
     */
    public View addTopView(Factory<View> factory) {
        View view = factory.create();
        _top.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    public void removeTopView(View view) {
        _top.removeView(view);
    }
}
