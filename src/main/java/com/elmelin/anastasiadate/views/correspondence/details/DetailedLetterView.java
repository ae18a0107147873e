/*
 * Fills a single-letter screen from the controller's letter and profile: the sender card with
 * photo, availability icon and favourite mark; the subject and date; an HTML body made of an
 * optional photo, the text and an optional virtual gift, shown in a WebView; a horizontal slider
 * of attached photos; and the delete and reply buttons. updateLetterBody and updateLadyCard are
 * the refresh points, and both rebind the bottom menu because reply visibility depends on the
 * letter and on whether the lady is enabled. Taps on cards, photos, menu buttons and the body's
 * "mobile:" links are all passed to the controller.
 */
package com.elmelin.anastasiadate.views.correspondence.details;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmelin.anastasiadate.DateApplication;
import com.elmelin.anastasiadate.ImageDescriptionResolver;
import com.elmelin.anastasiadate.ImageTransformationOption;
import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.correspondence.Attachment;
import com.elmelin.anastasiadate.data.correspondence.Letter;
import com.elmelin.anastasiadate.data.correspondence.MailSender;
import com.elmelin.anastasiadate.data.member.Member;
import com.elmelin.anastasiadate.data.member.MemberProfile;
import com.elmelin.anastasiadate.dispatch.SharedDomains;
import com.elmelin.anastasiadate.dispatch.configuration.ConfigurationManager;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.elmelin.anastasiadate.functional.features.CamShareAvailabilityValidator;
import com.elmelin.anastasiadate.functional.features.FeaturedAction;
import com.elmelin.anastasiadate.functional.features.ThumbnailsUpdatedLogic;
import com.elmelin.anastasiadate.utils.FeaturesUtils;
import com.elmelin.anastasiadate.utils.LettersUtils;
import com.elmelin.anastasiadate.utils.ResourcesUtils;
import com.elmelin.anastasiadate.utils.images.ImageUrlConstructor;
import com.elmelin.anastasiadate.utils.images.ImageUrlResolver;
import com.elmelin.anastasiadate.utils.images.PhotoUrlConstructor;
import com.elmelin.anastasiadate.utils.images.ThumbnailUrlConstructor;
import com.elmelin.anastasiadate.widget.HorizontalViewSlider;
import com.elmelin.anastasiadate.widget.scroll.ScrollStateListener;
import com.qulix.mdtlib.images.description.CropTopLeftImage;
import com.qulix.mdtlib.images.description.Description;
import com.qulix.mdtlib.images.description.FitByMinSideImage;
import com.qulix.mdtlib.images.description.ImageFromUrl;
import com.qulix.mdtlib.images.description.ResizeToFitInRect;
import com.qulix.mdtlib.images.description.ShadowImage;
import com.qulix.mdtlib.images.widget.LazyLoadImageView;
import com.qulix.mdtlib.utils.LayoutUtils;
import com.qulix.mdtlib.utils.ViewClickHandler;
import com.qulix.mdtlib.views.BasicView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DetailedLetterView extends BasicView<DetailedLetterViewControllerInterface> {

    protected DetailedLetterView(DetailedLetterViewControllerInterface controller) {
        // The layout id goes through getSpecializedResourceID, so the inflated layout can vary
        // with the activity.
        super(controller,  ResourcesUtils.getSpecializedResourceID(controller.activity(), R.layout.view_letter_detailed));
    }

    public void updateLetterBody() {
        updateLetterContent();
        updateBottomMenu();
        updateAttaches();
    }

    public void updateLadyCard() {
        configureLadyCard();
        updateBottomMenu();
    }

    /**
     * Any earlier list is removed first, so repeated calls keep a single child, sized to full
     * width and the letters_slider_height dimension and pinned to the bottom.
     */
    public void setLettersList(View listView) {
        ViewGroup parent = (ViewGroup) view().findViewById(R.id.letters_slider_parent);
        parent.removeAllViews();
        parent.addView(listView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                (int) controller().activity().getResources().getDimension(R.dimen.letters_slider_height), Gravity.BOTTOM));
    }

    /**
     * A sender id of 0 hides the whole card. Otherwise name, age (prefixed by the R.string.age
     * text) and location are filled in before the photo and availability.
     */
    private void configureLadyCard() {
        Letter letter = controller().letter();
        Context context = controller().activity();
        long ladyId = letter.lady().id();
        if (ladyId == 0) {
            view().findViewById(R.id.lady_card).setVisibility(View.GONE);
        } else {
            MailSender sender = letter.lady();
            ((TextView)view().findViewById(R.id.list_item_name)).setText(sender.name());
            ((TextView)view().findViewById(R.id.list_item_age)).setText(context.getString(R.string.age) + String.valueOf(sender.age()));
            ((TextView)view().findViewById(R.id.list_item_residence)).setText(sender.location());

            LazyLoadImageView listPhoto = ((LazyLoadImageView) view().findViewById(R.id.list_item_photo));
            listPhoto.setDefault(ResourcesUtils.getSpecializedResourceID(context, R.drawable.photo_default));

            ConfigurationManager configManager = ResourcesUtils.getConfigurationManager(controller().activity());
            // With server-side transformation enabled the photo needs a non-empty thumbName; with
            // it disabled it needs a non-empty thumbnailUri for the current server settings. Since
            // && binds before ||, failing the check for the active mode falls through to the
            // default picture.
            if (configManager.imageTransformationOnServerEnabled() && !TextUtils.isEmpty(sender.thumbName())
                    || !configManager.imageTransformationOnServerEnabled() && !TextUtils.isEmpty(sender.thumbnailUri(ApiServer.instance().currentSettings()))) {
                // FeaturesUtils.featured is given a thumbnail-based and a photo-based URL
                // constructor for the same lady and thumb name, plus ThumbnailsUpdatedLogic, and
                // its result is cast to ImageUrlConstructor.
                ImageUrlConstructor thumbnailUrlConstructor = (ImageUrlConstructor) FeaturesUtils.featured(
                        new ThumbnailUrlConstructor(ladyId, sender.thumbName()),
                        new PhotoUrlConstructor(ladyId, sender.thumbName()),
                        new ThumbnailsUpdatedLogic());
                ImageDescriptionResolver imageDescriptionResolver = new ImageDescriptionResolver(
                        new ImageUrlResolver(
                                thumbnailUrlConstructor,
                                sender.thumbnailUri(ApiServer.instance().currentSettings())
                        ),
                        new ImageTransformationOption[]{ImageTransformationOption.Thumbnail}
                );
                // The post-resize transform and the requested image both come from the same
                // resolver, which was built with only the Thumbnail option.
                listPhoto.setPostresizeTransformDescription(imageDescriptionResolver.postResizeTransformationDescription());
                listPhoto.setRequestedImage(imageDescriptionResolver.requestedDescription());
            } else {
                listPhoto.setImageResource(ResourcesUtils.getSpecializedResourceID(context, R.drawable.photo_default));
            }

            new ViewClickHandler(controller(), view(), R.id.lady_card){
                @Override
                public void handleClick() {
                    controller().onLadyCardClick();
                }
            };

            // The profile may be null. In that case the availability icon and the favourite mark
            // are left as they are, and the mark is only ever made visible here, never hidden.
            Member profile = controller().profile();
            if (profile != null) {
                updateAvailabilityIcon(profile.availability());
            }

            if (profile != null && profile.starred()) {
                view().findViewById(R.id.mark_favorite).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The icon is first stripped of bitmap, background and click listener, so a refresh never
     * leaves an old icon or handler behind. If the direct-call check fails and the lady is
     * disabled, the icon stays empty.
     */
    private void updateAvailabilityIcon(int availability) {
        final ImageView availableIcon = (ImageView) view().findViewById(R.id.button_start_conversation);
        availableIcon.setImageBitmap(null);
        availableIcon.setBackgroundResource(android.R.color.transparent);
        availableIcon.setOnClickListener(null);

        Activity activity = controller().activity();
        final MemberProfile profile = controller().profile();
        // Both drawables are resolved through the application context before branching, because
        // the runnables below may use either of them.
        Drawable camShareDrawable = DateApplication.getContext().getResources().getDrawable(ResourcesUtils.getSpecializedResourceID(DateApplication.getContext(), R.drawable.icon_cam_share_list));
        Drawable liveChatDrawable = DateApplication.getContext().getResources().getDrawable(ResourcesUtils.getSpecializedResourceID(DateApplication.getContext(), R.drawable.icon_live_chat_list));

        ConfigurationManager configManager = SharedDomains.getDomain(activity).getService(ConfigurationManager.class);

        // Direct call needs all three: the profile allows it, the configuration enables the
        // feature, and the lady is enabled. Only this branch makes the icon clickable.
        if (controller().profile().isAvailableForDirectCall() && configManager.isDirectCallFeatureEnabled()
                && controller().isLadyEnabled()) {
            availableIcon.setImageResource(R.drawable.icon_direct_call_list);
            new ViewClickHandler(null, availableIcon){
                @Override public void handleClick() {
                    controller().onDirectCall(profile.id());
                }
            };
        } else if (controller().isLadyEnabled()) {
            // availability 1 means the lady is online
            new FeaturedAction(new CamShareAvailabilityValidator())
                    .withFeaturedAction(new Runnable() {
                        @Override
                        public void run() {
                            // With the cam-share feature available, an online lady shows the
                            // cam-share icon if her profile allows it, and the live-chat icon if
                            // not; an offline lady shows nothing.
                            if (availability == 1) {
                                if (profile.isAvailableForCamShare()) {
                                    availableIcon.setImageDrawable(camShareDrawable);
                                } else {
                                    availableIcon.setImageDrawable(liveChatDrawable);
                                }
                            } else {
                                availableIcon.setImageDrawable(null);
                            }
                        }
                    }).withDefaultAction(new Runnable() {
                @Override
                public void run() {
                    // Without the cam-share feature, an online lady can only get the live-chat
                    // icon.
                    if (availability == 1) {
                        availableIcon.setImageDrawable(liveChatDrawable);
                    } else {
                        availableIcon.setImageDrawable(null);
                    }
                }
            }).perform();
        }
    }

    private void updateLetterContent() {
        configureLetterSubject();
        configureLetterDate();
        configureLetterBody();
    }

    private void configureLetterSubject() {
        TextView subjectView = (TextView) view().findViewById(R.id.subject);
        subjectView.setText(LettersUtils.subjectForLetter(controller().activity(), controller().letter(),
                controller().templates()));
    }

    private void configureLetterDate() {
        // The month name is looked up in R.array.months by Calendar.MONTH, which is 0-based, so
        // index 2 picks the third entry. Day and four-digit year are then appended after a space.
        // Both parts use the device's default time zone.
        long date = controller().letter().date();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date);
        String month = view().getResources().getStringArray(R.array.months)[cal.get(Calendar.MONTH)];
        String formattedDate = new SimpleDateFormat("dd yyyy").format(new Date(date));
        ((TextView) view().findViewById(R.id.date)).setText(month + " " + formattedDate);
    }

    private void configureLetterBody() {
        String imageTag = letterBodyImage();
        // The body text is passed through LettersUtils.updateLinksToScreens before it is put into
        // the page.
        String textTag = LettersUtils.updateLinksToScreens(letterBodyText());
        String gift = letterBodyVirtualGift();
        WebView ourLetterBody = (WebView)view().findViewById(R.id.letter_body);
        // Link taps in the body never navigate the WebView; LetterBodyWebViewClient turns them
        // into controller calls.
        ourLetterBody.setWebViewClient(new LetterBodyWebViewClient(new OnLinkClickListener() {
            @Override
            public void onOnlineLadiesClick() {
                controller().onOnlineLadiesClick();
            }

            @Override
            public void onSearchLadiesClick() {
                controller().onSearchLadiesClick();
            }

            @Override
            public void onInboxClick() {
                controller().onInboxClick();
            }

            @Override
            public void onSiteClick() {
                controller().onSiteClick();
            }

            @Override
            public void onProfileClick() {
                controller().onProfileClick();
            }
        }));
        // Returning true consumes every long press, so the WebView's own long-press handling never
        // runs.
        ourLetterBody.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        ourLetterBody.getSettings().setDefaultTextEncodingName("utf-8");
        // The three fragments are joined in a fixed order: floated image, text, then centred gift.
        // They are loaded with no base URL and declared as UTF-8 to match the default encoding set
        // just above.
        ourLetterBody.loadDataWithBaseURL(null, "<html><body style=\"height: auto; word-wrap:break-word;\">" + imageTag + textTag + gift + "</body></html>",
                "text/html", "UTF-8", null);
        ourLetterBody.setVisibility(View.VISIBLE);
    }

    private String letterBodyImage() {
        String result = "";
        // Client-birthday and client-registration system letters, matched without regard to case,
        // get no photo, so the result stays the empty string.
        if (!controller().letter().type().equalsIgnoreCase("system:client-birthday") &&
                !controller().letter().type().equalsIgnoreCase("system:client-registration")) {
            Context context = controller().activity();
            Resources resources = context.getResources();
            String imageTag = "<img width=\"__img_width__\" style='float:left;margin: __top_padding__ __right_padding__ __bottom_padding__ __left_padding__; 'src=\"__image_source__\"></img>";
            // The width is converted with LayoutUtils.dpFromPx, while the four paddings are the
            // raw dimension values cut down to int. The photo source is inserted last,
            // HTML-encoded.
            imageTag = resizedImageTemplate(imageTag,
                    LayoutUtils.dpFromPx(context, resources.getDimension(R.dimen.letter_body_image_width)));
            imageTag = withPaddingsImageTemplate(imageTag, (int)resources.getDimension(R.dimen.letter_body_image_padding_top),
                            (int)resources.getDimension(R.dimen.letter_body_image_padding_right),
                            (int)resources.getDimension(R.dimen.letter_body_image_padding_bottom),
                            (int)resources.getDimension(R.dimen.letter_body_image_padding_left));
            imageTag = updatedSourceImageTemplate(imageTag, controller().photoUrl());
            result = imageTag;
        }
        return result;
    }

    private String letterBodyText() {
        String textTag = "<p style=\"word-wrap: break-word;\">__body_text__</p>";
        // The paragraph's placeholder is filled with the text LettersUtils builds from the user
        // name, the letter, the templates and the smallest credits amount.
        textTag = textTag.replace("__body_text__", LettersUtils.bodyForLetter(
                controller().activity(), controller().userName(), controller().letter(), controller().templates(),
                controller().smallestCreditsAmount()));
        return textTag;
    }

    private String letterBodyVirtualGift() {
        String result = "";
        // Each link of letter, data, gift and URI is checked before use. A missing link or an
        // empty URI yields an empty string, so the body then simply has no gift.
        if (controller().letter() != null && controller().letter().data() != null &&
                controller().letter().data().virtualGift() != null &&
                !TextUtils.isEmpty(controller().letter().data().virtualGift().uri())) {
            String imageTag = "<p style=\"text-align: center;\"><img src=\"__virtual_gift_uri__\"></img></p>";
            imageTag = imageTag.replace("__virtual_gift_uri__", TextUtils.htmlEncode(controller().letter().data().virtualGift().uri()));
            result = imageTag;
        }
        return result;
    }

    private String resizedImageTemplate(String inputTemplate, int width) {
        String result = inputTemplate;
        // String.replace swaps every occurrence of the placeholder; a width of 120 turns
        // width="__img_width__" into width="120".
        result = result.replace("__img_width__", String.valueOf(width));
        return result;
    }

    private String updatedSourceImageTemplate(String inputTemplate, String imageSource) {
        String result = inputTemplate;
        result = result.replace("__image_source__", TextUtils.htmlEncode(imageSource));
        return result;
    }

    /**
     * Each placeholder is replaced independently, so paddings 8, 4, 8 and 0 turn the margin into
     * "8 4 8 0".
     */
    private String withPaddingsImageTemplate(String inputTemplate,
                                             int topPadding,
                                             int rightPadding,
                                             int bottomPadding,
                                             int leftPadding) {
        String result = inputTemplate;
        result = result.replace("__top_padding__", String.valueOf(topPadding));
        result = result.replace("__right_padding__", String.valueOf(rightPadding));
        result = result.replace("__bottom_padding__", String.valueOf(bottomPadding));
        result = result.replace("__left_padding__", String.valueOf(leftPadding));
        return result;
    }

    public void updateAttaches() {
        // The attachment frame is only ever made visible here. With no attachments it keeps
        // whatever visibility the layout gives it.
        if (controller().letter().attachments().size() > 0) {
            view().findViewById(R.id.frame_attached_photo_parent).setVisibility(View.VISIBLE);
            configureAttachedPhotoSlider();
        }
    }

    private void configureAttachedPhotoSlider() {
        HorizontalViewSlider slider = (HorizontalViewSlider) view().findViewById(R.id.attached_photo_slider);
        // Each slot is the photo size plus the small padding, for example 100 + 8 = 108. That
        // value is both the slider's item length and each child's width, while the child's height
        // stays at the photo size alone.
        int itemLength = (int)controller().activity().getResources().getDimension(R.dimen.profile_photos_item_size) +
                (int)controller().activity().getResources().getDimension(R.dimen.padding_small);
        slider.configure(itemLength);
        // The controller's swipe is turned off while the slider scrolls and back on when it stops,
        // so one drag does not drive both.
        slider.setScrollStateListener(new ScrollStateListener() {
            @Override
            public void onScrollStart() {
                controller().setSwipeEnabled(false);
            }

            @Override
            public void onScrollStopped() {
                controller().setSwipeEnabled(true);
            }
        });

        LinearLayout parent = (LinearLayout) view().findViewById(R.id.attached_photo_slider_content);
        parent.removeAllViews();
        for (Attachment itemData : controller().letter().attachments()) {
            // The index is the child count before adding, which gives 0, 1, 2… in attachment
            // order; onPhotoClick receives this position.
            int index = parent.getChildCount();

            int itemSide = (int)controller().activity().getResources().getDimension(R.dimen.profile_photos_item_size);

            parent.addView(createPhotoView(index, itemData), new LinearLayout.LayoutParams(itemLength, itemSide));
        }
    }

    private FrameLayout createPhotoView(final int index, Attachment itemData) {
        FrameLayout item = (FrameLayout) LayoutUtils.inflateLayout(controller().activity(), R.layout.frame_attached_photo);
        final LazyLoadImageView photoView = (LazyLoadImageView)item.findViewById(R.id.photo);

        Point photoSize = new Point(
                (int)controller().activity().getResources().getDimension(R.dimen.profile_photos_item_size),
                (int)controller().activity().getResources().getDimension(R.dimen.profile_photos_item_size));

        photoView.setLayoutParams(new FrameLayout.LayoutParams(photoSize.x, photoSize.y));

        final ImageView overlay = (ImageView)item.findViewById(R.id.attached_closed_photo_overlay);

        // Once resized, the image is scaled by its shorter side to cover the target, cropped from
        // the top-left to the exact size, then given a shadow of 2.
        photoView.setPostresizeTransformDescription(new LazyLoadImageView.TransformDescription(){
            @Override
            public Description transform(ResizeToFitInRect mode) {
                int width = mode.width;
                int height = mode.height;
                return new ShadowImage(2,
                        new CropTopLeftImage(width, height,
                                new FitByMinSideImage(width, height,
                                        mode.originalImage())));
            }
        });

        // An attachment with no URL for the current settings is not requested and gets the paid
        // overlay instead. Otherwise the image is loaded, and when the request ends a null
        // drawable is replaced by the dummy preview, while a loaded one gets the bordered gray
        // overlay.
        if (itemData.url(ApiServer.instance().currentSettings()) != null) {
            photoView.setRequestedImage(new ImageFromUrl(itemData.url(ApiServer.instance().currentSettings())));
            photoView.setRequestObserver(new LazyLoadImageView.RequestObserver() {
                @Override
                public void requestStarted() {
                }

                @Override
                public void requestEnded() {
                    final Drawable drawable = photoView.getDrawable();
                    if (drawable == null) {
                        photoView.setImageResource(ResourcesUtils.getSpecializedResourceID(controller().activity(), R.drawable.gallery_preview_dummy));
                    } else {
                        overlay.setBackgroundResource(R.drawable.gray_transparent_overlay_with_border);
                    }
                }
            });
        } else {
            overlay.setBackgroundResource(ResourcesUtils.getSpecializedResourceID(controller().activity(),
                    R.drawable.attached_photo_paid));
        }

        // The click is bound whether or not the photo has a URL, so paid attachments also report
        // their index.
        new ViewClickHandler(controller(), photoView){
            @Override
            public void handleClick() {
                controller().onPhotoClick(index);
            }
        };
        return item;
    }

    private void updateBottomMenu() {
        // Delete is bound on every refresh, whatever the letter is.
        new ViewClickHandler(controller(), view(), R.id.delete_letter){
            @Override
            public void handleClick() {
                controller().onDeleteClick();
            }
        };
        Letter letter = controller().letter();
        // This is true when the letter has no sender or when the sender's id equals the current
        // user's id.
        boolean isOutgoingSystem = letter.from() == null || letter.from() != null && letter.from().id() == controller().userId();
        boolean isSystemLetter = controller().letter().type().equalsIgnoreCase("system:lady-birthday")
                || controller().letter().type().equalsIgnoreCase("system:client-birthday")
                || controller().letter().type().equalsIgnoreCase("system:client-registration");

        boolean ladyEnabled = controller().isLadyEnabled();
        // Reply is hidden for such letters, for the three system types, or when the lady is
        // disabled; for example a lady-birthday letter never shows reply. Otherwise it is shown
        // and bound to onReplyClick.
        if (isOutgoingSystem || isSystemLetter || !ladyEnabled) {
            view().findViewById(R.id.reply_letter).setVisibility(View.GONE);
        } else {
            view().findViewById(R.id.reply_letter).setVisibility(View.VISIBLE);
            new ViewClickHandler(controller(), view(), R.id.reply_letter){
                @Override
                public void handleClick() {
                    controller().onReplyClick();
                }
            };
        }
    }

    /**
     * The five "mobile:" URLs are matched without regard to case, each to one listener method.
     */
    class LetterBodyWebViewClient extends WebViewClient {
        private OnLinkClickListener _listener;

        public LetterBodyWebViewClient(OnLinkClickListener listener){
            _listener = listener;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.equalsIgnoreCase("mobile:search-result-online")){
                _listener.onOnlineLadiesClick();
            } else if (url.equalsIgnoreCase("mobile:search")){
                _listener.onSearchLadiesClick();
            }else if (url.equalsIgnoreCase("mobile:mail-inbox")){
                _listener.onInboxClick();
            }else if (url.equalsIgnoreCase("mobile:site-link")){
                _listener.onSiteClick();
            }else if (url.equalsIgnoreCase("mobile:profile")){
                _listener.onProfileClick();
            }
            // True is returned for every URL, so the WebView never loads a link itself, and URLs
            // that match none of the five do nothing.
            return true;
        }
    }

}
