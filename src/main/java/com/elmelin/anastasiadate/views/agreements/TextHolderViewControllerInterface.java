package com.elmelin.anastasiadate.views.agreements;

import com.qulix.mdtlib.views.interfaces.ViewController;

/**
 * What a policy page's view (TermsTextHolderView, RefundTextHolderView) asks of its controller.
 */
public interface TextHolderViewControllerInterface extends ViewController {

    /** The action bar's back button. */
    void onBackAction();

    /** The join button under the page. */
    void onJoinFreeClick();
}
