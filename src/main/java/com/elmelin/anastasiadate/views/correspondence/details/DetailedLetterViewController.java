/*
 * Shows one correspondence letter in full and drives what the user can do from it. A letter
 * fetched by id updates the lady's profile and block status, the mail templates, the photo
 * availability and the free attachments, and each of these refreshes its own part of the view when
 * it arrives. On every activation one path is chosen: retry a failed operation, close if a reload
 * was cancelled, resume a failed send, or subscribe to the unread count and to activity resumes so
 * that the letter is reloaded. Results from child screens come back through an
 * ActivityResultHandler. Closing the screen sets a numeric result code and returns the accumulated
 * read letters to the caller.
 */
package com.elmelin.anastasiadate.views.correspondence.details;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;

import com.elmelin.anastasiadate.DateApplication;
import com.elmelin.anastasiadate.ImageTransformationOption;
import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.activities.AnastasiaDateActivity;
import com.elmelin.anastasiadate.activities.AnastasiaDateComposeMailActivity;
import com.elmelin.anastasiadate.activities.AnastasiaDateRotatableActivity;
import com.elmelin.anastasiadate.data.EmptyResponse;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.data.correspondence.Attachment;
import com.elmelin.anastasiadate.data.correspondence.Letter;
import com.elmelin.anastasiadate.data.correspondence.MailSender;
import com.elmelin.anastasiadate.data.correspondence.MailTemplate;
import com.elmelin.anastasiadate.data.correspondence.SendLetter;
import com.elmelin.anastasiadate.data.member.MemberProfile;
import com.elmelin.anastasiadate.dispatch.DirectCall;
import com.elmelin.anastasiadate.dispatch.SharedDomains;
import com.elmelin.anastasiadate.dispatch.configuration.ConfigurationManager;
import com.elmelin.anastasiadate.dispatch.correspondence.CorrespondenceManager;
import com.elmelin.anastasiadate.dispatch.correspondence.LettersStorage;
import com.elmelin.anastasiadate.dispatch.correspondence.MailTemplatesStorage;
import com.elmelin.anastasiadate.dispatch.profile.ProfileManager;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.elmelin.anastasiadate.dispatch.server.AuthManager;
import com.elmelin.anastasiadate.dispatch.userreport.ReportManager;
import com.elmelin.anastasiadate.errorhandler.BasicErrorHandler;
import com.elmelin.anastasiadate.errorhandler.LoggedInErrorHandler;
import com.elmelin.anastasiadate.events.LetterOpened;
import com.elmelin.anastasiadate.functional.RetryableOperation;
import com.elmelin.anastasiadate.utils.ActivityResultHandler;
import com.elmelin.anastasiadate.utils.DefaultUrlResolver;
import com.elmelin.anastasiadate.utils.NavigationUtils;
import com.elmelin.anastasiadate.utils.PermissionManager;
import com.elmelin.anastasiadate.utils.ResourcesUtils;
import com.elmelin.anastasiadate.utils.images.PhotoUrlConstructor;
import com.elmelin.anastasiadate.utils.images.UrlConstructor;
import com.elmelin.anastasiadate.views.RootViewController;
import com.elmelin.anastasiadate.views.RootViewControllerInterface;
import com.elmelin.anastasiadate.views.correspondence.compose.ComposeMailViewController;
import com.elmelin.anastasiadate.views.correspondence.details.letters.HorizontalLettersListViewController;
import com.elmelin.anastasiadate.views.correspondence.details.slider.LetterPhotosSliderViewController;
import com.elmelin.anastasiadate.widget.BasicViewControllerWithReloadAndErrorHandler;
import com.elmelin.anastasiadate.widget.BlockingSpinnerWaitDialog;
import com.elmelin.anastasiadate.widget.dialog.ProfileUnavailableDialog;
import com.elmelin.anastasiadate.widget.dialog.SuccessPurchaseHandler;
import com.qulix.mdtlib.functional.Maybe;
import com.qulix.mdtlib.images.description.ImageFromUrl;
import com.qulix.mdtlib.images.description.ResizeToFitInRect;
import com.qulix.mdtlib.images.description.TransformationOption;
import com.qulix.mdtlib.operation.CompositeOperation;
import com.qulix.mdtlib.operation.Operation;
import com.qulix.mdtlib.utils.LayoutUtils;
import com.qulix.mdtlib.views.ViewControllerActivity;
import com.qulix.mdtlib.views.interfaces.ViewController;
import com.qulix.mdtlib.views.traits.BackHandler;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the state for failed reads and sends between activity round trips, so that the next
 * onActivate can show a purchase screen or resend.
 */
