/*
 * Lists the calls the letter details screen's views make on their controller. They cover getters
 * for the letter, the lady and the user, the link targets inherited from OnLinkClickListener, and
 * actions for the letter's buttons.
 */
package com.elmelin.anastasiadate.views.correspondence.details;

import com.elmelin.anastasiadate.data.correspondence.Letter;
import com.elmelin.anastasiadate.data.correspondence.MailTemplate;
import com.elmelin.anastasiadate.data.member.MemberProfile;
import com.qulix.mdtlib.views.interfaces.ViewController;

import java.util.List;

/**
 * HorizontalLettersListViewController uses letter() to mark the opened letter and showLetter to
 * open another one.
 */
public interface DetailedLetterViewControllerInterface extends ViewController, OnLinkClickListener {
    /** Null until the letter is loaded. */
    Letter letter();

    /** Null until the lady's profile is loaded. */
    MemberProfile profile();

    boolean isLadyEnabled();

    List<MailTemplate> templates();

    String photoUrl();

    String smallestCreditsAmount();

    long userId();

    String userName();

    void setSwipeEnabled(boolean val);

    /**
     * Switches the details screen to another letter, as a tap in the strip does.
     */
    void showLetter(Letter letter);

    void onDirectCall(long ladyId);

    void onLadyCardClick();

    void onPhotoClick(int index);

    void onDeleteClick();

    void onReplyClick();
}
