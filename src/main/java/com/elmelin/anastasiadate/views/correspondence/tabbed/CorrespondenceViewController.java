/*
 * Controls the three-folder correspondence screen. Each FolderList owns one folder's loaded
 * letters, sort and paging flag, and serves its LettersControl as both data controller and check
 * source. The checked letters live in one CheckedLettersController shared by all folders. Lists
 * are initialized once per new view in onActivate, and are refreshed after a deletion and after
 * the details screen returns. A deletion runs as a DeleteLetters operation that sends one request
 * per letter in turn; when handleError takes an answer, the chain stops and the remaining letters
 * are not sent.
 */
package com.elmelin.anastasiadate.views.correspondence.tabbed;

import android.app.Activity;
import android.content.Intent;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.EmptyResponse;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.data.correspondence.Letter;
import com.elmelin.anastasiadate.dispatch.correspondence.LettersStorage;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.elmelin.anastasiadate.dispatch.server.RequestExecutor;
import com.elmelin.anastasiadate.functional.RetryableOperation;
import com.elmelin.anastasiadate.utils.NavigationUtils;
import com.elmelin.anastasiadate.widget.BasicViewControllerWithReloadAndErrorHandler;
import com.elmelin.anastasiadate.widget.letters.CheckedLettersController;
import com.elmelin.anastasiadate.widget.letters.LettersControl;
import com.elmelin.anastasiadate.widget.list.UpdatedPullingListControllerInterface;
import com.elmelin.anastasiadate.widget.list.sort.DataSort;
import com.qulix.mdtlib.operation.CompositeOperation;
import com.qulix.mdtlib.operation.Operation;

import java.util.ArrayList;
import java.util.List;

/**
 * The correspondence screen: the inbox, outbox and trash folders, each a pulling list loaded page by
 * page in the chosen order. Checked letters are moved to trash (removed for good from the trash).
 */
