package com.elmelin.anastasiadate.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.elmelin.anastasiadate.widget.slider.MultiViewSlider;

/**
 * The horizontal slider of small items (letter and chat attachments) as layouts name it.
 */
public class HorizontalLettersSlider extends MultiViewSlider {

    public HorizontalLettersSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
