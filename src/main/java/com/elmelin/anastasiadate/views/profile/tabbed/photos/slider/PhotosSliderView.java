/*
 * Shows a member's photos as swipeable full-screen pages, with a "current / total" counter, an
 * action bar that clicks toggle on and off, and close and options buttons that hand off to the
 * controller. Each page is built from its photo's type: private photos get a conversation-button
 * overlay, paid photos get an overlay with a button (or a spinner while payment is in progress),
 * and the rest get a zoomable lazy-loading image. The set of on-screen page indices is tracked
 * while swiping, and a shared subscription re-requests the image of every live page whenever that
 * set changes. The selected index and action bar visibility can be saved as a closure and replayed
 * onto another instance.
 */
package com.elmelin.anastasiadate.views.profile.tabbed.photos.slider;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.elmelin.anastasiadate.ImageDescriptionResolver;
import com.elmelin.anastasiadate.ImageTransformationOption;
import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.member.FullPhotoInfo;
import com.elmelin.anastasiadate.dispatch.configuration.ConfigurationManager;
import com.elmelin.anastasiadate.utils.ResourcesUtils;
import com.elmelin.anastasiadate.utils.WidgetUtils;
import com.elmelin.anastasiadate.utils.images.ImageUrlResolver;
import com.elmelin.anastasiadate.utils.images.PhotoUrlConstructor;
import com.elmelin.anastasiadate.widget.CorrespondenceSystemMessage;
import com.elmelin.anastasiadate.widget.buttons.ServiceInfo;
import com.elmelin.anastasiadate.widget.buttons.StartConversationListener;
import com.elmelin.anastasiadate.widget.buttons.StartConversationsPanel;
import com.elmelin.anastasiadate.widget.photo.PhotoSlider;
import com.elmelin.anastasiadate.widget.photo.ZoomableLazyLoadImageView;
import com.qulix.mdtlib.images.widget.LazyLoadImageView;
import com.qulix.mdtlib.subscription.RunnableSubscription;
import com.qulix.mdtlib.utils.LayoutUtils;
import com.qulix.mdtlib.utils.ScreenUtils;
import com.qulix.mdtlib.utils.ViewClickHandler;
import com.qulix.mdtlib.views.BasicView;
import com.qulix.mdtlib.views.RestoreStateClosure;
import com.qulix.mdtlib.views.interfaces.StatefulView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PhotosSliderView extends BasicView<PhotosSliderViewControllerInterface> implements StatefulView<RestoreStateClosure<PhotosSliderView>> {
    private TextView _photoCounter;
    private PhotoSlider _photoSlider;
    private SliderAdapter<FullPhotoInfo> _photoSliderAdapter;
    /**
     * Read by displayActionBar; flipped by clicks on any page and forced to true by a click on the
     * action bar itself.
     */
    private boolean _actionBarIsVisible;

    private CorrespondenceSystemMessage _systemMessageView;

    /**
     * Starts at 0, so the first setPrimaryItem call for page 0 does not fire the focus
     * subscription.
     */
    private int _lastFocused;
    /**
     * Indices of pages currently on screen: one index when settled, two while a swipe shows parts
     * of two pages. Image requests consult it to tell visible pages from off-screen ones.
     */
    private Set<Integer> _visiblePositions = new HashSet<Integer>(Arrays.asList(0));
    /**
     * Holds one image-refresh runnable per live image page; running it makes every subscribed page
     * re-request its image with the current visibility.
     */
    private RunnableSubscription _onPhotoFocusChangedSubscription = new RunnableSubscription();
    /**
     * Keyed by photo so each photo keeps at most one runnable in the subscription; the entry is
     * removed when the adapter destroys that page.
     */
    private Map<FullPhotoInfo, Runnable> _focusChangedListeners = new HashMap<FullPhotoInfo, Runnable>();

    protected PhotosSliderView(PhotosSliderViewControllerInterface controller) {
        super(controller, R.layout.view_photos_slider);
        initialize();
    }

    private void initialize() {
        _photoCounter = (TextView) view().findViewById(R.id.slider_photo_counter);
        _photoSlider = (PhotoSlider) view().findViewById(R.id.photo_slider);

        // Gap between neighbouring pages, taken from a dimension resource and truncated to whole
        // pixels.
        _photoSlider.setPageMargin((int)controller().activity().getResources().getDimension(R.dimen.photos_slider_horizontal_padding));
        _photoSlider.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Page position is always visible; position + 1 joins it while the swipe is
                // part-way, unless position is the last page. Example: position 2, offset 0.4,
                // five photos gives {2, 3}; position 4 gives {4}.
                Set<Integer> visiblePositions = new HashSet<Integer>();
                visiblePositions.add(position);
                if(positionOffset > 0 && position != controller().photosInfo().size()-1)
                    visiblePositions.add(position + 1);
                // An unchanged set returns early, so subscribers re-request images only when
                // visibility actually changes, not on every scroll frame.
                if(visiblePositions.size() == _visiblePositions.size() && visiblePositions.containsAll(_visiblePositions)){
                    return;
                }
                _visiblePositions = visiblePositions;
                _onPhotoFocusChangedSubscription.run();
            }

            @Override
            public void onPageSelected(int position) {
                // The controller is told the new index before the counter reads the slider's
                // current item.
                controller().updateCurrent(position);
                refreshCounter();

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Clicking the action bar only ever shows it; hiding happens through toggleActionBar from
        // page clicks.
        new ViewClickHandler(controller(), view(), R.id.action_bar) {

            @Override
            public void handleClick() {
                _actionBarIsVisible = true;
                displayActionBar();
            }
        };

        new ViewClickHandler(controller(), view(), R.id.slider_close_button) {
            @Override
            public void handleClick() {
                controller().onBackAction();
            }
        };

        new ViewClickHandler(controller(), view(), R.id.icon_options) {
            @Override
            public void handleClick() {
                controller().onOptionsClicked();
            }
        };
        _systemMessageView = (CorrespondenceSystemMessage) view().findViewById(R.id.system_message);
    }

    /**
     * Rebuilds or refreshes the pages and moves to selectedIndex, then redraws the counter.
     */
    public void update(int selectedIndex) {
        updatePhotos(selectedIndex);
        refreshCounter();
    }

    public void toggleActionBar() {
        // XOR with true flips the flag.
        _actionBarIsVisible ^= true;
        displayActionBar();
    }

    public void displayActionBar() {
        if (_actionBarIsVisible) {
            view().findViewById(R.id.action_bar).setVisibility(View.VISIBLE);
        } else {
            view().findViewById(R.id.action_bar).setVisibility(View.GONE);
        }
    }

    /**
     * Fills the two placeholders of the counter string; the slider index is zero-based, so item 2
     * of 5 photos reads as 3 and 5.
     */
    private void refreshCounter() {
        _photoCounter.setText(controller().activity().getString(R.string.photo_slider_photo_counter)
                .replace("__current__", String.valueOf(_photoSlider.getCurrentItem()+1))
                .replace("__total__", String.valueOf(controller().photosInfo().size())));
    }

    /**
     * Builds the page for a public or other non-paid, non-private photo: either a static
     * placeholder layout or a frame holding a zoomable image over a progress bar.
     */
    class PhotoCreator {

        private FrameLayout _viewHolder;
        private PhotosSliderViewControllerInterface _controller;
        /**
         * Passed to the zoomable image so that taps on the photo toggle the action bar.
         */
        Runnable _onClickPhotoRunnable = new Runnable() {
            @Override
            public void run() {
                toggleActionBar();
            }
        };

        private FullPhotoInfo _photoInfo;

        public PhotoCreator(PhotosSliderViewControllerInterface controller, final FullPhotoInfo photoInfo) {
            _controller = controller;
            _photoInfo = photoInfo;
            _viewHolder = new FrameLayout(controller().activity());

            ConfigurationManager configurationManager = ResourcesUtils.getConfigurationManager(controller().activity());
            boolean isProfilePhoto = isProfilePhotos();
            // The placeholder replaces the image only when the photo is a public or private
            // profile photo, server-side transformation is enabled and the photo has no base name.
            boolean isShowImageDummy = isProfilePhoto && configurationManager.imageTransformationOnServerEnabled()
                    && TextUtils.isEmpty(photoInfo.baseName());

            if (isShowImageDummy) {
                _viewHolder.addView(LayoutUtils.inflateLayout(controller().activity(), R.layout.gallery_photo_dummy));
            }else{
                createHolderWithPhoto();
            }
        }

        private ZoomableLazyLoadImageView createZoomableView() {
            // While the image reports itself locked, slider swipes are disabled so pan gestures
            // stay with the image.
            final ZoomableLazyLoadImageView view = new ZoomableLazyLoadImageView(controller().activity(), _onClickPhotoRunnable) {
                @Override
                protected void updateLock(boolean locked) {
                    _photoSlider.enableSwipes(!locked);
                }
            };
            view.setBackgroundColor(Color.BLACK);

            view.setRequestObserver(new LazyLoadImageView.RequestObserver() {
                @Override
                public void requestStarted() {
                }

                // When loading finishes, the spinner is hidden; if no drawable arrived and the
                // page is on screen, the whole frame is swapped for the placeholder layout. An
                // off-screen page keeps its empty image, since the focus subscription will request
                // it again later.
                @Override
                public void requestEnded() {
                    int indexOfPhotoInfo = controller().photosInfo().indexOf(_photoInfo);
                    boolean isVisibleNow = _visiblePositions.contains(indexOfPhotoInfo);

                    hideProgressBar();
                    // indexOf returns -1 for a photo no longer in the list, which is never in the
                    // visible set, so such a page is left alone.
                    if (view.getDrawable() == null && isVisibleNow){
                        View dummyView = LayoutUtils.inflateLayout(controller().activity(), R.layout.gallery_photo_dummy);
                        _viewHolder.removeAllViews();
                        _viewHolder.addView(dummyView);
                    }
                }
            });
            return view;
        }

        private void hideProgressBar() {
            // Looks the spinner up by tag; if nothing carries that tag the call does nothing.
            View progressBar = _viewHolder.findViewWithTag("progress_bar");
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }

        /**
         * Requests the image once at creation, then registers a runnable that repeats the request
         * whenever the visible set changes.
         */
        private void createHolderWithPhoto() {
            final ZoomableLazyLoadImageView view = createZoomableView();
            updatePhoto(view, _photoInfo);

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    updatePhoto(view, _photoInfo);
                }
            };

            // put returns any runnable already stored for an equal photo; unsubscribing it stops
            // two runnables from driving the same photo.
            Runnable removed = _focusChangedListeners.put(_photoInfo, runnable);
            if (removed != null){
                _onPhotoFocusChangedSubscription.unSubscribe(removed);
            }
            _onPhotoFocusChangedSubscription.subscribe(runnable);

            _viewHolder.addView(view);
            // Added after the image so it is drawn above it until requestEnded hides it.
            _viewHolder.addView(WidgetUtils.progressBar(controller().activity()));
            new ViewClickHandler(_controller, _viewHolder) {
                @Override
                public void handleClick() {
                    toggleActionBar();
                }
            };

            // The frame is tagged with its photo, so code holding the page view can identify which
            // photo it shows.
            _viewHolder.setTag(_photoInfo);
        }

        public View view() {
            return _viewHolder;
        }

        /**
         * True for public and private photo types, which are loaded through the profile URL path
         * in updatePhoto.
         */
        private boolean isProfilePhotos() {
            FullPhotoInfo.Type type = _photoInfo.type();
            return type.isPublic() || type.isPrivate();
        }

        /**
         * Profile photos get a URL built from the lady id and base name, with the stored URL also
         * handed to the resolver, plus a gallery transformation. Other photos use the controller's
         * chat photo description. Repeated calls replace the image request with one based on
         * current visibility.
         */
        private void updatePhoto(LazyLoadImageView view, FullPhotoInfo photo) {

            String photoBaseName = photo.baseName();

            List<FullPhotoInfo> list = controller().photosInfo();
            boolean isVisibleNow = _visiblePositions.contains(list.indexOf(photo));

            if (isProfilePhotos()) {
                ImageUrlResolver resolver = new ImageUrlResolver(
                        new PhotoUrlConstructor(controller().ladyId(), photoBaseName), photo.url());

                // The second argument is true when the page is not in the visible set, so the
                // request changes once the page scrolls into view.
                ImageDescriptionResolver descriptionResolver = new ImageDescriptionResolver(
                        resolver,
                        !isVisibleNow,
                        new ImageTransformationOption[]{ImageTransformationOption.Gallery});
                view.setPostresizeTransformDescription(descriptionResolver.postResizeTransformationDescription());
                view.setRequestedImage(descriptionResolver.requestedDescription());
            } else {
                view.setRequestedImage(
                        _controller.chatPhotoDescription(photoBaseName));
            }
        }
    }

    /**
     * Reuses the existing adapter when it is still attached, only swapping in the controller's
     * current list. Otherwise it builds a new adapter. Both paths reset the visible set to the
     * selected index before moving there.
     */
    private void updatePhotos(int selectedIndex) {
        if (_photoSliderAdapter != null
                && _photoSlider.getAdapter() == _photoSliderAdapter) {
            _photoSliderAdapter.updateData(controller().photosInfo());
            _visiblePositions.clear();
            _visiblePositions.add(selectedIndex);
            _photoSlider.setCurrentItem(selectedIndex);
            return;
        }

        // Chooses a page builder by type in order: private, paid, payment in progress, and
        // otherwise an image page.
        SliderAdapter<FullPhotoInfo> adapter = new SliderAdapter<FullPhotoInfo>(controller().photosInfo(), new SliderPageFactory<FullPhotoInfo>() {
            @Override
            public View create(FullPhotoInfo data) {
                FullPhotoInfo.Type photoType = data.type();
                if (photoType.isPrivate()) {
                    return createPrivatePhotoView();
                }
                if (photoType.isPaid()) {
                    return createPaidPhoto(data);
                }
                if (photoType.isPaymentProcess()) {
                    return createPaidPhoto(data, true);
                }
                return new PhotoCreator(controller(), data).view();
            }
        }){
            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                // When the primary page changes, the visible set collapses to that page alone and
                // all live image pages re-request their images.
                if(_lastFocused!=position){
                    _visiblePositions.clear();
                    _visiblePositions.add(position);
                    _onPhotoFocusChangedSubscription.run();
                    _lastFocused = position;
                }
                super.setPrimaryItem(container, position, object);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Finds the photo by position in the controller's current list and drops its
                // refresh runnable, so destroyed pages stop receiving focus updates.
                FullPhotoInfo data = controller().photosInfo().get(position);
                Runnable removed = _focusChangedListeners.remove(data);
                if (removed != null){
                    _onPhotoFocusChangedSubscription.unSubscribe(removed);
                }
                super.destroyItem(container, position, object);
            }
        };
        _photoSlider.setAdapter(adapter);
        _photoSliderAdapter = adapter;
        _visiblePositions.clear();
        _visiblePositions.add(selectedIndex);
        _photoSlider.setCurrentItem(selectedIndex);
    }

    private View createPaidPhoto(FullPhotoInfo photoInfo) {
        return createPaidPhoto(photoInfo, false);
    }

    /**
     * Builds the overlay for a paid photo. When inProgress is true, it shows only a spinner;
     * otherwise it shows a purchase button, and a tap on the button replaces it with a spinner
     * before calling onPaidPhotoClicked.
     */
    private View createPaidPhoto(final FullPhotoInfo photoInfo, boolean inProgress) {
        View layout = LayoutUtils.inflateLayout(controller().activity(), ResourcesUtils.getSpecializedResourceID(controller().activity(), R.layout.frame_private_photo_overlay));

        TextView title = (TextView) layout.findViewById(R.id.private_photo_title);
        title.setText(R.string.paid_photo_title);

        String overview = controller().paidPhotoOverview();
        TextView description = (TextView) layout.findViewById(R.id.private_photo_text);
        description.setText(overview);

        final StartConversationsPanel startConversationsPanel = (StartConversationsPanel) layout.findViewById(R.id.buttons);
        if (inProgress) {
            startConversationsPanel.addView(WidgetUtils.progressBar(controller().activity()), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        } else {
            LinearLayout button = (LinearLayout) LayoutUtils.inflateLayout(controller().activity(), R.layout.button_start_conversation);
            ((TextView)button.findViewById(R.id.text)).setText(R.string.private_photo_attached_button);

            int sidePadding = (int) controller().activity().getResources().getDimension(R.dimen.side_padding_large);
            // The button spans the screen minus large side padding on both sides; with a 1080 px
            // display and 48 px padding it is 984 px wide.
            int buttonWidth = ScreenUtils.displayWidth(controller().activity()) - 2*sidePadding;
            ((TextView)button.findViewById(R.id.text)).setGravity(Gravity.CENTER);

            button.setGravity(Gravity.CENTER);
            button.setBackgroundResource(ResourcesUtils.getSpecializedResourceID(controller().activity(),R.drawable.button_bg_green));
            // Hiding the button before calling the controller means each overlay can send at most
            // one click for this photo.
            new ViewClickHandler(controller(), button) {
                @Override
                public void handleClick() {
                    button.setVisibility(View.GONE);
                    ProgressBar progressBar = WidgetUtils.progressBar(controller().activity());
                    startConversationsPanel.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    controller().onPaidPhotoClicked(photoInfo);
                }
            };
            startConversationsPanel.addView(button, new LinearLayout.LayoutParams(buttonWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        new ViewClickHandler(controller(), layout) {
            @Override
            public void handleClick() {
                toggleActionBar();
            }
        };
        return layout;
    }

    /**
     * Overlay for private photos, offering the first conversation service by priority; direct
     * calls are passed over when the controller says to ignore them.
     */
    public View createPrivatePhotoView() {
        View layout = LayoutUtils.inflateLayout(controller().activity(), ResourcesUtils.getSpecializedResourceID(controller().activity(), R.layout.frame_private_photo_overlay));

        StartConversationsPanel startConversationsPanel = (StartConversationsPanel) layout.findViewById(R.id.buttons);

        boolean shouldIgnoreDirectCall = controller().shouldIgnoreDirectCall();
        ServiceInfo firstService = ServiceInfo.firstServiceByPriority(controller().profile(), shouldIgnoreDirectCall);

        // If no service qualifies, the panel is left unconfigured and the overlay only toggles the
        // action bar.
        if(firstService != null){
            startConversationsPanel.configure(controller(), _startConversationListener, firstService, controller().activity().getResources().getDimension(R.dimen.text_size_buttons_on_private_frame__amo));
        }
        new ViewClickHandler(controller(), layout) {
            @Override
            public void handleClick() {
                toggleActionBar();
            }
        };
        return layout;

    }

    public void showSystemMessage(String message) {
        _systemMessageView.show(message);
    }

    /**
     * Forwards each conversation button chosen on a private photo overlay straight to the
     * controller method of the same name.
     */
    private StartConversationListener _startConversationListener = new StartConversationListener() {
        @Override
        public void onLiveChat() {
            controller().onLiveChat();
        }

        @Override
        public void onFreeChat() {
            controller().onFreeChat();
        }

        @Override
        public void onEmailMe() {
            controller().onEmailMe();
        }

        @Override
        public void onCamShare() {
            controller().onCamShare();
        }

        @Override
        public void onSendPresent() {
            controller().onSendPresent();
        }

        @Override
        public void onDirectCall() {
            controller().onDirectCall();
        }
    };

    /**
     * Captures the index and visibility flag as values at dump time, so later changes to the
     * source view do not affect the restored state.
     */
    private static RestoreStateClosure<PhotosSliderView> dumpState(PhotosSliderView from) {
        final int currentPhotoIndex = from._photoSlider.getCurrentItem();
        final boolean currentActionBarIsVisible = from._actionBarIsVisible;

        return new RestoreStateClosure<PhotosSliderView>() {
            @Override
            public void recall(PhotosSliderView to) {
                // The counter is refreshed after moving, since it reads the slider's current item.
                to._photoSlider.setCurrentItem(currentPhotoIndex);
                to.refreshCounter();
                to._actionBarIsVisible = currentActionBarIsVisible;
                to.displayActionBar();
            }
        };
    }

    @Override
    public void recallState(RestoreStateClosure<PhotosSliderView> state) {
        state.recall(this);
    }

    @Override
    public RestoreStateClosure<PhotosSliderView> dumpState() {
        return dumpState(this);
    }


}
