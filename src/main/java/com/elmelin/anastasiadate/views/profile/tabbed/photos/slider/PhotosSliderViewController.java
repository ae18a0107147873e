/*
 * Runs the full-screen slider. It keeps copies of both photo lists and the current index, draws at
 * that index on activation, then reloads the lady's profile so that the profile photos and offered
 * services follow the server. A paid photo goes through payPhoto and then the same reload. The
 * options dialog starts a ServiceInfo service, which calls back into the StartConversationListener
 * methods here. Email me, purchase and resend are chained through onReceivedActivityResult, and a
 * direct call waits for the permission result when the permission is missing.
 */
package com.elmelin.anastasiadate.views.profile.tabbed.photos.slider;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.elmelin.anastasiadate.ImageTransformationOption;
import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.activities.AnastasiaDateActivity;
import com.elmelin.anastasiadate.activities.AnastasiaDateComposeMailActivity;
import com.elmelin.anastasiadate.views.correspondence.compose.ComposeMailViewController;
import com.elmelin.anastasiadate.data.EmptyResponse;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.data.PaymentPhotoInfo;
import com.elmelin.anastasiadate.data.correspondence.SendLetter;
import com.elmelin.anastasiadate.data.member.FullPhotoInfo;
import com.elmelin.anastasiadate.data.member.MemberProfile;
import com.elmelin.anastasiadate.dispatch.DirectCall;
import com.elmelin.anastasiadate.dispatch.LadyInfoHandler;
import com.elmelin.anastasiadate.dispatch.configuration.ConfigurationManager;
import com.elmelin.anastasiadate.dispatch.profile.ProfileManager;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.elmelin.anastasiadate.dispatch.server.AuthManager;
import com.elmelin.anastasiadate.views.live.camshare.CamShareViewController;
import com.elmelin.anastasiadate.views.live.text.LiveChatViewController;
import com.elmelin.anastasiadate.utils.NavigationUtils;
import com.elmelin.anastasiadate.utils.PermissionManager;
import com.elmelin.anastasiadate.widget.ADBasicViewController;
import com.elmelin.anastasiadate.widget.BlockingSpinnerWaitDialog;
import com.elmelin.anastasiadate.widget.buttons.ServiceInfo;
import com.elmelin.anastasiadate.widget.buttons.StartConversationListener;
import com.qulix.mdtlib.images.description.Description;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Full-screen slider of a lady's profile photos followed by her chat photos, opened at one of
 * them. A paid photo is paid for here and then shown.
 */
public class PhotosSliderViewController extends ADBasicViewController<PhotosSliderView> implements PhotosSliderViewControllerInterface, StartConversationListener {
    /**
     * Type name sent with the photo id and lady id in each paid-photo request.
     */
    private static final String PAID_PHOTO_TYPE = "photo";

    /**
     * Index into the combined list from photosInfo; the view reports swipes through updateCurrent,
     * and every redraw returns to this index.
     */
    private int _current;
    private MemberProfile _profile;
    /**
     * Starts as a copy of the caller's list and is later replaced by the reloaded profile's
     * photos.
     */
    private List<FullPhotoInfo> _profilePhotos;
    /**
     * Never reloaded, so the chat photos stay as passed in. The number of profile photos can
     * change on reload, which moves where the chat photos begin in the combined list.
     */
    private final List<FullPhotoInfo> _chatPhotos;
    /**
     * Built on first use in chatPhotoDescription; because it is transient, it comes back null
     * after deserialization, and the null check rebuilds it.
     */
    private transient LadyInfoHandler _ladyInfo;
    /** The letter "Email me" could not send for lack of credits, sent again after a purchase. */
    private SendLetter _failedLetter;

    /**
     * position indexes the profile photos followed by the chat photos. Both lists are copied, so
     * later changes to the caller's lists do not reach the slider.
     */
    public PhotosSliderViewController(int position, MemberProfile profile, List<FullPhotoInfo> profilePhotos, List<FullPhotoInfo> chatPhotos) {
        _current = position;
        _profile = profile;
        _profilePhotos = new ArrayList<FullPhotoInfo>(profilePhotos);
        _chatPhotos = new ArrayList<FullPhotoInfo>(chatPhotos);
    }

