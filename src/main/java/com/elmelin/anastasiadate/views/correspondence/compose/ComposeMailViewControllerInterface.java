/*
 * Lists the calls the letter editor view makes on its controller; BackHandler lets the controller
 * take over the Back key.
 */
package com.elmelin.anastasiadate.views.correspondence.compose;

import com.elmelin.anastasiadate.data.member.Person;
import com.qulix.mdtlib.views.interfaces.ViewController;
import com.qulix.mdtlib.views.traits.BackHandler;

/**
 * The letter editor: the addressee, send and cancel.
 */
public interface ComposeMailViewControllerInterface extends ViewController, BackHandler {

    /**
     * The addressee shown in the editor, and the recipient of the send.
     */
    Person lady();

    void onSendPressed();

    void onCancelPressed();
}
