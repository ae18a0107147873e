// Replacement for the outside library com.qulix.mdtlib, written for this app from its callers.
package com.qulix.mdtlib.images.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.qulix.mdtlib.concurrency.CTHandler;
import com.qulix.mdtlib.concurrency.ThreadPool;
import com.qulix.mdtlib.concurrency.Worker;
import com.qulix.mdtlib.images.description.Description;
import com.qulix.mdtlib.images.description.ResizeToFitInRect;

/**
 * An ImageView that loads the requested image in the background.
 * <p>
 * The image to load is the requested description resized to fit the view
 * (a ResizeToFitInRect of the view's size), passed through the post-resize transform when one is
 * set. Loading starts once the view's size is known and again when it changes. While it runs the
 * default drawable is shown; then the loaded bitmap is shown, or no drawable at all when loading
 * failed, so a RequestObserver can tell a failure by getDrawable() being null. A result that
 * arrives after a newer request or size change is dropped.
 */
public class LazyLoadImageView extends ImageView {

    /** Turns the resized request into the description that is actually loaded. */
    public interface TransformDescription {
        Description transform(ResizeToFitInRect source);
    }

    /** Told on the main thread when a load starts and when its result has been shown. */
    public interface RequestObserver {
        void requestStarted();

        void requestEnded();
    }

    private static final String TAG = "LazyLoadImageView";
    private static final Worker _loader = ThreadPool.newWithBackgroundPriority(2, "Image loader");

    private int _defaultResId;
    private Description _requested;
    private TransformDescription _transform;
    private RequestObserver _observer;
    private boolean _showingLoaded;
    // Bumped for every new request or load, so an older load can see that it is stale.
    private int _generation;
    private int _loadWidth;
    private int _loadHeight;

    public LazyLoadImageView(Context context) {
        super(context);
    }

    public LazyLoadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The drawable resource shown while nothing is loaded; it is shown at once if so. */
    public void setDefault(int resId) {
        _defaultResId = resId;
        if (!_showingLoaded)
            showDefault();
    }

    /** Used for the loads started from now on. */
    public void setPostresizeTransformDescription(TransformDescription transform) {
        _transform = transform;
    }

    public void setRequestObserver(RequestObserver observer) {
        _observer = observer;
    }

    /** Requests an image, dropping any load in progress; null only shows the default. */
    public void setRequestedImage(Description description) {
        _requested = description;
        _generation++;
        _showingLoaded = false;
        _loadWidth = 0;
        _loadHeight = 0;
        showDefault();
        if (description != null)
            loadForCurrentSize();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (_requested != null && (width != _loadWidth || height != _loadHeight))
            loadForCurrentSize();
    }

    private void showDefault() {
        if (_defaultResId != 0)
            setImageResource(_defaultResId);
        else
            setImageDrawable(null);
    }

    /** Starts loading when the size is known from layout or from fixed layout parameters. */
    private void loadForCurrentSize() {
        int width = getWidth();
        int height = getHeight();
        ViewGroup.LayoutParams params = getLayoutParams();
        if ((width <= 0 || height <= 0) && params != null) {
            width = params.width;
            height = params.height;
        }
        if (width > 0 && height > 0)
            startLoad(width, height);
    }

    private void startLoad(int width, int height) {
        final int generation = ++_generation;
        _loadWidth = width;
        _loadHeight = height;

        ResizeToFitInRect resized = new ResizeToFitInRect(width, height, _requested);
        final Description target = _transform != null ? _transform.transform(resized) : resized;

        if (_observer != null)
            _observer.requestStarted();

        _loader.post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = target.bitmap();
                } catch (Exception | OutOfMemoryError e) {
                    Log.w(TAG, "Cannot load " + target, e);
                }
                final Bitmap result = bitmap;
                CTHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        finishLoad(generation, result);
                    }
                });
            }
        });
    }

    private void finishLoad(int generation, Bitmap bitmap) {
        if (generation != _generation)
            return;

        if (bitmap != null) {
            setImageBitmap(bitmap);
            _showingLoaded = true;
        } else {
            setImageDrawable(null);
        }

        if (_observer != null)
            _observer.requestEnded();
    }
}
