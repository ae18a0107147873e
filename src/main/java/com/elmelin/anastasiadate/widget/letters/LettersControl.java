/*
 * Hosts a letters list together with a fallback "no correspondence" panel, both inflated from a
 * specialized layout, and switches which of the two is visible. init must run before the other
 * list methods, since it looks up the list view and gives it the controller, check handling and
 * sorts. It also sets the panel's title text and the action of its button. Refreshing or appending
 * data shows the list, while showNoCorrespondenceMessage swaps back to the panel. Checkable and
 * OnClickListener are the callbacks the caller supplies for tick state and for the panel button.
 */
package com.elmelin.anastasiadate.widget.letters;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.correspondence.Letter;
import com.elmelin.anastasiadate.data.correspondence.MailTemplate;
import com.elmelin.anastasiadate.utils.ResourcesUtils;
import com.elmelin.anastasiadate.views.correspondence.letters.LettersList;
import com.elmelin.anastasiadate.views.correspondence.letters.LettersListItem;
import com.elmelin.anastasiadate.widget.list.UpdatedPullingListControllerInterface;
import com.elmelin.anastasiadate.widget.list.sort.DataSort;
import com.qulix.mdtlib.utils.ViewClickHandler;

import java.util.List;

public class LettersControl extends FrameLayout {
    private LettersList _lettersList;

    public LettersControl(final Context context) {
        super(context);
        initialize();
    }

    public LettersControl(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public LettersControl(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * Delegates to the list's first visible position; with getOffset it gives the values
     * setSelectionFromTop needs to return to the same scroll spot.
     */
    public int getSelectedPosition() {
        return _lettersList.getSelection();
    }

    /**
     * Pixel top of the first visible row, or 0 when the list has no children.
     */
    public int getOffset() {
        return _lettersList.getOffset();
    }

    public void init(final UpdatedPullingListControllerInterface<Letter> controller, final boolean doRefresh, final String text, final OnClickListener onClickListener, final Checkable checkable, final DataSort[] sorts) {
        configureLettersList(controller, doRefresh, checkable, sorts);
        configureNoCorrespondenceMessage(text, onClickListener);
    }

    public void setMailTemplates(final List<MailTemplate> mailTemplates) {
        _lettersList.setMailTemplates(mailTemplates);
    }

    /**
     * Replaces the list's data and ends its refresh state, then makes the list visible in place of
     * the panel.
     */
    public void refreshList(final List<Letter> data) {
        _lettersList.refresh(data);
        showList();
    }

    /**
     * Appends a page and ends the list's load-more state, then makes the list visible.
     */
    public void addToList(final List<Letter> data) {
        _lettersList.add(data);
        showList();
    }

    /**
     * Only re-notifies the adapter; the data set itself is left as it is.
     */
    public void reloadData() {
        _lettersList.reloadData();
    }

    public void showNoCorrespondenceMessage() {
        findViewById(R.id.no_correspondence_message_parent).setVisibility(View.VISIBLE);
        findViewById(R.id.letters_list).setVisibility(View.GONE);
    }

    public void setOnDescriptionClickedListener(final LettersListItem.OnDescriptionClickedListener listener) {
        _lettersList.setOnDescriptionClickedListener(listener);
    }

    private void initialize() {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflates the layout into this frame, so the later findViewById calls find the inflated
        // list, title and button.
        inflater.inflate(ResourcesUtils.getSpecializedResourceID(getContext(), R.layout.frame_letters_control), this);
    }

    private void showList() {
        findViewById(R.id.no_correspondence_message_parent).setVisibility(View.GONE);
        findViewById(R.id.letters_list).setVisibility(View.VISIBLE);
    }

    private void configureNoCorrespondenceMessage(final String text, final OnClickListener onClickListener) {
        ((TextView) findViewById(R.id.title)).setText(text);
        // A click on the panel's button is forwarded to the caller's listener.
        new ViewClickHandler(null, findViewById(R.id.button)) {

            @Override
            public void handleClick() {
                onClickListener.onClick();
            }
        };
    }

    private void configureLettersList(final UpdatedPullingListControllerInterface<Letter> controller, final boolean doRefresh, final Checkable checkable, DataSort[] sorts) {
        // Sets the checkable before init hands the controller and sorts to the list.
        _lettersList = (LettersList) findViewById(R.id.letters_list);
        _lettersList.setCheckable(checkable);
        _lettersList.init(controller, doRefresh, sorts);
    }

    /**
     * Implemented by the caller to report and change whether a letter is ticked.
     */
    public interface Checkable {

        boolean isChecked(final Letter letter);

        void onChecked(final boolean isChecked, final Letter letter);
    }

    public interface OnClickListener {

        void onClick();
    }
}
