/*
 * Lays out a cam share screen as a tall frame sized from the video, action bar and bottom-frame
 * heights, and moves it between the ScreenStateLayout states by shifting that frame up and
 * resizing the chat log. Sizes come from dimension resources on the first global layout pass; each
 * later pass re-measures the view and treats a large gap to the root view as the soft keyboard,
 * which drives layoutForKeyboard. Vertical swipes, setToNormalLayoutState, showSmileys and
 * keyboard changes all go through changeLayoutState, which records the previous state in
 * _lastLayout so that hiding the keyboard or smileys can return to it. Chat, smileys and video
 * content views are supplied from outside and placed into fixed containers.
 */
package com.elmelin.anastasiadate.views.live.camshare;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.gesture.GestureOverlayView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.utils.ResourcesUtils;
import com.elmelin.anastasiadate.widget.VerticalResizeAnimation;
import com.elmelin.anastasiadate.widget.navigation.bar.ActionBar;
import com.elmelin.anastasiadate.widget.navigation.bar.ActionInfo;
import com.elmelin.anastasiadate.widget.styles.ActionBarButtonIcon;
import com.elmelin.anastasiadate.widget.swipe.SwipeDetector;
import com.elmelin.anastasiadate.widget.swipe.SwipeListener;
import com.qulix.mdtlib.utils.ViewClickHandler;
import com.qulix.mdtlib.views.BasicView;
import com.qulix.mdtlib.views.shift.ShiftDirection;
import com.qulix.mdtlib.views.shift.ShiftFrameLayout;

public class CamShareView extends BasicView<CamShareViewControllerInterface> {

    /**
     * Each state stands for one combination of frame shift and chat log height, applied in
     * changeLayoutState; InitializeState is the starting _lastLayout and is handled in the same
     * case as OpeningWithoutNavBarState.
     */
    enum ScreenStateLayout {
        InitializeState,
        OpeningWithoutNavBarState,
        OpeningWithNavBarState,          // + NavigationBar
        KeyboardShownState,              // + Keyboard
        SmileysShownState,               // + Smileys view
        NormalTopState,                  // top state
        NormalMiddleState,               // middle state
        NormalBottomState                // bottom state
    }

    /**
     * Pixel heights: _viewHeight is re-read on every layout pass, the dimension-based ones once on
     * the first pass, and _chatLogHeight holds the target of the latest resizeList, which the next
     * resize starts from.
     */
    private int _viewHeight, _actionBarFrameHeight, _chatLogHeight, _camShareVideoHeight, _bottomFrameHeight, _smileysKeyboardHeight;

    private ActionBar _actionBar;
    private ShiftFrameLayout _camShareFrame;
    /**
     * True until the first global layout pass, when the view has a real height and the sizes and
     * initial layout can be set up.
     */
    private boolean _isFirstLoadView = true;
    /**
     * Keyboard visibility as judged by the height check in the layout listener; layoutForKeyboard
     * runs only when this flips.
     */
    private boolean _isKeyboardShown;
    /**
     * _currentLayout is the state last applied and _lastLayout the one before it, which hiding the
     * keyboard or smileys returns to; _lastLayout starts as InitializeState, which the opening
     * case checks for.
     */
    private ScreenStateLayout _lastLayout = ScreenStateLayout.InitializeState;
    private ScreenStateLayout _currentLayout = ScreenStateLayout.OpeningWithoutNavBarState;
    /**
     * State to apply when the keyboard next hides, taking precedence over the return to
     * _lastLayout; null means none is pending.
     */
    private ScreenStateLayout _neededStateAfterKeyboardHides = null;
    /**
     * True while a chat log resize animation runs; swipes are ignored meanwhile.
     */
    private boolean _isMoving;

