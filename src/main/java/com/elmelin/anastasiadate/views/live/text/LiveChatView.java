/*
 * Builds the live chat screen and exposes it to its controller: a header card showing the chatted
 * member's photo, id, name, age, location, online colour and favourite mark; a price description
 * line; and slots into which the controller places the chat list and a smileys panel. The
 * constructor installs a layout listener that keeps a keyboard-visible flag current, which the
 * controller reads through isKeyboardShown(). The smileys panel works through two calls:
 * setSmileysView() gives it a fixed height, and showSmileys() shifts the top frame by that same
 * height. The header card is filled from controller().fullProfile() at construction and again on
 * each updateLadyInfo() call.
 */
package com.elmelin.anastasiadate.views.live.text;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elmelin.anastasiadate.DateApplication;
import com.elmelin.anastasiadate.ImageDescriptionResolver;
import com.elmelin.anastasiadate.ImageTransformationOption;
import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.member.Member;
import com.elmelin.anastasiadate.dispatch.configuration.ConfigurationManager;
import com.elmelin.anastasiadate.functional.features.ThumbnailsUpdatedLogic;
import com.elmelin.anastasiadate.utils.FeaturesUtils;
import com.elmelin.anastasiadate.utils.ResourcesUtils;
import com.elmelin.anastasiadate.utils.images.ImageUrlConstructor;
import com.elmelin.anastasiadate.utils.images.ImageUrlResolver;
import com.elmelin.anastasiadate.utils.images.PhotoUrlConstructor;
import com.elmelin.anastasiadate.utils.images.ThumbnailUrlConstructor;
import com.qulix.mdtlib.images.widget.LazyLoadImageView;
import com.qulix.mdtlib.utils.ViewClickHandler;
import com.qulix.mdtlib.views.BasicView;
import com.qulix.mdtlib.views.shift.ShiftDirection;
import com.qulix.mdtlib.views.shift.ShiftFrameLayout;

public class LiveChatView extends BasicView<LiveChatViewControllerInterface> {

