// Replacement for the outside library com.qulix.mdtlib, written for this app from its callers.
package com.qulix.mdtlib.images.description;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.IOException;

/**
 * The source image with a drop shadow of the given size in pixels below and to the right of it.
 * The result is that many pixels wider and taller than the source.
 */
public class ShadowImage extends Description {

    private static final int SHADOW_COLOR = 0x40000000;

    private final int _size;
    private final Description _source;

    public ShadowImage(int size, Description source) {
        _size = size;
        _source = source;
    }

    @Override
    public Bitmap bitmap() throws IOException {
        Bitmap source = _source.bitmap();
        int width = source.getWidth();
        int height = source.getHeight();

        Bitmap result = Bitmap.createBitmap(width + _size, height + _size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        Paint shadow = new Paint();
        shadow.setColor(SHADOW_COLOR);
        canvas.drawRect(_size, _size, width + _size, height + _size, shadow);
        canvas.drawBitmap(source, 0, 0, null);
        return result;
    }

    @Override
    protected String key() {
        return "shadow(" + _size + "," + _source.key() + ")";
    }
}