    /**
     * Brings the screen to NormalMiddleState with animation, asking the controller to close the
     * keyboard or smileys first when the current state shows either.
     */
    public void setToNormalLayoutState() {
        if(_currentLayout == ScreenStateLayout.SmileysShownState || _currentLayout == ScreenStateLayout.KeyboardShownState) {
            controller().hideKeyboardAndSmileys();
            // Moving the frame while the keyboard is up would be undone by the keyboard-hide
            // relayout, so the target is stored and applied in layoutForKeyboard once the
            // keyboard hides. With the keyboard already hidden no such relayout comes.
            if (_isKeyboardShown)
                _neededStateAfterKeyboardHides = ScreenStateLayout.NormalMiddleState;
            else
                changeLayoutState(ScreenStateLayout.NormalMiddleState, true);
        } else {
            changeLayoutState(ScreenStateLayout.NormalMiddleState, true);
        }
    }

    /**
     * Sets up the action bar, the layout listener and the swipe detector; sizes and the first
     * state are applied later, on the first global layout pass.
     */
    protected CamShareView(CamShareViewControllerInterface viewController) {
        super(viewController, R.layout.view_cam_share);
        initializeActionBar();
        trackViewTreeChanges();
        initializeSwipeDetector();

        new ViewClickHandler(controller(), view().findViewById(R.id.cameshare_chat_description)) {

            @Override
            public void handleClick() {}
        };

    }


