/*
 * Controls the letter editor. onSendPressed validates the entered text, then runs the compose
 * request under a blocking spinner as a retryable operation, so the base class can rerun it with
 * the same body. The two callbacks handed to composeLetter are the only way a send ends the
 * activity. The private finish helper sets the result and closes the activity on every exit path.
 */
package com.elmelin.anastasiadate.views.correspondence.compose;

import android.app.Activity;
import android.content.Intent;

import com.elmelin.anastasiadate.data.correspondence.SendLetter;
import com.elmelin.anastasiadate.data.member.Person;
import com.elmelin.anastasiadate.dispatch.correspondence.CorrespondenceManager;
import com.elmelin.anastasiadate.functional.RetryableOperation;
import com.elmelin.anastasiadate.utils.LettersUtils;
import com.elmelin.anastasiadate.widget.BasicViewControllerWithReloadAndErrorHandler;
import com.elmelin.anastasiadate.widget.BlockingSpinnerWaitDialog;
import com.qulix.mdtlib.operation.Operation;

/**
 * Writes a letter to a lady, new (replyTo -1) or as a reply. Sending finishes with RESULT_OK; a
 * no-credits answer finishes with 100 and the letter under "failed_letter", so the opener can send it
 * again after a purchase. Cancel and back finish with RESULT_CANCELED.
 */
public class ComposeMailViewController extends BasicViewControllerWithReloadAndErrorHandler<RetryableOperation, ComposeMailView>
        implements ComposeMailViewControllerInterface {

    private final Person _lady;
    /**
     * Holds -1 for a new letter, or otherwise the id of the letter being answered. It is passed to
     * the server and kept in the failed letter.
     */
    private final long _replyTo;

    public ComposeMailViewController(Person lady, long replyTo) {
        _lady = lady;
        _replyTo = replyTo;
    }

    @Override
    protected ComposeMailView spawnView() {
        return new ComposeMailView(this);
    }

    @Override
    public Person lady() {
        return _lady;
    }

    @Override
    public void onSendPressed() {
        // The body is captured before the operation is built, so every retry sends the text as it
        // was when Send was pressed.
        final String body = view().enteredText();
        // An invalid body sends nothing and leaves the keyboard open.
        if (!LettersUtils.letterContentIsValid(body))
            return;
        view().hideKeyboard();
        // perform may be called again on a retry, building a fresh request each time from the
        // captured body.
        performRetryable(new RetryableOperation() {
            @Override
            public Operation perform() {
                return BlockingSpinnerWaitDialog.withOperation(activity(),
                        CorrespondenceManager.instance().composeLetter(_lady.id(), _replyTo, body,
                                () -> {
                                    Intent data = new Intent();
                                    // The extra carries the lady id, the reply id and the body,
                                    // which is enough for the opener to send the same letter
                                    // again.
                                    data.putExtra("failed_letter", new SendLetter(_lady.id(), _replyTo, body));
                                    finish(100, data);
                                },
                                () -> finish(Activity.RESULT_OK, null),
                                ComposeMailViewController.this));
            }
        });
    }

    @Override
    public void onCancelPressed() {
        finish(Activity.RESULT_CANCELED, null);
    }

    @Override
    public BackResult handleBack() {
        finish(Activity.RESULT_CANCELED, null);
        // FullyHandled stops the default Back handling from also running.
        return BackResult.FullyHandled;
    }

    private void finish(int resultCode, Intent data) {
        // The result is set before finish, so the opener receives it in its activity result
        // callback.
        activity().setResult(resultCode, data);
        activity().finish();
    }
}
