/*
 * Binds one Letter into a reused row view. The row shows the lady's name (empty when there is
 * none), the subject, the date in the device's date format, and a check box when a Checkable is
 * given. update runs each time the row gets data, so each step resets any state a recycled view
 * could carry over.
 */
package com.elmelin.anastasiadate.views.correspondence.letters;

import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.correspondence.Letter;
import com.elmelin.anastasiadate.widget.letters.LettersControl;
import com.qulix.mdtlib.lists.ListItem;

import java.util.Date;

/**
 * A letter's row: the check box for deletion, the lady's name, the subject (bold while unread) and the
 * date.
 */
public class LettersListItem extends ListItem<Letter> {

    /**
     * Told when the subject line of a row is tapped.
     */
    public interface OnDescriptionClickedListener {

        void onDescriptionClicked(Letter letter);
    }

    /**
     * Null means no deletion mode, and the check box stays hidden.
     */
    private final LettersControl.Checkable _checkable;
    /**
     * When null, the subject gets no tap handler of its own.
     */
    private final OnDescriptionClickedListener _descriptionListener;

    public LettersListItem(LettersControl.Checkable checkable, OnDescriptionClickedListener descriptionListener) {
        _checkable = checkable;
        _descriptionListener = descriptionListener;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.list_item_letter;
    }

    @Override
    protected void update() {
        final Letter letter = getData();
        View view = getView();
        ((TextView) view.findViewById(R.id.list_item_name)).setText(letter.lady() != null ? letter.lady().name() : "");
        TextView subject = (TextView) view.findViewById(R.id.subject);
        subject.setText(letter.subject());
        // Unread letters are bold and read ones normal, so a reused row never keeps the previous
        // letter's weight.
        subject.setTypeface(null, letter.read() ? Typeface.NORMAL : Typeface.BOLD);
        if (_descriptionListener != null)
            subject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _descriptionListener.onDescriptionClicked(letter);
                }
            });
        ((TextView) view.findViewById(R.id.date)).setText(DateFormat.getDateFormat(getContext()).format(new Date(letter.date())));

        CheckBox check = (CheckBox) view.findViewById(R.id.check);
        // The listener is dropped before the state is set, so a reused row does not report its old letter.
        check.setOnCheckedChangeListener(null);
        check.setVisibility(_checkable != null ? View.VISIBLE : View.GONE);
        if (_checkable != null) {
            // The checked state comes from the Checkable rather than the view, so checks survive
            // scrolling and rebinding.
            check.setChecked(_checkable.isChecked(letter));
            check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // This fires only on user toggles, because setChecked ran before the listener
                    // was attached.
                    _checkable.onChecked(isChecked, letter);
                }
            });
        }
    }
}