    @Override
    protected PhotosSliderView spawnView() {
        return new PhotosSliderView(this);
    }

    @Override
    public void onActivate() {
        super.onActivate();
        // Draws at once from the data passed in, before the reload below answers.
        view().update(_current);
        // Her profile is asked for again, so the services offered follow it (a first chat ends
        // the free one).
        reloadProfile();
    }

    @Override
    public List<FullPhotoInfo> photosInfo() {
        // Builds a new list on each call, profile photos first; with 4 profile photos and 2 chat
        // photos, index 5 is the second chat photo.
        List<FullPhotoInfo> photos = new ArrayList<FullPhotoInfo>(_profilePhotos);
        photos.addAll(_chatPhotos);
        return photos;
    }

    @Override
    public long ladyId() {
        // Uses the public id, while the profile reload and the direct call use _profile.id().
        return _profile.publicId();
    }

    @Override
    public MemberProfile profile() {
        return _profile;
    }

    @Override
    public Description chatPhotoDescription(String photoBaseName) {
        if (_ladyInfo == null) {
            _ladyInfo = new LadyInfoHandler(ladyId());
            _ladyInfo.setOptionsProvider(new LadyInfoHandler.TransformationOptionsProvider() {
                @Override
                public List<ImageTransformationOption> options() {
                    // Chat photos are requested with the Gallery transformation only.
                    return Arrays.asList(ImageTransformationOption.Gallery);
                }
            });
        }
        return _ladyInfo.chatPhotoDescription(photoBaseName);
    }

    @Override
    public String paidPhotoOverview() {
        // Replaces the __name__ placeholder with the lady's name; a null name shows as "null".
        return activity().getString(R.string.paid_photo_overview).replace("__name__", String.valueOf(_profile.name()));
    }

    @Override
    public boolean shouldIgnoreDirectCall() {
        // The inverse of the configuration flag; onOptionsClicked passes it to
        // ServiceInfo.servicesByPriority.
        return !ConfigurationManager.instance().isDirectCallAvailable();
    }

    @Override
    public void updateCurrent(int position) {
        _current = position;
    }

    @Override
    public void onBackAction() {
        activity().finish();
    }