public class DetailedLetterViewController extends BasicViewControllerWithReloadAndErrorHandler<RetryableOperation,
DetailedLetterView> implements DetailedLetterViewControllerInterface {

    private long                    _letterId;
    private Letter                  _letter;
    /**
     * Becomes true only after getLetterInfo succeeds, because a Letter passed to the constructor
     * may lack the body; initializeLetterInfo redraws the body only once this is set.
     */
    private boolean                 _isLetterInfoFull       = false;

    private MemberProfile           _profile;
    /**
     * Set together with _profile after the block check; a null answer from that check counts as
     * not blocked.
     */
    private boolean                 _profileIsBlocked;

    private SuccessPurchaseHandler  _handler;

    /**
     * -1 means no direct call is waiting for a permission answer.
     */
    private long                    _pendingCallLadyId      = -1;
    private List<MailTemplate>      _templatesList;
    /**
     * Fetched again at the start of every onActivate, because userId(), userName() and
     * makeDirectCall all read it.
     */
    private transient AuthManager   _authManager;

    /**
     * Letters reported as read by child detail screens, plus this letter when finishing; they are
     * returned to the caller under the "letter_key" extra.
     */
    private List<Letter>            _readLetters            = new ArrayList<Letter>();

    /**
     * Starts true, so the first photoUrl() gives the real URL that updatePhotoAvailability then
     * checks; a failed check flips it and the body falls back to the gray asset.
     */
    private boolean                 _isPhotoAvailable       = true;


    /**
     * Results reach this handler together with isActive(), and its onActivate runs on every
     * activation, before the retry and failed-send logic below.
     */
    private ActivityResultHandler _activityResultHandler    = new ActivityResultHandler() {
        @Override
        protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
            DetailedLetterViewController.this.handleActivityResult(requestCode, resultCode, data);
        }
    };

    /**
     * Child list of neighbouring letters; it is activated lazily in activateLettersVC and
     * deactivated before this controller is.
     */
    private HorizontalLettersListViewController _lettersVC;

    /* Failed operations for retry */
    private enum FailedOperation { FailedReadLetter, FailedSendLetter, NoFailedOperations }

    /**
     * FailedReadLetter comes from a 402 error while loading; FailedSendLetter comes from a compose
     * result of 100 or from a resend that lacks credits. A cancelled result for request 15 either
     * closes the screen or clears the state.
     */
    private FailedOperation         _failedOperation;
    private SendLetter              _failedLetter;
    private boolean                 _needCredits;
    /**
     * Once set, onActivate skips every branch, so a screen that is finishing starts no new
     * requests.
     */
    private boolean                 _finishInvoked;

    private RootViewControllerInterface _parentController;
    /**
     * When non-null and closeLetter() returns true, the parent closes the letter itself and the
     * activity is not finished.
     */
    private RootViewControllerInterface.DetailedLetterCloser _detailedLetterCloser;

    /**
     * The letter stays null until getLetterInfo answers, so initialize() skips the lady profile on
     * the first pass.
     */
    public DetailedLetterViewController(long letterId,
                                        LettersStorage storage,
                                        RootViewControllerInterface parentController,
                                        RootViewControllerInterface.DetailedLetterCloser detailedLetterCloser) {
        this();
        _letterId = letterId;
        _parentController = parentController;
        _failedOperation = FailedOperation.NoFailedOperations;
        _lettersVC = new HorizontalLettersListViewController(this, storage);
        _detailedLetterCloser = detailedLetterCloser;
        _handler = new SuccessPurchaseHandler();
    }

    /**
     * The Letter is shown at once, and its lady profile can load in parallel with the full letter
     * info; no closer is set, so finishing always ends the activity.
     */
    public DetailedLetterViewController(Letter letter, LettersStorage storage, RootViewControllerInterface parentController) {
        this();
        _letter = letter;
        _letterId = letter.id();
        _parentController = parentController;
        _failedOperation = FailedOperation.NoFailedOperations;
        _lettersVC = new HorizontalLettersListViewController(this, storage);
        _handler = new SuccessPurchaseHandler();
    }

    public DetailedLetterViewController() {}

    /**
     * Starts a fresh root screen with FLAG_NEW_ROOT instead of stacking on top of this activity.
     */
    @Override
    public void onOnlineLadiesClick() {
        AnastasiaDateActivity.startWithController(AnastasiaDateActivity.class, new RootViewController(),
                                                  activity(),
                                                  AnastasiaDateActivity.FLAG_NEW_ROOT);
    }

    @Override
    public void onSearchLadiesClick() {
        NavigationUtils.goToSearchSettings(activity());
    }

    /**
     * Result 105 tells the caller to go to the inbox; the same code is passed on when a child
     * detail screen returns it.
     */
    @Override
    public void onInboxClick() {
        finishWithResultCode(105);
    }

    @Override
    public void onSiteClick() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        int id = ResourcesUtils.getSpecializedResourceID(activity(), R.string.main_site_link);
        intent.setData(Uri.parse(activity().getString(id)));
        activity().startActivity(intent);
    }

    @Override
    public void onProfileClick() {
        NavigationUtils.goToClientProfile(activity());
    }

    /**
     * False until the profile has loaded, and also while the lady is disabled or blocked by the
     * user.
     */
    @Override
    public boolean isLadyEnabled() { return _profile != null && _profile.isEnabled() && !_profileIsBlocked; }

    public boolean isLadyBlocked() { return _profileIsBlocked; }

    /**
     * The call target comes from the loaded profile. Without permission its id is stored, and
     * onRequestPermissionsResult places the call once permission is granted.
     */
    @Override
    public void onDirectCall(long ladyId) {
        if(PermissionManager.checkDirectCallPermission(activity()))
            makeDirectCall(_profile.id());
        else
            _pendingCallLadyId = _profile.id();
    }

    private void makeDirectCall(long ladyId) {
        // A blocking spinner stays up while the DirectCall runs; the operation is ended if the
        // controller deactivates.
        terminateOnDeactivate(BlockingSpinnerWaitDialog.withOperation(activity(),
            new DirectCall(activity(), _authManager.currentUser().id(),
                           ladyId, this, ApiServer.instance())));
    }

    @Override
    protected BasicErrorHandler createDefaultErrorHandler() {
        return new LoggedInErrorHandler(activity()) {
            @Override
            protected boolean onError(int errorKey, ErrorList errorList) {
                // A 402 error means there are not enough credits to read. Recording
                // FailedReadLetter makes a cancelled request 15 close the screen with 103 instead
                // of leaving an unreadable letter open.
                if (errorKey == 402) {
                    _failedOperation = FailedOperation.FailedReadLetter;
                    showPurchaseScreen(R.string.system_message_no_credits_read);
                    return true;
                }

                return super.onError(errorKey, errorList);
            }
        };
    }

    @Override
    protected DetailedLetterView spawnView() {
        return new DetailedLetterView(this);
    }

    @Override
    public BackHandler.BackResult handleBack() {
        // Back is always consumed: the closer may close the letter, and otherwise the activity
        // finishes with RESULT_CANCELED and the read letters.
        if (_detailedLetterCloser == null || !_detailedLetterCloser.closeLetter())
            finishWithResultCode(Activity.RESULT_CANCELED);
        return BackHandler.BackResult.FullyHandled;
    }

    @Override
    public Letter letter() {
        return _letter;
    }

    @Override
    public void onActivate() {
        // Must be set before anything below can reach userId(), userName() or makeDirectCall.
        _authManager = SharedDomains.getDomain(DateApplication.getContext()).getService(AuthManager.class);
        super.onActivate();
        activateLettersVC();
        _activityResultHandler.onActivate();

        // Only one of the branches runs. For example, after compose returns 100, _failedOperation
        // is FailedSendLetter with _needCredits true, so the purchase screen opens; on the next
        // activation _needCredits is false and the letter is resent.
        if(! _finishInvoked) {
            if(hasOperationToRetry())
                performRetryOperation();
            else if(isReloadCancelled())
                handleBack();
            else if(_failedOperation == FailedOperation.FailedSendLetter) {
                if(_needCredits) {
                    _needCredits = false;
                    showPurchaseScreen(R.string.system_message_no_credits_send);
                } else {
                    resendLetter();
                }
            } else {
                CorrespondenceManager.instance().updateUnreadMailsCount();
                keepSubscribedWhileActive(CorrespondenceManager.instance().onCountChangedSubscription(), new Runnable() {
                    @Override
                    public void run() {
                        _parentController.updateUnreadCount();
                    }
                });

                // Letter info and the neighbours list are reloaded on each activity resume while
                // this controller is active, not only once.
                keepSubscribedWhileActive(((ViewControllerActivity) activity()).onResumeSubscription(), new Runnable() {
                    public void run() {
                        initialize();
                        _lettersVC.refresh();
                    }
                });
            }

            // Runs after whichever branch was taken, including the retry and failed-send paths.
            _handler.processSuccessPurchaseIfNeed(activity());
        }
    }

    /**
     * The lady profile needs _letter.lady(), so it loads here only when a letter is already known;
     * otherwise updateLetterInfo starts it after loading.
     */
    private void initialize(){
        initializeLetterInfo();
        if(_letter != null) {
            initializeLadyProfile();
        }
    }

    private void initializeLetterInfo() {
        // The request is tied to deactivation. If an earlier load already filled the letter, the
        // old body is redrawn at once while the new request runs.
        terminateOnDeactivate(updateLetterInfo());

        if (_isLetterInfoFull)
            view().updateLetterBody();
    }

    private void initializeLadyProfile() {
        // The profile is fetched only when it is not usable yet and the lady id is positive; in
        // every other case the card is redrawn with what is already held.
        if(!isLadyEnabled() && _letter.lady().id() > 0) {
            terminateOnDeactivate(updateLadyProfile());
        } else {
            view().updateLadyCard();
        }

    }

    private void updatePhotos(){
        // The availability check and the attachment fetch run in parallel, and each is ended on
        // deactivation.
        terminateOnDeactivate(updatePhotoAvailability());
        terminateOnDeactivate(Maybe.value(new GetAttaches()));
    }

    private Operation updatePhotoAvailability(){
        return ApiServer.instance().checkResourceAvailable(photoUrl(), new ApiReceiver<EmptyResponse>() {
            @Override
            public void receive(int errorKey, EmptyResponse data, ErrorList errors) {
                boolean prev = _isPhotoAvailable;
                // Only error key 200 counts as available. The body is redrawn only on a change,
                // e.g. true to false when the photo request fails, which switches photoUrl() to
                // the gray asset.
                _isPhotoAvailable = errorKey == 200;
                if(prev != _isPhotoAvailable){
                    view().updateLetterBody();
                }
            }
        });
    }

    private Operation updateLetterInfo(){
        return ApiServer.instance().getLetterInfo(_letterId, new ApiReceiver<Letter>() {
            @Override
            public void receive(int errorKey, Letter data, ErrorList errors) {
                // On failure handleError takes over and nothing below runs, so _isLetterInfoFull
                // stays as it was.
                if(handleError(errorKey, errors)) return;

                _isLetterInfoFull = true;
                _letter = data;
                _letterId = _letter.id();
                _lettersVC.updateLetter(_letter);

                // For a type other than "letter", the body is redrawn after the templates arrive
                // (reloadView true); for "letter" it is redrawn now and the templates only refresh
                // the list.
                if (!_letter.type().equals("letter"))
                    updateMailTemplates(true);
                else {
                    updateMailTemplates(false);
                    view().updateLetterBody();
                }
                initializeLadyProfile();
                // Runs after _letter is replaced, because GetAttaches reads the new letter's
                // attachments.
                updatePhotos();

                long userId = SharedDomains.getDomain(DateApplication.getContext()).getService(AuthManager.class).currentUser().id();
                // Posts a LetterOpened event with the current user id as a string on every
                // successful load.
                EventBus.getDefault().post(new LetterOpened(String.valueOf(userId)));
            }
        }).inForeGround();
    }

    private Operation updateLadyProfile(){
        // Two chained requests: the profile, then the block check. The returned composite holds
        // whichever step is current, and _profile and _profileIsBlocked are only assigned together
        // once both have answered.
        final CompositeOperation result = new CompositeOperation();
        final long id = _letter.lady().id();
        result.setSlave(ProfileManager.instance().getProfileInForeground(id, (errorKey, profile, errors) -> {
            if(handleError(errorKey, errors)) return;

            result.setSlave(ReportManager.instance().userIsBlocked(id, blocked -> {
                _profileIsBlocked = blocked != null ? blocked : false;
                _profile = profile;
                // The block check can answer after the view is gone, so the card is only redrawn
                // if a view still exists.
                if (view() != null)
                    view().updateLadyCard();
            }));
        }));

        return result;
    }

    private void updateMailTemplates(final boolean reloadView) {
        terminateOnDeactivate(MailTemplatesStorage.instance().getMailTemplates(new ApiReceiver<List<MailTemplate>>() {
            @Override
            public void receive(int errorKey, List<MailTemplate> data, ErrorList errors) {
                if (handleError(errorKey, errors))
                    return;

                // Stored for templates(), then the neighbours list is refreshed so it can use
                // them.
                _templatesList = data;
                _lettersVC.refresh();
                if (reloadView)
                    view().updateLetterBody();
            }
        }));
    }

    @Override
    public void onDeactivate() {
        // The child list is deactivated before the superclass deactivates this controller.
        if(_lettersVC != null)
            _lettersVC.onDeactivate();
        super.onDeactivate();
    }

    private void handleActivityResult(int requestCode, int resultCode, Intent data) {
        _lettersVC.onActivityResult(requestCode, resultCode, data);

        // Request 5 is the reply started in onReplyClick. Result 100 carries the unsent letter, so
        // the next onActivate shows the purchase screen and then resends; RESULT_OK finishes with
        // 104.
        if (requestCode == 5 && resultCode == 100) {
            _failedLetter = (SendLetter)data.getSerializableExtra("failed_letter");
            _failedOperation = FailedOperation.FailedSendLetter;
            _needCredits = true;
        }

        else if (requestCode == 5 && resultCode == Activity.RESULT_OK)
            finishWithResultCode(104);

        else if (requestCode == 15 && resultCode == Activity.RESULT_CANCELED) {
            // Cancelling request 15 after a failed read closes with 103, which keeps this letter
            // out of the read list; after a failed send it drops the pending resend.
            if (_failedOperation == FailedOperation.FailedReadLetter) {
                finishWithResultCode(103);
            } else {
                _failedOperation = FailedOperation.NoFailedOperations;
                _failedLetter = null;
            }
        } else
            handleResultFromDetailedScreens(requestCode, resultCode, data);

        // The purchase handler sees every result, whichever branch above ran.
        _handler.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The superclass handles the result first, then it goes to the handler with the current
        // active state.
        _activityResultHandler.onActivityResult(requestCode, resultCode, intent, isActive());
    }

    @Override
    public void onPhotoClick(int index) {
        LetterPhotosSliderViewController controller = new LetterPhotosSliderViewController(index,_letter);
        AnastasiaDateActivity.startWithController(AnastasiaDateRotatableActivity.class, controller, activity());
    }

    @Override
    public void showLetter(Letter letter) {
        NavigationUtils.goToDetailedLetter(activity(), letter, _lettersVC.storage());
    }

    @Override
    public void onDeleteClick() {
        // A letter already tagged "trash" is removed for good and the screen closes with 102; any
        // other letter is moved to trash and it closes with 101.
        if (letter().tag().equalsIgnoreCase("trash"))
            performRetryable(new RetryableOperation() {
                @Override
                public Operation perform() {
                    return ApiServer.instance().removeLetter(letter().id(), new ApiReceiver<EmptyResponse>() {
                        @Override
                        public void receive(int errorKey, EmptyResponse data, ErrorList errors) {
                            if (handleError(errorKey, errors)) return;
                            finishWithResultCode(102);
                        }
                    }).inForeGround();
                }
            });
        else
            performRetryable(new RetryableOperation() {
                @Override
                public Operation perform() {
                    return ApiServer.instance().moveToTrashLetter(letter().id(), new ApiReceiver<EmptyResponse>() {
                        @Override
                        public void receive(int errorKey, EmptyResponse data, ErrorList errors) {
                            if (handleError(errorKey, errors)) return;
                            finishWithResultCode(101);
                        }
                    }).inForeGround();
                }
            });
    }

    @Override
    public void onReplyClick() {
        // Request code 5 ties the compose result to the branch in handleActivityResult.
        ComposeMailViewController child = new ComposeMailViewController(_letter.lady(), _letter.id());
        AnastasiaDateActivity.startWithControllerForResult(AnastasiaDateComposeMailActivity.class, child,
                                                           5, activity());
    }

    @Override
    public List<MailTemplate> templates() {
        return _templatesList;
    }

    @Override
    public void setSwipeEnabled(boolean val) {
        _parentController.setSwipeEnabled(val);
    }

    @Override
    public String smallestCreditsAmount() {
        // The text is chosen through a specialized resource id, so it can differ by build
        // configuration.
        int creditsResID = ResourcesUtils.getSpecializedResourceID(activity(), R.string.client_birthday_letter_complementary_credits);
        return activity().getString(creditsResID);
    }

    private void activateLettersVC() {
        // The guard stops a second activation and a second attach of the list view when onActivate
        // runs again.
        if(!_lettersVC.isActive()) {
            // activate inner controller before attaching its view
            activateController(_lettersVC);
            view().setLettersList(_lettersVC.view().view());
        }
    }

    @Override
    public void onLadyCardClick() {
        if (isLadyEnabled())
            NavigationUtils.goToProfile(activity(),profile());
        else if (!isLadyBlocked())
            new ProfileUnavailableDialog(activity()).show();
    }

    @Override
    public MemberProfile profile() {
        return _profile;
    }

    @Override
    public long userId() {
        return _authManager.currentUser().id();
    }

    @Override
    public String userName() {
        return _authManager.currentUser().name();
    }

    private void activateController(ViewController vc){
        // The activity must be set before onActivate, because the child builds its view from it.
        vc.setActivity(activity());
        vc.onActivate();
    }

    private void resendLetter() {
        // Nothing is sent when no failed letter was stored. The first callback handles a lack of
        // credits by marking the send failed and opening the purchase screen again; the second
        // closes with 104 on success.
        if (_failedLetter != null)
            performRetryable(new RetryableOperation() {
                @Override
                public Operation perform() {
                    return BlockingSpinnerWaitDialog
                            .withOperation(activity(), CorrespondenceManager.instance().composeLetter(_failedLetter.ladyId(),
                                    _failedLetter.replyTo(), _failedLetter.body(),
                                    () -> {
                                        _failedOperation = FailedOperation.FailedSendLetter;
                                        showPurchaseScreen(R.string.system_message_no_credits_send);
                                    },
                                    () -> finishWithResultCode(104),
                                    DetailedLetterViewController.this));
                }
            });
    }

    private void showPurchaseScreen(int messageTextResId) {
        NavigationUtils.goToPurchaseScreen(activity(), messageTextResId);
    }

    private void handleResultFromDetailedScreens(int requestCode, int resultCode, Intent data) {

        // Request 6 results always merge the child's read letters first. Codes 101, 102, 104 and
        // 105 are then passed up unchanged, while RESULT_CANCELED, 103 and RESULT_OK keep this
        // screen open.
        if (requestCode == 6 && resultCode == 101) {
            getReadLetters(data);
            finishWithResultCode(101);
        }

        else if (requestCode == 6 && resultCode == 102) {
            getReadLetters(data);
            finishWithResultCode(102);
        }

        else if (requestCode == 6 && resultCode == 104) {
            getReadLetters(data);
            finishWithResultCode(104);
        }

        else if (requestCode == 6 && resultCode == Activity.RESULT_CANCELED) {
            getReadLetters(data);
        }

        else if (requestCode == 6 && resultCode == 103) {
            getReadLetters(data);
        }

        else if (requestCode == 6 && resultCode == Activity.RESULT_OK){
            getReadLetters(data);
        }

        else if (requestCode == 6 && resultCode == 105) {
            getReadLetters(data);
            finishWithResultCode(105);
        }
    }

    private void getReadLetters(Intent data) {
        // A null intent or a missing or empty list changes nothing. Each letter is updated in the
        // neighbours list and appended without removing duplicates.
        if(data != null) {
            ArrayList<Letter> letters = (ArrayList<Letter>) data.getSerializableExtra("letter_key");
            if (letters != null && !letters.isEmpty()) {
                for (Letter letter : letters) {
                    _lettersVC.updateLetter(letter);
                }
                _readLetters.addAll(letters);
            }
        }
    }

    private Intent intentWithLetters(int actionKey){
        // Code 103 (read failed for lack of credits) leaves the current letter out. For example,
        // two letters from children plus this one with 101 returns three. The letter is appended
        // to the field, so each call adds it again.
        if(actionKey != 103 && _letter != null)
            _readLetters.add(_letter);
        Intent intent = new Intent();
        intent.putExtra("letter_key", (ArrayList<Letter>) _readLetters);
        return intent;
    }

    private void finishWithResultCode(int actionKey) {
        // The result and finish happen only when no closer handles the close; the flag below is
        // set in both cases.
        if(_detailedLetterCloser == null || !_detailedLetterCloser.closeLetter()) {
            activity().setResult(actionKey, intentWithLetters(actionKey));
            activity().finish();
        }
        
        _finishInvoked = true;
    }

    @Override
    public String photoUrl() {
        // The bundled gray asset is used when there is no letter or lady, or when the photo check
        // failed.
        String baseUrl = "file:///android_asset/images/big_gray_dummy.png";
        if(_letter != null && _letter.lady() != null && _isPhotoAvailable) {
            MailSender sender = _letter.lady();
            Resources resources = activity().getResources();
            ConfigurationManager configurationManager = ResourcesUtils.getConfigurationManager(activity());
            // With server transformation on, the URL is built from the photo base name and the
            // image size converted to dp. With it off, photoUri is used. If it is on and the base
            // name is empty, the gray asset stays even when photoUri is set.
            if(configurationManager.imageTransformationOnServerEnabled() && !TextUtils.isEmpty(sender.photoBaseName())) {
                int imageWidth  = LayoutUtils.dpFromPx(activity(), resources.getDimension(R.dimen.letter_body_image_width));
                int imageHeight = LayoutUtils.dpFromPx(activity(), resources.getDimension(R.dimen.letter_body_image_height));
                baseUrl = serverTransformationUrl(sender.publicId(), sender.photoBaseName(), imageWidth, imageHeight);
            } else if(!configurationManager.imageTransformationOnServerEnabled() && !TextUtils.isEmpty(sender.photoUri()))
                baseUrl = sender.photoUri();
        }
        return baseUrl;
    }

    private String serverTransformationUrl(long id, String baseName, int width, int height) {
        // Nests the photo URL in a Gallery transformation option and then a fit-in-rect resize;
        // the resolver turns the nested description into one URL.
        final UrlConstructor constructor = new PhotoUrlConstructor(id, baseName);
        final ResizeToFitInRect transform = new ResizeToFitInRect(width, height,
                new TransformationOption(ImageTransformationOption.Gallery.key(),
                        new ImageFromUrl(constructor.construct())));
        DefaultUrlResolver resolver = new DefaultUrlResolver();
        return resolver.url(transform);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int result[]) {
        super.onRequestPermissionsResult(requestCode, permissions, result);

        // The pending id is cleared whether or not permission was granted, so a refusal never
        // triggers a call later.
        if(_pendingCallLadyId != -1){
            if(PermissionManager.isDirectCallPermissionsAccepted(requestCode, result))
                makeDirectCall(_pendingCallLadyId);
            _pendingCallLadyId = -1;
        }
    }

    /**
     * Fetches free attachments that have no URL under the current settings, one request at a time.
     * Each answer updates its attachment in place, and updateAttaches runs once after the last
     * one; with none to fetch, it runs straight from the constructor.
     */
    private class GetAttaches extends CompositeOperation {
        private List<Attachment> _freeAttachments = new LinkedList<Attachment>();

        GetAttaches(){
            for(Attachment attach : _letter.attachments()){
                if(attach.free() && TextUtils.isEmpty(attach.url(ApiServer.instance().currentSettings()))){
                    _freeAttachments.add(attach);
                }
            }

            nextStep();
        }

        private void nextStep(){
            if(_freeAttachments.isEmpty()){
                view().updateAttaches();
                return;
            }

            // Taking from the head keeps the fetch order, and setSlave replaces the finished
            // request with the next one.
            final Attachment attach = _freeAttachments.remove(0);
            setSlave(ApiServer.instance().getAttachmentLetter(_letter.id(), attach.id(), new ApiReceiver<Attachment>() {
                @Override
                public void receive(int errorKey, Attachment data, ErrorList errors) {
                    // Only a 200 with data updates the attachment; any other answer leaves it as
                    // it was.
                    if(errorKey == 200 && data != null)
                        attach.update(data);

                    nextStep(); // an error does not stop the chain
                }
            }).inForeGround());
        }
    }
}
