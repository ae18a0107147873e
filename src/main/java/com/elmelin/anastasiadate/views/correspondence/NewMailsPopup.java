/*
 * Shows a popup window listing unread inbox letters near the top of the activity. show requests
 * the first inbox page, newest first. On success, showLetters keeps only the unread letters, adds
 * one row for each, and shows the window; onDismiss runs when the window closes. On an error code,
 * null data or a finishing activity, no window appears and onDismiss runs at once, so the caller
 * hears back in both paths.
 */
package com.elmelin.anastasiadate.views.correspondence;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.data.correspondence.Letter;
import com.elmelin.anastasiadate.dispatch.correspondence.LettersStorage;
import com.elmelin.anastasiadate.utils.NavigationUtils;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.qulix.mdtlib.operation.Operation;
import com.qulix.mdtlib.utils.LayoutUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The popup under the bar's inbox button listing the unread letters of the inbox's first page, newest
 * first. onDismiss runs when it closes.
 */
public class NewMailsPopup {

    /**
     * Only this many letters are fetched, so unread letters past the first 20 are not listed.
     */
    private static final int LETTERS_COUNT = 20;

    private final Activity _activity;
    private final Runnable _onDismiss;

    public NewMailsPopup(Activity activity, Runnable onDismiss) {
        _activity = activity;
        _onDismiss = onDismiss;
    }

    /**
     * Loads the inbox and shows the unread letters at anchor (the button's center x); an error closes
     * nothing but shows no popup, and onDismiss runs at once.
     */
    public Operation show(final int anchor) {
        // The caller holds the returned Operation and may cancel it before the answer arrives.
        return ApiServer.instance().getInboxLetters("date-desc", 0, LETTERS_COUNT, new ApiReceiver<List<Letter>>() {
            @Override
            public void receive(int errorKey, List<Letter> data, ErrorList errors) {
                // The finishing check keeps a window from being attached to an activity that is
                // closing.
                if (errorKey != 200 || data == null || _activity.isFinishing()) {
                    _onDismiss.run();
                    return;
                }
                showLetters(anchor, data);
            }
        }).inForeGround();
    }

    private void showLetters(int anchor, List<Letter> letters) {
        View content = LayoutUtils.inflateLayout(_activity, R.layout.popup_new_mails);
        LinearLayout list = (LinearLayout) content.findViewById(R.id.new_mails_list);
        // The last argument makes the window focusable, so it takes touches and keys while it is
        // shown.
        final PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Unread letters are collected into their own list, which is also handed to the details
        // screen as the letters of its strip.
        final List<Letter> unread = new ArrayList<Letter>();
        for (Letter letter : letters)
            if (!letter.read())
                unread.add(letter);
        for (final Letter letter : unread) {
            View row = LayoutUtils.inflateLayout(_activity, R.layout.list_item_letter);
            // The row layout is shared with the folder lists, and its deletion check box has no
            // role here.
            row.findViewById(R.id.check).setVisibility(View.GONE);
            ((TextView) row.findViewById(R.id.list_item_name)).setText(letter.lady() != null ? letter.lady().name() : "");
            ((TextView) row.findViewById(R.id.subject)).setText(letter.subject());
            // A tap opens the letter, with the new letters in its strip.
            row.setOnClickListener(v -> {
                // Dismissing first runs onDismiss before the details screen opens.
                popup.dismiss();
                NavigationUtils.goToDetailedLetter(_activity, letter, new LettersStorage(unread));
            });
            list.addView(row);
        }
        // For example, 20 letters that are all read produce no rows, so the empty message is
        // shown.
        content.findViewById(R.id.no_new_mails).setVisibility(list.getChildCount() == 0 ? View.VISIBLE : View.GONE);

        // A background drawable is set together with outside touchability, so a touch outside the
        // window dismisses it.
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                _onDismiss.run();
            }
        });
        // The window is placed against the decor view, in window coordinates.
        View root = _activity.getWindow().getDecorView();
        int top = (int) _activity.getResources().getDimension(R.dimen.new_mails_popup_top);
        // x is the anchor minus a quarter of the root width, clamped at 0. On a 1080-wide root,
        // anchor 900 gives 900 - 270 = 630, and anchor 200 gives 0.
        popup.showAtLocation(root, Gravity.TOP | Gravity.LEFT, Math.max(0, anchor - root.getWidth() / 4), top);
    }
}