    protected LiveChatView(LiveChatViewControllerInterface controller) {
        super(controller, ResourcesUtils.getSpecializedResourceID(controller.activity(), R.layout.view_live_chat));

        // Read once and captured by the layout listener below, so the keyboard check subtracts the
        // action bar from the free height.
        int actionBarHeight = (int)controller().activity().getResources().getDimension(R.dimen.action_bar_height);

        view().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs on every global layout pass, so the flag follows the keyboard opening and
                // closing without any explicit callback.
                int screenHeight = view().getRootView().getHeight();
                int heightDiff = screenHeight - view().getHeight() - actionBarHeight;
                // Counts the keyboard as shown when the height missing from this view is over 15%
                // of the root height. Example: root 1920, view 1000, action bar 150 gives 770,
                // more than 288, so true; with a view of 1700 the difference is 70, so false.
                _isKeyboardShown = heightDiff > screenHeight * 0.15;
            }
        });

        new ViewClickHandler(controller(), view().findViewById(R.id.live_chat_description)) {
            @Override
            public void handleClick() {
                //Prevents click on description to be handled as listView click
            }
        };
        // Called from the constructor, so the field initializers below have already run; Java runs
        // them right after the super constructor call.
        initializeLadyCard();
    }

    public void updateLadyInfo() {
        initializeLadyCard();
    }

    /**
     * Clears the holder first, so repeated calls replace the chat view and the holder always ends
     * with the one view passed in.
     */
    public void setChatView(View view) {
        ViewGroup chatViewHolder = (ViewGroup)view().findViewById(R.id.chat_view);
        chatViewHolder.removeAllViews();
        chatViewHolder.addView(view);
    }

    public void setSmileysView(View view) {
        ViewGroup smileysViewHolder = (ViewGroup)view().findViewById(R.id.smileys_frame_view);
        smileysViewHolder.removeAllViews();
        // Bottom-aligned at the smileys keyboard height, the same distance showSmileys() shifts
        // the top frame, so the shifted frame uncovers exactly this panel.
        smileysViewHolder.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, _smileysKeyboardHeight, Gravity.BOTTOM));
    }

    /**
     * Hides the price description while the smileys are open and shows it again when they close; a
     * shift of 0 puts the top frame back.
     */
    public void showSmileys(boolean show) {
        if (show) {
            _topFrame.shift(ShiftDirection.Up, _smileysKeyboardHeight, true);
            view().findViewById(R.id.live_chat_description).setVisibility(View.GONE);
        } else {
            _topFrame.shift(ShiftDirection.Up, 0, true);
            view().findViewById(R.id.live_chat_description).setVisibility(View.VISIBLE);
        }
    }

    public void showKeyboardWaitDialog() {
        view().findViewById(R.id.keyboard_wait_dialog).setVisibility(View.VISIBLE);
    }

    public void hideKeyboardWaitDialog() {
        view().findViewById(R.id.keyboard_wait_dialog).setVisibility(View.GONE);
    }

    /**
     * Returns without touching the card when there is no full profile, so the card keeps whatever
     * it showed before.
     */
    private void initializeLadyCard() {
        Member profile = controller().fullProfile();
        if (profile == null) { return; }

        Context context = controller().activity();
        int color = context.getResources().getColor(R.color.bg_live_chat_view);
        // Availability 1 selects the online background; any other value keeps the default live
        // chat colour.
        if (profile.availability() == 1) {
            color = context.getResources().getColor(R.color.bg_lady_card_online);
        }

        LazyLoadImageView listItemPhoto = (LazyLoadImageView)view().findViewById(R.id.list_item_photo);
        // Sets the placeholder before any request, so it is shown while the remote photo loads.
        listItemPhoto.setDefault(ResourcesUtils.getSpecializedResourceID(DateApplication.getContext(), R.drawable.photo_default));
        ConfigurationManager configurationManager = ResourcesUtils.getConfigurationManager(controller().activity());
        // Because && binds tighter than ||, a remote photo loads when server-side transformation
        // is on and thumbName is non-empty, or when it is off and photoUri is non-empty; every
        // other case falls through to the default drawable.
        if (configurationManager.imageTransformationOnServerEnabled() && !TextUtils.isEmpty(profile.thumbName())
                || !configurationManager.imageTransformationOnServerEnabled() && !TextUtils.isEmpty(profile.photoUri())) {
            // Passes both a thumbnail and a photo URL constructor, together with
            // ThumbnailsUpdatedLogic, to FeaturesUtils.featured and casts the object it returns to
            // the URL builder.
            ImageUrlConstructor urlBuilder = (ImageUrlConstructor) FeaturesUtils.featured(new ThumbnailUrlConstructor(profile.publicId(), profile.thumbName()),
                    new PhotoUrlConstructor(profile.publicId(), profile.thumbName()),
                    new ThumbnailsUpdatedLogic());
            ImageDescriptionResolver resolver = new ImageDescriptionResolver(new ImageUrlResolver(urlBuilder, profile.photoUri()),
                    new ImageTransformationOption[]{ImageTransformationOption.Thumbnail});
            listItemPhoto.setPostresizeTransformDescription(resolver.postResizeTransformationDescription());
            listItemPhoto.setRequestedImage(resolver.requestedDescription());
        } else {
            listItemPhoto.setImageResource(ResourcesUtils.getSpecializedResourceID(DateApplication.getContext(), R.drawable.photo_default));
        }
        ((TextView)view().findViewById(R.id.list_item_id)).setText(context.getString(R.string.id) + String.valueOf(profile.publicId()));
        ((TextView)view().findViewById(R.id.list_item_name)).setText(profile.name());
        ((TextView)view().findViewById(R.id.list_item_age)).setText(context.getString(R.string.age) + String.valueOf(profile.age()));
        ((TextView)view().findViewById(R.id.list_item_residence)).setText(profile.location());
        view().findViewById(R.id.live_chat_lady_card).setBackgroundColor(color);
        // INVISIBLE rather than GONE, so the favourite mark keeps its space and the rest of the
        // card stays in place.
        view().findViewById(R.id.mark_favorite).setVisibility(profile.starred() ? View.VISIBLE : View.INVISIBLE);

        new ViewClickHandler(controller(), view().findViewById(R.id.live_chat_lady_card)) {
            @Override
            public void handleClick() { controller().onLadyCardClick();}
        };

        configureEndChatButton();

        new ViewClickHandler(controller(), view().findViewById(R.id.icon_options)) {
            @Override
            public void handleClick() { controller().onOptionsClick(); }
        };
    }

    /**
     * Chooses one of four description strings from the two flags, with the free-and-discounted
     * case taking precedence. When photo sharing is available, the photo price text is appended
     * after it.
     */
    public void configurePriceDescription(boolean isDiscounted, boolean isChatFirst) {
        TextView descriptionView = (TextView) view().findViewById(R.id.live_chat_description);

        CharSequence description;
        if (isDiscounted && isChatFirst) {
            description = Html.fromHtml(view().getContext().getString(R.string.free_and_discounted_live_chat_description));
            // In the two discounted variants, a strikethrough covers one character at a fixed
            // offset in the HTML-parsed text, so those offsets depend on the exact wording of the
            // matching string resources.
            StrikethroughSpan strikethrough = new StrikethroughSpan();
            ((Spannable)description).setSpan(strikethrough, 56, 57, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else if (isChatFirst) {
            description = Html.fromHtml(view().getContext().getString(R.string.free_live_chat_description));
        }
        else if (isDiscounted) {
            description = Html.fromHtml(view().getContext().getString(R.string.discounted_live_chat_description));
            StrikethroughSpan strikethrough = new StrikethroughSpan();
            ((Spannable)description).setSpan(strikethrough, 25, 26, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else {
            description = Html.fromHtml(view().getContext().getString(R.string.live_chat_description));
        }
        if (ConfigurationManager.instance().isPhotoSharingAvailable()) {
            String photoDescription = view().getContext().getString(R.string.photo_sharing_chat_description).
                    replace("__count__", String.valueOf(controller().chatPhotoPrice()));
            // TextUtils.concat keeps the spans of the first part, but the photo text is appended
            // through toString(), so any HTML styling in it is lost.
            description = TextUtils.concat(description, Html.fromHtml(photoDescription).toString());
        }
        descriptionView.setText(description);
    }

    /**
     * These initializers run before the constructor body, so the top frame and smileys height are
     * ready for showSmileys() and setSmileysView().
     */
    private ShiftFrameLayout _topFrame = (ShiftFrameLayout)view().findViewById(R.id.top_frame);
    private int _smileysKeyboardHeight = (int)controller().activity().getResources().getDimension(R.dimen.smileys_keyboard_height);
    private boolean _isKeyboardShown;

    public boolean isKeyboardShown() {
        return _isKeyboardShown;
    }

    /**
     * Only the OK button asks the controller to refresh the chat; if the dialog is dismissed any
     * other way, no refresh is requested.
     */
    public void showConnectionErrorDialog() {
        new AlertDialog.Builder(controller().activity())
                                    .setMessage(R.string.error_server_connection_timeout)
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            controller().updateChatAfterConnectionError();
                                        }
                                    }).show();
    }

    private void configureEndChatButton() {
        new ViewClickHandler(controller(), view(), R.id.end_chat) {
            @Override
            public void handleClick() {
                controller().onEndChatClick();
            }
        };
    }
}
