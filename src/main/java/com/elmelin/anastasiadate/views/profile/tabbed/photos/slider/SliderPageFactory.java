package com.elmelin.anastasiadate.views.profile.tabbed.photos.slider;

import android.view.View;

/**
 * Builds the page that shows one item of a slider.
 */
public interface SliderPageFactory<T> {
    View create(T data);
}
