/*
 * The calls the cam share view makes on its controller: the lady's profile, back, keyboard and
 * smileys control, the input row's height, and a retry after a connection error.
 */
package com.elmelin.anastasiadate.views.live.camshare;

import com.elmelin.anastasiadate.data.member.Member;
import com.qulix.mdtlib.views.interfaces.ViewController;

public interface CamShareViewControllerInterface extends ViewController {
    Member fullProfile();

    void onBackAction();

    void hideKeyboardAndSmileys();

    boolean smileysShown();

    /** Height of the chat's input row, in pixels. */
    int inputViewHeight();

    void updateChatAfterConnectionError();
}
