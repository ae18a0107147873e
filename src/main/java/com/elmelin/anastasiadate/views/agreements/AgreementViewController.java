package com.elmelin.anastasiadate.views.agreements;

import com.elmelin.anastasiadate.utils.NavigationUtils;
import com.elmelin.anastasiadate.widget.ADBasicViewController;
import com.qulix.mdtlib.views.interfaces.AppView;

/**
 * A policy page: shows the page's URL (a string resource that points at the API server) in a
 * text holder view, with or without the join button. Back closes the page; the join button opens
 * the join screen.
 */
abstract class AgreementViewController<V extends AppView> extends ADBasicViewController<V>
        implements TextHolderViewControllerInterface {

    private final boolean _showJoinButton;
    private final int _titleId;
    private final int _urlId;

    AgreementViewController(boolean showJoinButton, int titleId, int urlId) {
        _showJoinButton = showJoinButton;
        _titleId = titleId;
        _urlId = urlId;
    }

    protected boolean showJoinButton() {
        return _showJoinButton;
    }

    protected String title() {
        return activity().getString(_titleId);
    }

    protected String url() {
        return activity().getString(_urlId);
    }

    /** Removes the view's wait dialog. */
    protected abstract void clearView();

    @Override
    public void onDeactivate() {
        if (activity().isFinishing())
            clearView();
        super.onDeactivate();
    }

    @Override
    public void onBackAction() {
        clearView();
        activity().finish();
    }

    @Override
    public void onJoinFreeClick() {
        NavigationUtils.goToJoinViewController(activity());
    }
}
