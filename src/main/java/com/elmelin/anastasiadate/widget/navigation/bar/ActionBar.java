/*
 * Inflates the bar's layout into itself once and keeps its views in fields. A screen calls reset,
 * then sets the title, subtitle, logo and the actions it needs; each set…Action call shows and
 * enables its button and attaches the action, while reset hides the buttons again and drops their
 * clicks. The four edge buttons take a ViewController for their clicks and the two center buttons
 * take none. Center buttons also carry a selected state and a counter, and their window positions
 * can be read.
 */
package com.elmelin.anastasiadate.widget.navigation.bar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmelin.anastasiadate.R;
import com.qulix.mdtlib.utils.ViewClickHandler;
import com.qulix.mdtlib.views.interfaces.ViewController;

/**
 * The bar at the top of a screen: a left button or logo, a title with a subtitle, two center
 * buttons with counters, and three buttons on the right (middle side, right side, right).
 * Buttons stay hidden until an action is set for them.
 */
public class ActionBar extends FrameLayout {
    private ImageView _left;
    private ImageView _leftLogo;
    private TextView _title;
    private TextView _subTitle;
    /**
     * Center buttons are containers: the click and selection go on the container, while the
     * drawable and counter go on its children.
     */
    private View _centerLeft;
    private ImageView _centerLeftIcon;
    private TextView _centerLeftCounter;
    private View _centerRight;
    private ImageView _centerRightIcon;
    private TextView _centerRightCounter;
    private ImageView _middleSide;
    private ImageView _rightSide;
    private ImageView _right;

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Called from the constructor so every field is set before any other method can run.
        init();
    }

    private void init() {
        // Attached to this FrameLayout, so the layout's views become its children and the lookups
        // below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.widget_action_bar, this, true);
        _left = (ImageView) findViewById(R.id.action_bar_left);
        _leftLogo = (ImageView) findViewById(R.id.action_bar_left_logo);
        _title = (TextView) findViewById(R.id.action_bar_title);
        _subTitle = (TextView) findViewById(R.id.action_bar_subtitle);
        _centerLeft = findViewById(R.id.action_bar_center_left);
        _centerLeftIcon = (ImageView) findViewById(R.id.action_bar_center_left_icon);
        _centerLeftCounter = (TextView) findViewById(R.id.action_bar_center_left_counter);
        _centerRight = findViewById(R.id.action_bar_center_right);
        _centerRightIcon = (ImageView) findViewById(R.id.action_bar_center_right_icon);
        _centerRightCounter = (TextView) findViewById(R.id.action_bar_center_right_counter);
        _middleSide = (ImageView) findViewById(R.id.action_bar_middle_side);
        _rightSide = (ImageView) findViewById(R.id.action_bar_right_side);
        _right = (ImageView) findViewById(R.id.action_bar_right);
    }

    /**
     * Hides every button and the logo and clears the title and subtitle. Counter values are kept.
     */
    public void reset() {
        // hideButton also drops the click listener, so a button left over from the previous screen
        // cannot run its old action.
        hideButton(_left);
        hideButton(_centerLeft);
        hideButton(_centerRight);
        hideButton(_middleSide);
        hideButton(_rightSide);
        hideButton(_right);
        _leftLogo.setVisibility(View.GONE);
        // Clears the center highlights so the next screen does not inherit them.
        unselectCenterLeftAction();
        unselectCenterRightAction();
        setTitle(null);
        // Goes through setSubTitle so the subtitle line is hidden as well as emptied.
        setSubTitle(null);
    }

    public void setTitle(String title) {
        _title.setText(title);
    }

    public void setTitle(int titleId) {
        // Resolves the string resource with the view's own context.
        setTitle(getContext().getString(titleId));
    }

    /**
     * A null or empty subtitle hides the subtitle line.
     */
    public void setSubTitle(String subTitle) {
        _subTitle.setText(subTitle);
        // Example: "" sets empty text and hides the line; " " is not empty, so the line stays
        // visible.
        _subTitle.setVisibility(subTitle == null || subTitle.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public void setLeftLogo(int logoId) {
        _leftLogo.setImageResource(logoId);
        _leftLogo.setVisibility(View.VISIBLE);
    }

    public void setLeftAction(ViewController controller, ActionInfo info) {
        // For the edge buttons the same ImageView is both the click target and the icon.
        showButton(controller, _left, _left, info);
    }

    public void setRightAction(ViewController controller, ActionInfo info) {
        showButton(controller, _right, _right, info);
    }

    public void setMiddleSideAction(ViewController controller, ActionInfo info) {
        showButton(controller, _middleSide, _middleSide, info);
    }

    public void setRightSideAction(ViewController controller, ActionInfo info) {
        showButton(controller, _rightSide, _rightSide, info);
    }

    public void setCenterLeftAction(ActionInfo info) {
        // The drawable goes on the icon child while visibility and the click go on the container;
        // no controller is passed.
        showButton(null, _centerLeft, _centerLeftIcon, info);
    }

    public void setCenterRightAction(ActionInfo info) {
        showButton(null, _centerRight, _centerRightIcon, info);
    }

    public void setEnabledRightButton(boolean enabled) {
        // A later setRightAction enables the button again, since showButton always sets it
        // enabled.
        _right.setEnabled(enabled);
    }

    public void selectCenterLeftAction() {
        _centerLeft.setSelected(true);
    }

    public void unselectCenterLeftAction() {
        _centerLeft.setSelected(false);
    }

    public void selectCenterRightAction() {
        _centerRight.setSelected(true);
    }

    public void unselectCenterRightAction() {
        _centerRight.setSelected(false);
    }

    /**
     * Horizontal center of the center-left button in window coordinates.
     */
    public int getCenterLeftButtonCenterPosition() {
        return centerPosition(_centerLeft);
    }

    public int getCenterRightButtonCenterPosition() {
        // Same calculation as the center-left button, for the center-right one.
        return centerPosition(_centerRight);
    }

    /**
     * Zero or less hides the counter badge.
     */
    public void setCenterLeftCounterValue(int value) {
        setCounter(_centerLeftCounter, value);
    }

    public void setCenterRightCounterValue(int value) {
        setCounter(_centerRightCounter, value);
    }

    private static void setCounter(TextView counter, int value) {
        // The text is set even when the badge is hidden, so 0 still replaces a stale number.
        counter.setText(String.valueOf(value));
        // Example: 3 shows "3"; 0 or -2 hides the badge.
        counter.setVisibility(value > 0 ? View.VISIBLE : View.GONE);
    }

    private static int centerPosition(View button) {
        int[] location = new int[2];
        // getLocationInWindow fills x, then y of the view's top-left corner; only x is used.
        button.getLocationInWindow(location);
        // Example: a 100-pixel-wide button at x 260 gives 260 + 50 = 310; an odd width rounds
        // down, so 101 also adds 50.
        return location[0] + button.getWidth() / 2;
    }

    private static void hideButton(View button) {
        button.setVisibility(View.GONE);
        // With no listener left, a hidden button holds no reference to its old action.
        button.setOnClickListener(null);
    }

    /**
     * Shows the button with the action's icon; a press runs the action while the controller is
     * active (always when no controller is given).
     */
    private static void showButton(ViewController controller, View button, ImageView icon, final ActionInfo info) {
        // For center buttons, icon is a child of button rather than the button itself.
        icon.setImageResource(info.iconId());
        // Enabled here because setEnabledRightButton may have disabled the right button earlier.
        button.setEnabled(true);
        button.setVisibility(View.VISIBLE);
        new ViewClickHandler(controller, button) {
            @Override
            public void handleClick() {
                // The Runnable is read at click time, so the ActionInfo must hold a non-null
                // action by then.
                info.action().run();
            }
        };
    }
}