public class CorrespondenceViewController extends BasicViewControllerWithReloadAndErrorHandler<RetryableOperation, CorrespondenceView>
        implements CorrespondenceViewControllerInterface {

    /**
     * This page size applies to every folder, and a page shorter than it marks the end of a
     * folder.
     */
    static final int PAGE_SIZE = 10;

    /**
     * One FolderList per folder; the array order only sets the order of init and refresh.
     */
    private final FolderList[] _folders = {new FolderList(Folder.Inbox), new FolderList(Folder.Outbox), new FolderList(Folder.Trash)};
    /**
     * One set of checks for the whole screen, cleared on every tab switch, so a deletion never
     * spans folders.
     */
    private final CheckedLettersController _checked = new CheckedLettersController(this);
    /**
     * The folder being shown. It is kept across activations and decides whether a deletion removes
     * letters or moves them to trash.
     */
    private Folder _current = Folder.Inbox;
    /**
     * The field is transient, so it is not kept when the controller is serialized. After a restore
     * it is null, and the lists are set up again.
     */
    private transient CorrespondenceView _initializedView;

    @Override
    protected CorrespondenceView spawnView() {
        return new CorrespondenceView(this);
    }

    @Override
    public void onActivate() {
        super.onActivate();
        // A new view (first activation or a new activity) gets its lists set up, which loads them.
        if (_initializedView != view()) {
            _initializedView = view();
            for (FolderList folder : _folders)
                folder.init();
        }
        // This is reapplied on each activation, so a new view shows the remembered folder.
        view().showTab(_current);
        _checked.updateDeletionMenu();
    }

    @Override
    public void onReceivedActivityResult(int requestCode, int resultCode, Intent data) {
        super.onReceivedActivityResult(requestCode, resultCode, data);
        // The details screen (request 6) reports the letters read on every finish: after deleting
        // or replying (101..104), to come back to the inbox (105) or with Back. The folders are
        // loaded again, once this screen is active (a request made before would end at once with
        // the deactivation).
        if (requestCode == 6) {
            // A result of 105 also switches to the inbox before the reload.
            if (resultCode == 105)
                onTabSelected(Folder.Inbox);
            for (FolderList folder : _folders)
                folder.refresh();
        }
    }

    @Override
    public void showDeletionMenu() {
        view().setDeletionMenuVisible(true);
    }

    @Override
    public void hideDeletionMenu() {
        view().setDeletionMenuVisible(false);
    }

    @Override
    public void onTabSelected(Folder folder) {
        _current = folder;
        // Checks are cleared so a deletion never hits letters hidden in another tab.
        _checked.clearCheckedLetters();
        view().showTab(folder);
    }

    /**
     * Moves the checked letters of the shown folder to trash one by one (the trash's own letters are
     * removed), then loads the folders again.
     */
    @Override
    public void onDeleteChecked() {
        // The checked letters are copied, so later check changes do not alter this batch; a retry
        // builds a new DeleteLetters from this same list.
        final List<Letter> letters = new ArrayList<Letter>(_checked.checkedLetters());
        // This is decided when the button is pressed: from trash the letters are removed, and from
        // any other folder they are moved to trash.
        final boolean remove = _current == Folder.Trash;
        performRetryable(new RetryableOperation() {
            @Override
            public Operation perform() {
                return new DeleteLetters(letters, remove);
            }
        });
    }

    private class DeleteLetters extends CompositeOperation {
        /**
         * The letters still to send. This is its own copy and is consumed from the front.
         */
        private final List<Letter> _left;
        private final boolean _remove;

        DeleteLetters(List<Letter> letters, boolean remove) {
            _left = new ArrayList<Letter>(letters);
            _remove = remove;
            // The first request starts in the constructor, so the operation is already running
            // when perform returns it.
            nextStep();
        }

        private void nextStep() {
            // An empty list means either the chain has ended or the batch was empty; deleting with
            // nothing checked refreshes at once without sending any request.
            if (_left.isEmpty()) {
                _checked.clearCheckedLetters();
                for (FolderList folder : _folders)
                    folder.refresh();
                return;
            }
            final Letter letter = _left.remove(0);
            ApiReceiver<EmptyResponse> receiver = new ApiReceiver<EmptyResponse>() {
                @Override
                public void receive(int errorKey, EmptyResponse data, ErrorList errors) {
                    // When handleError takes the answer, nextStep is not called, so the remaining
                    // letters stay checked and unsent.
                    if (handleError(errorKey, errors)) return;
                    // Each letter is unchecked as soon as its request succeeds, so the checked set
                    // holds only the letters still pending.
                    _checked.remove(letter);
                    nextStep();
                }
            };
            RequestExecutor request = _remove ? ApiServer.instance().removeLetter(letter.id(), receiver)
                                              : ApiServer.instance().moveToTrashLetter(letter.id(), receiver);
            // Only one request runs at a time, because the next one is issued from the previous
            // one's answer.
            setSlave(request.inForeGround());
        }
    }

    /**
     * One folder's list: its letters so far, the sort, and whether the last page was full.
     */
    private class FolderList implements UpdatedPullingListControllerInterface<Letter>, LettersControl.Checkable {
        private final Folder _folder;
        private final List<Letter> _letters = new ArrayList<Letter>();
        private DataSort _sort = LetterSort.Newest;
        /**
         * True when the last page came back full. For example, 20 letters in pages of 10 give full
         * pages at offsets 0 and 10, then an empty page at 20 sets this to false.
         */
        private boolean _hasMore;

        FolderList(Folder folder) {
            _folder = folder;
        }

        private LettersControl control() {
            return view().letters(_folder);
        }

        void init() {
            // This FolderList is passed as both the data controller and the Checkable, and the
            // click listener reloads the folder. Every LetterSort value is offered to the control.
            control().init(this, true, activity().getString(R.string.no_correspondence_message), new LettersControl.OnClickListener() {
                @Override
                public void onClick() {
                    refresh();
                }
            }, this, LetterSort.values());
        }

        /**
         * omit is the number of letters to skip; Inbox is also the fallback for any folder not
         * matched above.
         */
        private RequestExecutor page(int omit, ApiReceiver<List<Letter>> receiver) {
            switch (_folder) {
                case Outbox: return ApiServer.instance().getOutboxLetters(_sort.key(), omit, PAGE_SIZE, receiver);
                case Trash:  return ApiServer.instance().getDeletedLetters(_sort.key(), omit, PAGE_SIZE, receiver);
                default:     return ApiServer.instance().getInboxLetters(_sort.key(), omit, PAGE_SIZE, receiver);
            }
        }

        @Override
        public void refresh() {
            // Asking from offset 0 replaces everything loaded so far, and the answer resets the
            // paging flag.
            terminateOnDeactivate(page(0, new ApiReceiver<List<Letter>>() {
                @Override
                public void receive(int errorKey, List<Letter> data, ErrorList errors) {
                    if (handleError(errorKey, errors)) return;
                    _letters.clear();
                    _letters.addAll(data);
                    _hasMore = data.size() == PAGE_SIZE;
                    // The control gets a copy, so its list and _letters never share later changes.
                    control().refreshList(new ArrayList<Letter>(_letters));
                    if (_letters.isEmpty())
                        control().showNoCorrespondenceMessage();
                }
            }).inForeGround());
        }

        @Override
        public void nextData() {
            // The offset is the count already loaded; for example, 10 after the first page fetches
            // letters 10 to 19.
            terminateOnDeactivate(page(_letters.size(), new ApiReceiver<List<Letter>>() {
                @Override
                public void receive(int errorKey, List<Letter> data, ErrorList errors) {
                    if (handleError(errorKey, errors)) return;
                    // New letters are appended to both _letters and the control, which keeps the
                    // next offset in step with what is shown.
                    _letters.addAll(data);
                    _hasMore = data.size() == PAGE_SIZE;
                    control().addToList(data);
                }
            }).inForeGround());
        }

        @Override
        public boolean hasMoreData() {
            return _hasMore;
        }

        @Override
        public void onSelected(Letter letter) {
            // The details screen (request 6) shows the folder's loaded letters in its strip.
            NavigationUtils.goToDetailedLetter(activity(), letter, new LettersStorage(_letters));
        }

        @Override
        public int selected() {
            return control().getSelectedPosition();
        }

        @Override
        public int offset() {
            return control().getOffset();
        }

        @Override
        public DataSort defaultSort() {
            return LetterSort.Newest;
        }

        @Override
        public DataSort currentSort() {
            return _sort;
        }

        @Override
        public void updateSort(DataSort sort) {
            _sort = sort;
        }

        /**
         * Checks are read from the shared controller, so all three lists use one set.
         */
        @Override
        public boolean isChecked(Letter letter) {
            return _checked.isChecked(letter);
        }

        @Override
        public void onChecked(boolean isChecked, Letter letter) {
            _checked.update(isChecked, letter);
        }
    }
}
