/*
 * Gives a ViewPager one page per data item. The factory creates a page when the pager instantiates
 * that position, and the page is removed when destroyed. The page view itself is the key object
 * the pager tracks.
 */
package com.elmelin.anastasiadate.views.profile.tabbed.photos.slider;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Pages of a slider, one per item, built by a page factory. New data rebuilds every page.
 */
public class SliderAdapter<T> extends PagerAdapter {
    private List<T> _data;
    private final SliderPageFactory<T> _factory;

    public SliderAdapter(List<T> data, SliderPageFactory<T> factory) {
        _data = data;
        _factory = factory;
    }

    public void updateData(List<T> data) {
        _data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return _data.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = _factory.create(_data.get(position));
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE for every page makes the pager drop and recreate all pages after
        // updateData, so no page keeps showing an old item.
        return POSITION_NONE;
    }
}