    /**
     * Registers the listener that sets up sizes once and then tracks the keyboard on every layout
     * pass.
     */
    private void trackViewTreeChanges() {
        view().getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // Re-read on every pass before the keyboard check, so the targets computed
                    // through layoutForKeyboard use the height measured with or without the
                    // keyboard.
                    _viewHeight = view().getHeight();

                    // The first-pass setup runs before the keyboard check so _camShareFrame and
                    // the heights are set before layoutForKeyboard can use them.
                    if (_isFirstLoadView) {
                        _isFirstLoadView = false;
                        _actionBarFrameHeight = (int) controller().activity().getResources().getDimension(R.dimen.action_bar_height);
                        _bottomFrameHeight = (int) controller().activity().getResources().getDimension(R.dimen.cam_share_bottom_frame_height);
                        _camShareVideoHeight = (int) controller().activity().getResources().getDimension(R.dimen.cam_share_video_frame_height);
                        _camShareFrame = (ShiftFrameLayout) view().findViewById(R.id.cam_share_frame);
                        _smileysKeyboardHeight = (int) controller().activity().getResources().getDimension(R.dimen.smileys_keyboard_height);

                        // Example: view 1000 and video 400 give a chat log of 600, the same height
                        // updateChildrenHeight gives chat_log_frame.
                        _chatLogHeight = (_viewHeight - _camShareVideoHeight);
                        updateChildrenHeight();
                        // Applies the initial OpeningWithoutNavBarState without animation; as the
                        // current state already equals it, the fallback branch runs and both
                        // shifts the frame by the action bar height and resizes the chat log.
                        changeLayoutState(_currentLayout, false);
                    }

                    // Example: a root height of 1920 and a view height of 1100 give 820, so the
                    // keyboard counts as shown.
                    int heightDiff = view().getRootView().getHeight() - view().getHeight();
                    boolean isKeyboardShownBefore = _isKeyboardShown;
                    _isKeyboardShown = heightDiff > 500; // a large height difference is taken as the soft keyboard being shown
                    if (isKeyboardShownBefore != _isKeyboardShown) {
                        layoutForKeyboard();
                    }
                }
            });
    }

    /**
     * Replaces whatever the chat container holds with the given view; Android's addView throws if
     * the view already has a parent, which holds for setSmileysView and setVideoView too.
     */
    public void setChatView(View view) {
        final ViewGroup container = (ViewGroup)view().findViewById(R.id.camshare_chat_view);
        container.removeAllViews();
        container.addView(view);
    }

    /**
     * Same replacement for the smileys container, whose shown state changeLayoutState makes room
     * for by shifting the frame.
     */
    public void setSmileysView(View view) {
        final ViewGroup container = (ViewGroup)view().findViewById(R.id.smileys_frame_view);
        container.removeAllViews();
        container.addView(view);
    }

    /**
     * Same replacement for the video holder.
     */
    public void setVideoView(View view) {
        final ViewGroup container = (ViewGroup)view().findViewById(R.id.camshare_video_holder);
        container.removeAllViews();
        container.addView(view);
    }

    /**
     * True enters SmileysShownState and hides the chat description; false returns to _lastLayout
     * only when smileys are the current state and otherwise does nothing.
     */
    public void showSmileys(boolean immediately) {
        if (immediately) {
            changeLayoutState(ScreenStateLayout.SmileysShownState, false);
            view().findViewById(R.id.cameshare_chat_description).setVisibility(View.GONE);
        } else {
            if (_currentLayout == ScreenStateLayout.SmileysShownState) {
                changeLayoutState(_lastLayout, false);
                view().findViewById(R.id.cameshare_chat_description).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the keyboard wait overlay; hideKeyboardWaitDialog hides it, and nothing here ties
     * either to the keyboard check.
     */
    public void showKeyboardWaitDialog() {
        view().findViewById(R.id.keyboard_wait_dialog).setVisibility(View.VISIBLE);
    }

    public void hideKeyboardWaitDialog() {
        view().findViewById(R.id.keyboard_wait_dialog).setVisibility(View.GONE);
    }

    /**
     * Called from the layout listener only when keyboard visibility flips. Showing the keyboard
     * enters KeyboardShownState; hiding it re-enters smileys, applies a pending target, or returns
     * to _lastLayout.
     */
    private void layoutForKeyboard() {

        if (_isKeyboardShown) {
            changeLayoutState(ScreenStateLayout.KeyboardShownState, false);
            view().findViewById(R.id.cameshare_chat_description).setVisibility(View.GONE);
        } else {
            // Smileys are current as the keyboard hides. Because changeLayoutState kept
            // _lastLayout at the pre-keyboard state, the screen goes back to it and then re-enters
            // smileys, so the smileys shift is computed from that base.
            if(_currentLayout == ScreenStateLayout.SmileysShownState) {
                // The opening states skip resizing when leaving SmileysShownState, so their chat
                // log height is set here first, without animation. With view 1000, video 400,
                // action bar 80 and bottom 100: 420 with the nav bar, 500 without.
                if (_lastLayout == ScreenStateLayout.OpeningWithNavBarState) {
                    resizeList(_chatLogHeight, _viewHeight - (_camShareVideoHeight + _actionBarFrameHeight) - _bottomFrameHeight, false);
                } else if (_lastLayout == ScreenStateLayout.OpeningWithoutNavBarState) {
                    resizeList(_chatLogHeight, _viewHeight - _camShareVideoHeight - _bottomFrameHeight, false);
                }

                changeLayoutState(_lastLayout, false);
                showSmileys(true);
            } else {
                // Set when smileys were swapped for the keyboard or by setToNormalLayoutState;
                // cleared once applied so later hides fall back to _lastLayout.
                if (_neededStateAfterKeyboardHides != null) {
                    changeLayoutState(_neededStateAfterKeyboardHides, false);
                    _neededStateAfterKeyboardHides = null;
                    view().findViewById(R.id.cameshare_chat_description).setVisibility(View.VISIBLE);
                } else {
                    changeLayoutState(_lastLayout, false);
                    view().findViewById(R.id.cameshare_chat_description).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Only the dialog's OK button asks the controller to update the chat after the connection
     * error.
     */
    public void showConnectionErrorDialog() {

        new AlertDialog.Builder(controller().activity())
            .setMessage(R.string.error_server_connection_timeout)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    controller().updateChatAfterConnectionError();
                }
            })
            .show();

    }

    /**
     * Refreshes only the online subtitle.
     */
    public void updateView() {
        _actionBar.setSubTitle(getOnlineStatus());
    }

    /**
     * Sets fixed heights from the measured and dimension sizes. The cam share frame is taller than
     * the view by exactly the action bar and bottom frame heights, the amounts changeLayoutState
     * shifts it by.
     */
    private void updateChildrenHeight() {
        view().findViewById(R.id.top_video_frame)
            .setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, _camShareVideoHeight + _actionBarFrameHeight));
        view().findViewById(R.id.chat_log_frame)
            .setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, _viewHeight - _camShareVideoHeight));
        _camShareFrame.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, _viewHeight + _bottomFrameHeight + _actionBarFrameHeight));
    }

    private void initializeActionBar() {
        // The left action goes back through the controller; the subtitle reflects the profile at
        // construction until updateView refreshes it.
        _actionBar = (ActionBar) view().findViewById(R.id.action_bar);
        _actionBar.setTitle(R.string.bar_title_cam_share);
        _actionBar.setSubTitle(getOnlineStatus());
        _actionBar.setLeftAction(controller(), new ActionInfo(new Runnable() {

            @Override
            public void run() {
                controller().onBackAction();
            }
        }, ResourcesUtils.getSpecializedResourceID(controller().activity(), ActionBarButtonIcon.BACK.iconId())));
    }

    /**
     * Online means a profile is loaded and its availability is non-zero; a null profile reads as
     * offline.
     */
    private String getOnlineStatus() {
        boolean isOnline = controller().fullProfile() != null && controller().fullProfile().availability() != 0;

        return controller().activity().getString(isOnline ? R.string.online : R.string.offline);
    }

    /**
     * Vertical swipes on the gesture overlay run onUpSwipe and onDownSwipe.
     */
    private void initializeSwipeDetector() {
        new SwipeDetector(controller().activity(), (GestureOverlayView)(view().findViewById(R.id.frame_gesture_overlay)),
                                    new SwipeListener(controller().activity())
                                        .withOnUpSwipeRunnable(onUpSwipe())
                                        .withOnDownSwipeRunnable(onDownSwipe())
                                        .withViewController(controller()));
    }

    /*
    * Screens shifts between each other.
    */

    private void changeLayoutState(ScreenStateLayout state, boolean shouldAnimate) {
        // Each case shifts the frame up by a fixed amount and most also resize the chat log from
        // its recorded height to a new target; the state bookkeeping follows. Examples below use
        // view 1000, video 400, action bar 80, bottom 100.
        switch (state) {
            case InitializeState:
            case OpeningWithoutNavBarState: {
                // Leaving SmileysShownState after the first transition only shifts and keeps the
                // chat log height; every other path shifts by 80 and resizes to 1000-400-100 =
                // 500.
                if ((_currentLayout != ScreenStateLayout.OpeningWithoutNavBarState && _currentLayout != ScreenStateLayout.OpeningWithNavBarState && _currentLayout != ScreenStateLayout.KeyboardShownState) && _lastLayout != ScreenStateLayout.InitializeState) {
                    if (_currentLayout == ScreenStateLayout.SmileysShownState) {
                        _camShareFrame.shift(ShiftDirection.Up, _actionBarFrameHeight, shouldAnimate);
                    } else {
                        _camShareFrame.shift(ShiftDirection.Up, _actionBarFrameHeight, shouldAnimate);
                        resizeList(_chatLogHeight, _viewHeight - _camShareVideoHeight - _bottomFrameHeight, shouldAnimate);
                    }
                } else {
                    _camShareFrame.shift(ShiftDirection.Up, _actionBarFrameHeight, shouldAnimate);
                    resizeList(_chatLogHeight, _viewHeight - _camShareVideoHeight - _bottomFrameHeight, shouldAnimate);
                }
                break;
            }
            case OpeningWithNavBarState: {
                // Every branch shifts by 0; only when leaving SmileysShownState is the resize to
                // 1000-480-100 = 420 skipped.
                if (_currentLayout == ScreenStateLayout.OpeningWithoutNavBarState || _currentLayout == ScreenStateLayout.KeyboardShownState) {
                    _camShareFrame.shift(ShiftDirection.Up, 0, shouldAnimate);
                    resizeList(_chatLogHeight, _viewHeight - (_camShareVideoHeight + _actionBarFrameHeight) - _bottomFrameHeight, shouldAnimate);
                } else if (_currentLayout == ScreenStateLayout.SmileysShownState) {
                    _camShareFrame.shift(ShiftDirection.Up, 0, shouldAnimate);
                } else {
                    _camShareFrame.shift(ShiftDirection.Up, 0, shouldAnimate);
                    resizeList(_chatLogHeight, _viewHeight - (_camShareVideoHeight + _actionBarFrameHeight) - _bottomFrameHeight, shouldAnimate);
                }
                break;
            }
            case KeyboardShownState: {
                // Most branches shift by the action bar height plus 200 and resize to view minus
                // video plus 200, 280 and 800 in the example; from NormalMiddleState the bottom
                // frame height is added to both, giving 380 and 900.
                if (_currentLayout == ScreenStateLayout.OpeningWithNavBarState || _currentLayout == ScreenStateLayout.NormalTopState) {
                    _camShareFrame.shift(ShiftDirection.Up, _actionBarFrameHeight + 200, shouldAnimate);
                    resizeList(_chatLogHeight, _viewHeight - (_camShareVideoHeight - 200), shouldAnimate);
                } else if(_currentLayout == ScreenStateLayout.OpeningWithoutNavBarState || _currentLayout == ScreenStateLayout.NormalBottomState) {
                    _camShareFrame.shift(ShiftDirection.Up, _actionBarFrameHeight + 200, shouldAnimate);
                    resizeList(_chatLogHeight, _viewHeight - (_camShareVideoHeight - 200), shouldAnimate);
                } else if(_currentLayout == ScreenStateLayout.NormalMiddleState) {
                    _camShareFrame.shift(ShiftDirection.Up, _actionBarFrameHeight + 200 + _bottomFrameHeight, shouldAnimate);
                    resizeList(_chatLogHeight, _viewHeight - _camShareVideoHeight + 200 + _bottomFrameHeight, shouldAnimate);
                } else {
                    _camShareFrame.shift(ShiftDirection.Up, _actionBarFrameHeight + 200, shouldAnimate);
                    resizeList(_chatLogHeight, _viewHeight - (_camShareVideoHeight - 200), shouldAnimate);
                }
                break;
            }
            case SmileysShownState: {
                // The smileys shift depends on whether the action bar is already hidden: it adds
                // the action bar height only where the current layout already hides it.
                if(_currentLayout == ScreenStateLayout.OpeningWithNavBarState || _currentLayout == ScreenStateLayout.NormalTopState) {
                    // No branch resizes the chat log. With a smileys height of 300: 200 from the
                    // nav bar or top state, 280 from OpeningWithoutNavBarState, 380 from the
                    // middle or bottom state, 200 otherwise.
                    _camShareFrame.shift(ShiftDirection.Up, _smileysKeyboardHeight  - _bottomFrameHeight, shouldAnimate);
                } else if(_currentLayout == ScreenStateLayout.OpeningWithoutNavBarState) {
                    _camShareFrame.shift(ShiftDirection.Up, _smileysKeyboardHeight + (_actionBarFrameHeight - _bottomFrameHeight), shouldAnimate);
                } else if(_currentLayout == ScreenStateLayout.NormalMiddleState || _currentLayout == ScreenStateLayout.NormalBottomState) {
                    _camShareFrame.shift(ShiftDirection.Up, _smileysKeyboardHeight + _actionBarFrameHeight , shouldAnimate);
                } else {
                    _camShareFrame.shift(ShiftDirection.Up, _smileysKeyboardHeight  - _bottomFrameHeight, shouldAnimate);
                }
                break;
            }
            case NormalTopState: {
                _camShareFrame.shift(ShiftDirection.Up, 0, shouldAnimate);
                // The only target that depends on the controller: the chat log grows by the input
                // view height, e.g. 1000-400-80+60 = 580 for an input of 60.
                resizeList(_chatLogHeight, _viewHeight - _camShareVideoHeight - _actionBarFrameHeight + controller().inputViewHeight(), shouldAnimate);
                break;
            }
            case NormalMiddleState: {
                // Shift 80 and chat log 600 in the example, the same sizes as the first layout
                // pass.
                _camShareFrame.shift(ShiftDirection.Up, _actionBarFrameHeight, shouldAnimate);
                resizeList(_chatLogHeight, _viewHeight - _camShareVideoHeight, shouldAnimate);
                break;
            }
            case NormalBottomState: {
                // Shift 180 in the example; the chat log stays at view minus video.
                _camShareFrame.shift(ShiftDirection.Up, _actionBarFrameHeight + _bottomFrameHeight, shouldAnimate);
                resizeList(_chatLogHeight, _viewHeight - _camShareVideoHeight, shouldAnimate);
                break;
            }
        }

        // Swapping smileys for the keyboard stores the pre-smileys layout, so hiding the keyboard
        // returns there instead of to smileys.
        if (_currentLayout == ScreenStateLayout.SmileysShownState && state == ScreenStateLayout.KeyboardShownState) {
            _neededStateAfterKeyboardHides = _lastLayout;
        }

        // Swapping the keyboard for smileys keeps _lastLayout at the pre-keyboard state, which
        // layoutForKeyboard relies on when the keyboard then hides.
        if (!(state == ScreenStateLayout.SmileysShownState && _currentLayout == ScreenStateLayout.KeyboardShownState)) {
            _lastLayout = _currentLayout;
        }

        _currentLayout = state;
    }

    /**
     * Down swipes step towards the top: OpeningWithoutNavBar to OpeningWithNavBar, Bottom to
     * Middle, Middle to Top; other states, an open keyboard or smileys, or a running resize make
     * it a no-op.
     */
    private Runnable onDownSwipe() {
        return new Runnable() {

            @Override
            public void run() {
                if (!_isKeyboardShown && !controller().smileysShown() && !_isMoving) {
                    switch (_currentLayout) {
                        case OpeningWithoutNavBarState:
                            changeLayoutState(ScreenStateLayout.OpeningWithNavBarState, true);
                            break;
                        case NormalBottomState:
                            changeLayoutState(ScreenStateLayout.NormalMiddleState, true);
                            break;
                        case NormalMiddleState:
                            changeLayoutState(ScreenStateLayout.NormalTopState, true);
                            break;
                    }
                }
            }
        };
    }

    /**
     * Up swipes mirror onDownSwipe in the other direction, under the same guards.
     */
    private Runnable onUpSwipe() {
        return new Runnable() {

            @Override
            public void run() {
                if (!_isKeyboardShown && !controller().smileysShown() && !_isMoving) {
                    switch (_currentLayout) {
                        case OpeningWithNavBarState:
                            changeLayoutState(ScreenStateLayout.OpeningWithoutNavBarState, true);
                            break;
                        case NormalTopState:
                            changeLayoutState(ScreenStateLayout.NormalMiddleState, true);
                            break;
                        case NormalMiddleState:
                            changeLayoutState(ScreenStateLayout.NormalBottomState, true);
                            break;
                    }
                }
            }
        };
    }

    // Resize list view

    private void resizeList(float currentHeight, float targetHeight, boolean canAnimate) {
        // Moves the chat log frame from currentHeight to targetHeight, animated or at once.
        final FrameLayout chatLogFrame = (FrameLayout) view().findViewById(R.id.chat_log_frame);
        // Recorded before any animation ends, so a following call starts from this target even
        // while the animation still runs.
        _chatLogHeight = (int)targetHeight;

        // Only the animated path sets _isMoving, through the animation's start and end callbacks.
        if (canAnimate) {
            chatLogFrame.startAnimation(new VerticalResizeAnimation(chatLogFrame, currentHeight,
                            targetHeight, new Animation.AnimationListener() {

                                @Override
                                public void onAnimationStart(Animation animation) {
                                    _isMoving = true;
                                }
                                @Override
                                public void onAnimationRepeat(Animation animation) {}
                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    _isMoving = false;
                                }
                            }
            ));
        } else {
            // The expression equals targetHeight truncated to int; the height is applied at once.
            chatLogFrame.getLayoutParams().height = (int) (currentHeight + (targetHeight - currentHeight));
            chatLogFrame.requestLayout();
        }
    }

    /**
     * Reports the keyboard state from the latest layout pass.
     */
    public boolean isKeyboardShown() {
        return _isKeyboardShown;
    }
}
