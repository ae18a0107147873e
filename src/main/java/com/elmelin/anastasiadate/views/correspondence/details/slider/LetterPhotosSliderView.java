/*
 * Shows a letter's attachments as a swipeable full-screen pager with a "current of total" counter,
 * a toggleable action bar and options, close and view-photo actions that are passed on to the
 * controller. Each page is built by a factory chosen per attachment: an attachment with a URL gets
 * a zoomable lazily loaded image, and one without gets a private-photo notice. The set of page
 * positions currently on screen is shared state, rebuilt on scroll and on primary-item changes.
 * Each change fires one subscription that re-requests the image for every live photo page. Page
 * index and action-bar visibility can be saved and restored through a closure.
 */
package com.elmelin.anastasiadate.views.correspondence.details.slider;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.correspondence.Attachment;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.elmelin.anastasiadate.utils.ResourcesUtils;
import com.elmelin.anastasiadate.views.profile.tabbed.photos.slider.SliderAdapter;
import com.elmelin.anastasiadate.views.profile.tabbed.photos.slider.SliderPageFactory;
import com.elmelin.anastasiadate.widget.photo.PhotoSlider;
import com.elmelin.anastasiadate.widget.photo.ZoomableLazyLoadImageView;
import com.qulix.mdtlib.images.description.Description;
import com.qulix.mdtlib.images.description.ImageCachedFromUrl;
import com.qulix.mdtlib.images.description.ImageFromUrl;
import com.qulix.mdtlib.images.description.ResizeToFitInRect;
import com.qulix.mdtlib.images.widget.LazyLoadImageView;
import com.qulix.mdtlib.subscription.RunnableSubscription;
import com.qulix.mdtlib.utils.LayoutUtils;
import com.qulix.mdtlib.utils.ViewClickHandler;
import com.qulix.mdtlib.views.BasicView;
import com.qulix.mdtlib.views.RestoreStateClosure;
import com.qulix.mdtlib.views.interfaces.StatefulView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Pager view whose data, current index and actions all come from the controller; it supports state
 * saving through RestoreStateClosure.
 */
public class LetterPhotosSliderView extends BasicView<LetterPhotosSliderViewControllerInterface> implements StatefulView<RestoreStateClosure<LetterPhotosSliderView>> {

    private PhotoSlider _photoSlider;
    private SliderAdapter<Attachment> _photoSliderAdapter;
    /**
     * One refresh runnable per attachment that has a live image page, kept so it can be
     * unsubscribed when that page is destroyed or rebuilt.
     */
    private Map<Attachment, Runnable> _focusChangedListeners = new HashMap<Attachment, Runnable>();
    /**
     * Fired whenever the visible positions change; every live photo page subscribes its refresh
     * runnable here.
     */
    private RunnableSubscription _onPhotoFocusChangedSubscription = new RunnableSubscription();
    /**
     * Positions of pages at least partly on screen; it starts as page 0 until updatePhotos sets
     * the real start position.
     */
    private Set<Integer> _visiblePositions = new HashSet<Integer>(Arrays.asList(0));
    private TextView _photoCounter;
    /**
     * Starts false, so the action bar's initial visibility comes from the layout until the first
     * toggle, click or state recall.
     */
    private boolean _actionBarIsVisible;
    /**
     * Last position seen by setPrimaryItem; starting at 0, the first primary item at position 0
     * fires no refresh.
     */
    private int _lastFocused;

    protected LetterPhotosSliderView(LetterPhotosSliderViewControllerInterface controller, int startPosition) {
        super(controller, R.layout.view_photos_slider);
        initialize(startPosition);
    }

