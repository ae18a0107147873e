/*
 * A pulling list of letters whose rows come from a factory. The factory gives each new
 * LettersListItem the list's current check source and subject-tap listener.
 */
package com.elmelin.anastasiadate.views.correspondence.letters;

import android.content.Context;
import android.util.AttributeSet;

import com.elmelin.anastasiadate.data.correspondence.Letter;
import com.elmelin.anastasiadate.data.correspondence.MailTemplate;
import com.elmelin.anastasiadate.widget.letters.LettersControl;
import com.elmelin.anastasiadate.widget.list.UpdatedPullingList;
import com.qulix.mdtlib.functional.Factory;

import java.util.List;

/**
 * The pulling list of a mailbox folder, one LettersListItem a letter.
 */
public class LettersList extends UpdatedPullingList<Letter, LettersListItem> {

    /**
     * Null hides the check boxes in rows built while it is unset.
     */
    private LettersControl.Checkable _checkable;
    private LettersListItem.OnDescriptionClickedListener _descriptionListener;

    public LettersList(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCheckable(final LettersControl.Checkable checkable) {
        _checkable = checkable;
    }

    /**
     * The templates are not kept; the call only reloads the list data.
     */
    public void setMailTemplates(final List<MailTemplate> mailTemplates) {
        reloadData();
    }

    /**
     * Setters affect only rows created afterwards, because each row receives the listener when it
     * is built.
     */
    public void setOnDescriptionClickedListener(final LettersListItem.OnDescriptionClickedListener listener) {
        _descriptionListener = listener;
    }

    @Override
    protected Factory<LettersListItem> listItemFactory() {
        return new Factory<LettersListItem>() {
            @Override
            public LettersListItem create() {
                return new LettersListItem(_checkable, _descriptionListener);
            }
        };
    }
}
