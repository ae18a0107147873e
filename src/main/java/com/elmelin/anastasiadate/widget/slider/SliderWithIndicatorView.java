/*
 * A view pager fed from a list of views held here, plus a row of dots that is rebuilt after each
 * change. setViews replaces the list and makes the pager recreate every page. A page selection,
 * setViews and setNeedShowIndicators each redraw the dots, marking the pager's current item.
 */
package com.elmelin.anastasiadate.widget.slider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elmelin.anastasiadate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Slides of views that are swiped through, with a row of dots below showing which one is
 * selected (when indicators are wanted). A tap on a slide goes to the click listener.
 */
public class SliderWithIndicatorView<T extends View> extends FrameLayout {
    private final ViewPager _pager;
    private final LinearLayout _indicators;
    /**
     * Holds the pages in order; the adapter reads it directly, so it must change only together
     * with notifyDataSetChanged.
     */
    private final List<T> _views = new ArrayList<T>();
    private OnItemClickListener _onItemClickListener;
    private boolean _needShowIndicators = true;

    public SliderWithIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.slider_with_indicator, this);
        _pager = (ViewPager) findViewById(R.id.slider_pager);
        _indicators = (LinearLayout) findViewById(R.id.slider_indicators);
        _pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return _views.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                // The page object is the view itself, which is why isViewFromObject compares by
                // identity.
                View view = _views.get(position);
                // The listener is set on each instantiation, so the reported position matches the
                // page's current index.
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (_onItemClickListener != null)
                            _onItemClickListener.onItemClickListener(position);
                    }
                });
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // Reporting every page as gone makes notifyDataSetChanged destroy and recreate all
                // pages, so a replaced list never keeps stale views.
                return POSITION_NONE;
            }
        });
        _pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicators();
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        _onItemClickListener = onItemClickListener;
    }

    public void setViews(List<T> views) {
        _views.clear();
        _views.addAll(views);
        // The adapter is notified before the dots are drawn, so the dot count matches the new
        // list.
        _pager.getAdapter().notifyDataSetChanged();
        updateIndicators();
    }

    public void setNeedShowIndicators(boolean needShowIndicators) {
        _needShowIndicators = needShowIndicators;
        updateIndicators();
    }

    public void setSelection(int index) {
        // Out-of-range indexes, including any index on an empty list, are ignored; false jumps to
        // the page without the scroll animation.
        if (index >= 0 && index < _views.size())
            _pager.setCurrentItem(index, false);
    }

    public int selectedIndex() {
        return _pager.getCurrentItem();
    }

    private void updateIndicators() {
        _indicators.removeAllViews();
        // The dots are rebuilt even while hidden.
        _indicators.setVisibility(_needShowIndicators ? VISIBLE : GONE);
        for (int i = 0; i < _views.size(); i++) {
            View dot = new View(getContext());
            // Only the dot at the pager's current item gets the selected drawable; with 3 views
            // and item 1 current, the dots read plain, selected, plain.
            dot.setBackgroundResource(i == _pager.getCurrentItem() ? R.drawable.slider_indicator_selected : R.drawable.slider_indicator);
            int size = getResources().getDimensionPixelSize(R.dimen.slider_indicator_size);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            // Half a dot of margin on each side leaves one dot of space between neighbours: with
            // an 8px dot, that is 4px per side and 8px between dots.
            params.setMargins(size / 2, 0, size / 2, 0);
            _indicators.addView(dot, params);
        }
    }
}
