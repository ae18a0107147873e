/*
 * Shows a single text field for writing a letter, with an action bar whose send and cancel buttons
 * and the hardware back key all forward to the controller. Every text change re-checks the content
 * through LettersUtils and enables or disables the send button. When the view is rebuilt, the
 * typed text is saved as a closure by dumpState and written back into the new instance through
 * recallState.
 */
package com.elmelin.anastasiadate.views.correspondence.compose;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.member.Person;
import com.elmelin.anastasiadate.utils.KeyboardUtils;
import com.elmelin.anastasiadate.utils.LettersUtils;
import com.elmelin.anastasiadate.utils.ResourcesUtils;
import com.elmelin.anastasiadate.widget.navigation.bar.ActionBar;
import com.elmelin.anastasiadate.widget.navigation.bar.ActionInfo;
import com.qulix.mdtlib.concurrency.CTHandler;
import com.qulix.mdtlib.views.BasicView;
import com.qulix.mdtlib.views.RestoreStateClosure;
import com.qulix.mdtlib.views.interfaces.StatefulView;

/**
 * Saved state is a RestoreStateClosure holding only the body text; nothing else on screen is kept
 * across a rebuild.
 */
public class ComposeMailView extends BasicView<ComposeMailViewControllerInterface> implements StatefulView<RestoreStateClosure<ComposeMailView>> {

    private final EditText _composeBodyEditText;
    private ActionBar _actionBar;

    /**
     * The two view lookups come before configureActionBar, because that method uses both fields
     * and sets the send button from the field's current length.
     */
    protected ComposeMailView(ComposeMailViewControllerInterface controller) {
        super(controller, R.layout.view_compose_mail);
        _composeBodyEditText = (EditText) view().findViewById(R.id.compose_body);
        _composeBodyEditText.setCursorVisible(true);
        _composeBodyEditText.requestFocus();
        _actionBar = (ActionBar) view().findViewById(R.id.action_bar);
        _composeBodyEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                // Keys other than back return false, so normal typing still reaches the EditText.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    // Both the key-down and the key-up are taken; back is handled once, on the key-up.
                    if (event.getAction() == KeyEvent.ACTION_UP)
                        controller().handleBack();
                    result = true;
                }
                return result;
            }
        });
        _composeBodyEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                // This runs after every edit, including setText during state restore, so the send
                // button always follows the current content.
                final boolean messageTextNotEmpty = LettersUtils.letterContentIsValid(s.toString());
                setEnabledSendButton(messageTextNotEmpty);
            }
        });
        configureActionBar();
    }

    private void setEnabledSendButton(boolean enabled) {
        _actionBar.setEnabledRightButton(enabled);
    }

    private void configureActionBar() {
        _actionBar.setTitle(R.string.compose_action_bar_title);
        final Person lady = controller().lady();
        // Every "__name__" in the subtitle resource is replaced with the lady's name, so a
        // subtitle of "To __name__" becomes "To Anna" for a lady named Anna.
        _actionBar.setSubTitle(controller().activity().getString(R.string.compose_subtitle).replace("__name__", lady.name()));
        _actionBar.setRightAction(controller(), new ActionInfo(new Runnable() {
            @Override
            public void run() {
                // The press is posted through CTHandler, so onSendPressed runs later as a separate
                // task rather than inside the action bar's click callback.
                CTHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        controller().onSendPressed();
                    }
                });
            }
        }, ResourcesUtils.getSpecializedResourceID(controller().activity(), R.drawable.action_bar_send_mail)));
        _actionBar.setLeftAction(controller(), new ActionInfo(new Runnable() {
            @Override
            public void run() {
                CTHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        controller().onCancelPressed();
                    }
                });
            }
        }, ResourcesUtils.getSpecializedResourceID(controller().activity(), R.drawable.action_bar_cancel)));

        // No text-changed event has fired yet, so the starting state comes from a plain length
        // check; the watcher takes over from the first edit.
        final boolean messageTextNotEmpty = _composeBodyEditText.length() > 0;
        setEnabledSendButton(messageTextNotEmpty);

    }

    public void hideKeyboard() {
        // Focus is cleared before the keyboard is hidden, so the field no longer holds input focus
        // afterwards.
        _composeBodyEditText.clearFocus();
        KeyboardUtils.hideKeyboard(_composeBodyEditText);
    }

    public String enteredText() {
        return _composeBodyEditText.getText().toString();
    }

    /**
     * The text is copied into a String when the state is dumped, so later edits to the old view do
     * not change the snapshot. The closure writes into whichever view is passed to recall.
     */
    private static RestoreStateClosure<ComposeMailView> dumpState(final ComposeMailView composeMailView) {
        final String currentComposeBodyEditText = composeMailView._composeBodyEditText.getText().toString();
        return new RestoreStateClosure<ComposeMailView>() {
            @Override
            public void recall(final ComposeMailView restoredView) {
                restoredView._composeBodyEditText.setText(currentComposeBodyEditText);
            }
        };
    }

    @Override
    public void recallState(RestoreStateClosure<ComposeMailView> state) {
        state.recall(this);
    }

    @Override
    public RestoreStateClosure<ComposeMailView> dumpState() {
        return dumpState(this);
    }

}
