// Replacement for the outside library com.qulix.mdtlib, written for this app from its callers.
package com.qulix.mdtlib.images.description;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import java.io.IOException;

/**
 * The centre of the source image cut to a circle on a transparent square whose side is the
 * source's shorter side. The circle is inset from the square's edges by the given number of
 * pixels, which keeps its smoothed edge inside the bitmap.
 */
public class RoundImage extends Description {

    private final int _inset;
    private final Description _source;

    public RoundImage(int inset, Description source) {
        _inset = inset;
        _source = source;
    }

    @Override
    public Bitmap bitmap() throws IOException {
        Bitmap source = _source.bitmap();
        int side = Math.min(source.getWidth(), source.getHeight());

        // The shader is shifted so that the centre of the source lands in the centre of the square.
        Matrix shift = new Matrix();
        shift.setTranslate((side - source.getWidth()) / 2f, (side - source.getHeight()) / 2f);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(shift);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);

        Bitmap result = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        float radius = Math.max(0, side / 2f - _inset);
        new Canvas(result).drawCircle(side / 2f, side / 2f, radius, paint);
        return result;
    }

    @Override
    protected String key() {
        return "round(" + _inset + "," + _source.key() + ")";
    }
}
