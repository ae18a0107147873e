package com.elmelin.anastasiadate.views.live.text;

import com.elmelin.anastasiadate.data.member.Member;
import com.qulix.mdtlib.views.interfaces.ViewController;

public interface LiveChatViewControllerInterface extends ViewController {
    /** The lady's profile; null while it is not known. */
    Member fullProfile();

    int chatPhotoPrice();

    void onLadyCardClick();

    void onOptionsClick();

    void onEndChatClick();

    /** The OK of the connection-error dialog: asks the server for the chat again. */
    void updateChatAfterConnectionError();
}