    /** Offers each service the lady's profile allows and closing the slider. */
    @Override
    public void onOptionsClicked() {
        // Dialog rows are the services in this order, then Close last, so a row index equals the
        // service index.
        final List<ServiceInfo> services = ServiceInfo.servicesByPriority(_profile, shouldIgnoreDirectCall());
        final List<String> items = new ArrayList<String>();
        for (ServiceInfo service : services)
            items.add(activity().getString(service.textId()));
        items.add(activity().getString(R.string.photo_slider_close));
        new AlertDialog.Builder(activity())
                .setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The row after the last service is Close: with 3 services, rows 0 to 2
                        // start a service and row 3 finishes the activity.
                        if (which == services.size())
                            onBackAction();
                        else
                            services.get(which).start(PhotosSliderViewController.this);
                    }
                })
                .show();
    }

    /**
     * Pays for the photo, then loads the profile again, which now gives the photo as public, and
     * shows it. A refused payment shows the server's message and the pay button again.
     */
    @Override
    public void onPaidPhotoClicked(FullPhotoInfo photoInfo) {
        // The paying client is the signed-in user.
        long clientId = AuthManager.instance().currentUser().id();
        terminateOnDeactivate(ApiServer.instance().payPhoto(clientId, new PaymentPhotoInfo(photoInfo.id(), ladyId(), PAID_PHOTO_TYPE),
                new ApiReceiver<EmptyResponse>() {
                    @Override
                    public void receive(int code, EmptyResponse data, ErrorList errors) {
                        // Any code other than 200 counts as refused. The message is the app's own
                        // string, and redrawing at _current puts the same photo back.
                        if (code != 200) {
                            view().showSystemMessage(activity().getString(R.string.paid_photo_failed));
                            view().update(_current);
                            return;
                        }
                        reloadProfile();
                    }
                }).inForeGround());
    }

    private void reloadProfile() {
        // Shared by activation and by paid photos; the profile is requested by the private id.
        terminateOnDeactivate(ProfileManager.instance().getProfileInForeground(_profile.id(), new ApiReceiver<MemberProfile>() {
            @Override
            public void receive(int code, MemberProfile profile, ErrorList errors) {
                // A failed or null answer keeps the old profile, but the view is still redrawn at
                // _current.
                if (code == 200 && profile != null) {
                    _profile = profile;
                    // Stored as returned, without a copy; the chat photos are left untouched.
                    _profilePhotos = profile.photos();
                }
                view().update(_current);
            }
        }));
    }

    @Override
    public void onLiveChat() {
        // Passing false here and true in onFreeChat is the only difference between the two chats.
        AnastasiaDateActivity.startWithController(AnastasiaDateActivity.class, new LiveChatViewController(_profile, false), activity());
    }

    /** The free chat is the first one with her. */
    @Override
    public void onFreeChat() {
        AnastasiaDateActivity.startWithController(AnastasiaDateActivity.class, new LiveChatViewController(_profile, true), activity());
    }

    @Override
    public void onEmailMe() {
        // Request code 5 is the code onReceivedActivityResult matches to catch a letter that could
        // not be sent for lack of credits.
        AnastasiaDateActivity.startWithControllerForResult(AnastasiaDateComposeMailActivity.class,
                new ComposeMailViewController(_profile, -1), 5, activity());
    }

    /**
     * Email me (request 5) ends with 100 when the client lacks the letter's credits: the purchase
     * screen opens (request 15), and after a purchase the saved letter is sent again.
     */
    @Override
    public void onReceivedActivityResult(int requestCode, int resultCode, Intent data) {
        super.onReceivedActivityResult(requestCode, resultCode, data);
        // The failed letter arrives as the serializable extra "failed_letter" and is kept until a
        // resend succeeds.
        if (requestCode == 5 && resultCode == 100) {
            _failedLetter = (SendLetter) data.getSerializableExtra("failed_letter");
            NavigationUtils.goToPurchaseScreen(activity(), R.string.system_message_no_credits_send);
        } else if (requestCode == 15 && resultCode == Activity.RESULT_OK && _failedLetter != null)
            resendLetter();
    }

    private void resendLetter() {
        // Sends the saved letter's lady id, reply target and body again behind a blocking spinner.
        terminateOnDeactivate(BlockingSpinnerWaitDialog.withOperation(activity(), ApiServer.instance().composeLetter(_failedLetter.ladyId(),
                _failedLetter.replyTo(), _failedLetter.body(), new ApiReceiver<EmptyResponse>() {
                    @Override
                    public void receive(int code, EmptyResponse data, ErrorList errors) {
                        // A 402 opens the purchase screen again and keeps the letter, so the next
                        // successful purchase retries. Only 200 clears the letter; other codes
                        // keep it without a retry.
                        if (code == 402)
                            NavigationUtils.goToPurchaseScreen(activity(), R.string.system_message_no_credits_send);
                        else if (code == 200)
                            _failedLetter = null;
                    }
                }).inForeGround()));
    }

    @Override
    public void onCamShare() {
        AnastasiaDateActivity.startWithController(AnastasiaDateActivity.class, new CamShareViewController(_profile), activity());
    }

    @Override
    public void onSendPresent() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Opens the presents link string with ACTION_VIEW, so the system chooses the app that
        // handles it.
        intent.setData(Uri.parse(activity().getString(R.string.presents_link)));
        activity().startActivity(intent);
    }

    @Override
    public void onDirectCall() {
        // Without the call permission it is asked for; onRequestPermissionsResult then calls.
        if (PermissionManager.checkDirectCallPermission(activity()))
            makeDirectCall();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Calls only when this permission result belongs to the direct-call request and was
        // granted.
        if (PermissionManager.isDirectCallPermissionsAccepted(requestCode, grantResults))
            makeDirectCall();
    }

    private void makeDirectCall() {
        // Passes the client id, the lady's private id, this controller and the server to
        // DirectCall, which runs behind a blocking spinner.
        terminateOnDeactivate(BlockingSpinnerWaitDialog.withOperation(activity(),
                new DirectCall(activity(), AuthManager.instance().currentUser().id(), _profile.id(), this, ApiServer.instance())));
    }
}
