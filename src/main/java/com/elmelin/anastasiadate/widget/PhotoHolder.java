package com.elmelin.anastasiadate.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmelin.anastasiadate.R;
import com.qulix.mdtlib.images.description.Description;
import com.qulix.mdtlib.images.widget.LazyLoadImageView;

/**
 * One slide of a photo slider: the photo once set, otherwise a dummy (background, camera icon and
 * an optional invitation text) that stands for a free slot.
 */
public class PhotoHolder extends FrameLayout {
    private final LazyLoadImageView _photo;
    private final ImageView _icon;
    private final TextView _dummyText;
    private final View _dummy;
    private boolean _dummyState = true;

    public PhotoHolder(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.photo_holder, this, true);
        _photo = (LazyLoadImageView) findViewById(R.id.photo);
        _icon = (ImageView) findViewById(R.id.photo_icon);
        _dummyText = (TextView) findViewById(R.id.photo_dummy_text);
        _dummy = findViewById(R.id.photo_dummy);
    }

    /** The colour of the texts on the slide. */
    public void setReviewColor(int color) {
        _dummyText.setTextColor(color);
    }

    public void setIcon(int iconId) {
        _icon.setImageResource(iconId);
    }

    public void setPhotoBackgroundColor(int color) {
        _photo.setBackgroundColor(color);
    }

    public void setDummyBackground(int drawableId) {
        _dummy.setBackgroundResource(drawableId);
    }

    public void setDummyText(String text) {
        _dummyText.setText(text);
    }

    /** Shows the photo instead of the dummy. */
    public void setPhoto(Description photo) {
        _dummyState = false;
        _dummy.setVisibility(View.GONE);
        _photo.setVisibility(View.VISIBLE);
        _photo.setRequestedImage(photo);
    }

    public boolean isDummyState() {
        return _dummyState;
    }
}
