/*
 * Lists what the slider view needs: the combined photo list, the lady and her profile, image
 * sources, the paid-photo text, and the actions behind its buttons and options. updateCurrent
 * reports the page being shown.
 */
package com.elmelin.anastasiadate.views.profile.tabbed.photos.slider;

import com.elmelin.anastasiadate.data.member.FullPhotoInfo;
import com.elmelin.anastasiadate.data.member.MemberProfile;
import com.qulix.mdtlib.images.description.Description;
import com.qulix.mdtlib.views.interfaces.ViewController;

import java.util.List;

public interface PhotosSliderViewControllerInterface extends ViewController {
    /** The profile photos followed by the chat photos. */
    List<FullPhotoInfo> photosInfo();

    long ladyId();

    MemberProfile profile();

    Description chatPhotoDescription(String photoBaseName);

    String paidPhotoOverview();

    boolean shouldIgnoreDirectCall();

    /**
     * Reports the page now shown, so later redraws return to it.
     */
    void updateCurrent(int position);

    void onBackAction();

    void onOptionsClicked();

    void onPaidPhotoClicked(FullPhotoInfo photoInfo);

    void onLiveChat();

    void onFreeChat();

    void onEmailMe();

    void onCamShare();

    void onSendPresent();

    void onDirectCall();
}