    private void initialize(int startPosition) {
        _photoCounter = (TextView) view().findViewById(R.id.slider_photo_counter);

        _photoSlider = (PhotoSlider) view().findViewById(R.id.photo_slider);

        _photoSlider.setPageMargin((int) controller().activity().getResources().getDimension(R.dimen.photos_slider_horizontal_padding));
        // The adapter is installed and the start page selected before the page listener is
        // attached.
        updatePhotos(startPosition);

        _photoSlider.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // A page and, while dragging, the one to its right are both visible. For example,
                // position 2 with offset 0.4 out of 5 attachments gives {2, 3}, but on the last
                // page only the page itself is counted.
                Set<Integer> newVisiblePositions = new HashSet<Integer>();
                newVisiblePositions.add(position);
                if (positionOffset > 0 && position != controller().attachments().size() - 1) {
                    newVisiblePositions.add(position + 1);
                }

                // Equal size plus containsAll means the sets are equal, so listeners are notified
                // only on a real change, not on every scroll frame.
                if (newVisiblePositions.size() != _visiblePositions.size() || !newVisiblePositions.containsAll(_visiblePositions)) {
                    _visiblePositions = newVisiblePositions;
                    _onPhotoFocusChangedSubscription.run();
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the controller's current index in step with the pager before the counter
                // reads the new item.
                controller().updateCurrent(position);
                refreshCounter();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // A click on the bar itself forces it visible instead of toggling, so clicks that reach
        // the bar do not hide it.
        new ViewClickHandler(controller(), view(), R.id.action_bar) {
            @Override
            public void handleClick() {
                _actionBarIsVisible = true;
                displayActionBar();
            }
        };

        new ViewClickHandler(controller(), view(), R.id.icon_options) {
            @Override
            public void handleClick() {
                controller().onOptionsClick();
            }
        };

        new ViewClickHandler(controller(), view(), R.id.slider_close_button) {
            @Override
            public void handleClick() {
                controller().onBackAction();
            }
        };

        refreshCounter();
    }

    /**
     * Called from taps on any page, so a tap on the photo shows or hides the bar.
     */
    public void toggleActionBar() {
        _actionBarIsVisible = !_actionBarIsVisible;
        displayActionBar();
    }

    public void displayActionBar() {
        if (_actionBarIsVisible) {
            view().findViewById(R.id.action_bar).setVisibility(View.VISIBLE);
        } else {
            view().findViewById(R.id.action_bar).setVisibility(View.GONE);
        }
    }

    private void refreshCounter() {
        // Fills the two placeholders in the string resource. With the first item selected and a
        // data count of 7, "__current__" becomes 1 and "__total__" becomes 7.
        _photoCounter.setText(controller().activity().getString(R.string.photo_slider_photo_counter)
                .replace("__current__", String.valueOf(_photoSlider.getCurrentItem() + 1))
                .replace("__total__", String.valueOf(controller().dataCount()))
        );
    }

    public void updatePhotos(int startPosition) {
        // If this view's adapter is still attached, the data is swapped in place and the existing
        // adapter is kept. Otherwise a new adapter with page factory and lifecycle hooks is built.
        if (_photoSliderAdapter != null && _photoSlider.getAdapter() == _photoSliderAdapter) {
            _photoSliderAdapter.updateData(controller().attachments());
            _visiblePositions.clear();
            _visiblePositions.add(startPosition);
            _photoSlider.setCurrentItem(startPosition);
        } else {
            // An attachment whose URL is empty under the current server settings gets the
            // private-photo notice instead of an image page.
            final SliderAdapter<Attachment> newAdapter = new SliderAdapter<Attachment>(controller().attachments(), new SliderPageFactory<Attachment>() {
                @Override
                public View create(Attachment obj) {
                    if (!TextUtils.isEmpty(obj.url(ApiServer.instance().currentSettings()))) {
                        return createPhotoView(obj);
                    } else {
                        return createPrivatePhotoView();
                    }
                }
            }) {
                @Override
                public void setPrimaryItem(ViewGroup container, int position, Object object) {
                    // When the pager settles on a new primary page, the visible set shrinks to
                    // that single page and all photo pages refresh, so leftovers from a scroll are
                    // dropped.
                    if (_lastFocused != position) {
                        _visiblePositions.clear();
                        _visiblePositions.add(position);

                        _onPhotoFocusChangedSubscription.run();
                        _lastFocused = position;
                    }

                    super.setPrimaryItem(container, position, object);
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    // Looks up the attachment by position in the controller's current list, then
                    // detaches that attachment's refresh runnable so a destroyed page is no longer
                    // refreshed.
                    Attachment attachment = controller().attachments().get(position);
                    Runnable refreshChangedRunnable = _focusChangedListeners.remove(attachment);
                    if (refreshChangedRunnable != null) {
                        _onPhotoFocusChangedSubscription.unSubscribe(refreshChangedRunnable);
                    }
                    super.destroyItem(container, position, object);
                }
            };
            // The field is assigned after setAdapter, so the in-place branch above applies only
            // once this adapter is attached.
            _photoSlider.setAdapter(newAdapter);

            _photoSliderAdapter = newAdapter;
            _visiblePositions.clear();
            _visiblePositions.add(startPosition);
            _photoSlider.setCurrentItem(startPosition);
        }
    }

    public View createPhotoView(final Attachment obj) {

        final Runnable toggleRunnable = new Runnable() {
            @Override
            public void run() {
                toggleActionBar();
            }
        };

        final FrameLayout viewHolder = new FrameLayout(controller().activity());
        // An empty URL here shows the dummy layout in place of an image.
        if (TextUtils.isEmpty(obj.url(ApiServer.instance().currentSettings()))) {
            View dummy = LayoutUtils.inflateLayout(controller().activity(), R.layout.gallery_photo_dummy);
            viewHolder.addView(dummy);
        } else {
            final ZoomableLazyLoadImageView imageView = new ZoomableLazyLoadImageView(controller().activity(), toggleRunnable) {
                @Override
                protected void updateLock(boolean locked) {
                    // While the image reports itself locked, pager swipes are disabled.
                    _photoSlider.enableSwipes(!locked);
                }
            };
            imageView.setBackgroundColor(Color.BLACK);
            updatePhoto(imageView, obj);

            final Runnable refreshPhotoRunnable = new Runnable() {
                @Override
                public void run() {
                    updatePhoto(imageView, obj);
                }
            };
            // Registering a second page for the same attachment key replaces and unsubscribes the
            // earlier runnable, so at most one refresh per key stays subscribed.
            Runnable oldListener = _focusChangedListeners.put(obj, refreshPhotoRunnable);
            if (oldListener != null) {
                _onPhotoFocusChangedSubscription.unSubscribe(oldListener);
            }
            _onPhotoFocusChangedSubscription.subscribe(refreshPhotoRunnable);

            imageView.setRequestObserver(new LazyLoadImageView.RequestObserver() {
                @Override
                public void requestStarted() {

                }

                @Override
                public void requestEnded() {
                    // A page counts as focused if its attachment's index in the controller list is
                    // in the visible set; indexOf returns -1 when the attachment is absent, which
                    // is never in the set.
                    boolean focused = _visiblePositions.contains(controller().attachments().indexOf(obj));

                    // If loading finished without a drawable while the page is on screen, the
                    // whole holder content is replaced by the dummy layout.
                    if (imageView.getDrawable() == null && focused) {
                        View dummy = LayoutUtils.inflateLayout(controller().activity(), R.layout.gallery_photo_dummy);
                        viewHolder.removeAllViews();
                        viewHolder.addView(dummy);
                    }
                }
            });

            viewHolder.addView(imageView);
        }

        // The holder carries its attachment as a tag, and a tap anywhere on it toggles the action
        // bar.
        viewHolder.setTag(obj);
        new ViewClickHandler(controller(), viewHolder) {
            @Override
            public void handleClick() {
                toggleActionBar();
            }
        };

        return viewHolder;
    }

    private void updatePhoto(final LazyLoadImageView imageView, Attachment obj) {
        // The previous request is cleared before the transform and new request are set.
        imageView.setRequestedImage(null);

        final LazyLoadImageView.TransformDescription unfocused = new LazyLoadImageView.TransformDescription() {
            @Override
            public Description transform(ResizeToFitInRect source) {
                return source.originalImage();
            }
        };

        final LazyLoadImageView.TransformDescription focused = new LazyLoadImageView.TransformDescription() {
            @Override
            public Description transform(ResizeToFitInRect source) {
                return new ImageCachedFromUrl(unfocused.transform(source));
            }
        };

        if (_visiblePositions.contains(controller().attachments().indexOf(obj))) {
            imageView.setPostresizeTransformDescription(unfocused);
        } else {
            imageView.setPostresizeTransformDescription(focused);
        }

        imageView.setPostresizeTransformDescription(new LazyLoadImageView.TransformDescription() {
            @Override
            public Description transform(ResizeToFitInRect source) {
                return source.originalImage();
            }
        });

        // The URL is re-read from the attachment with the server's current settings on every
        // refresh.
        imageView.setRequestedImage(new ImageFromUrl(obj.url(ApiServer.instance().currentSettings())));
    }

    public View createPrivatePhotoView() {
        // Uses a specialized variant of the private-photo layout when ResourcesUtils provides one
        // for this activity.
        View view = LayoutUtils.inflateLayout(controller().activity(), ResourcesUtils.getSpecializedResourceID(controller().activity(), R.layout.letters_private_photo));

        TextView photoTitle = (TextView) view.findViewById(R.id.private_photo_title);
        photoTitle.setText(R.string.private_photo_attached_title);

        TextView notification = (TextView) view.findViewById(R.id.private_photo_text);
        notification.setText(R.string.private_photo_attached_review);

        // The button reports the pager's current item, not a stored position, to the controller's
        // view-photo action.
        new ViewClickHandler(controller(), view.findViewById(R.id.button_view)) {
            @Override
            public void handleClick() {
                onViewPhotoClickListener().onItemClick(_photoSlider.getCurrentItem());
            }
        };

        new ViewClickHandler(controller(), view) {
            @Override
            public void handleClick() {
                toggleActionBar();
            }
        };
        return view;
    }

    /**
     * Wraps the controller call in the view's own click interface; a new listener is made on each
     * click.
     */
    private OnClickListener onViewPhotoClickListener() {
        return new OnClickListener() {
            @Override
            public void onItemClick(int position) {
                controller().onViewPhoto(position);
            }
        };
    }

    public interface OnClickListener {
        void onItemClick(int currentItem);
    }

    //--- State operation ---------------------------------

    private static RestoreStateClosure<LetterPhotosSliderView> dumpState(LetterPhotosSliderView from) {
        // Captures the values now, so the closure keeps a snapshot and later changes to the source
        // view do not affect it.
        final int currentPhotoIndex = from._photoSlider.getCurrentItem();
        final boolean currentActionBarIsVisible = from._actionBarIsVisible;

        return new RestoreStateClosure<LetterPhotosSliderView>() {
            @Override
            public void recall(LetterPhotosSliderView to) {
                // The page is selected before the counter is refreshed, because refreshCounter
                // reads the pager's current item.
                to._photoSlider.setCurrentItem(currentPhotoIndex);
                to.refreshCounter();
                to._actionBarIsVisible = currentActionBarIsVisible;
                to.displayActionBar();
            }
        };
    }

    @Override
    public void recallState(RestoreStateClosure<LetterPhotosSliderView> state) {
        state.recall(this);
    }

    @Override
    public RestoreStateClosure<LetterPhotosSliderView> dumpState() {
        return dumpState(this);
    }
}
