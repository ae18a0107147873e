package com.elmelin.anastasiadate.views.agreements;

import com.elmelin.anastasiadate.R;

/**
 * Refund and cancellation policy page. Without arguments it shows the join button; (false) shows it without.
 */
public class RefundAndCancellationPolicyViewController extends AgreementViewController<RefundTextHolderView> {

    public RefundAndCancellationPolicyViewController() {
        this(true);
    }

    public RefundAndCancellationPolicyViewController(boolean showJoinButton) {
        super(showJoinButton, R.string.title_refund_policy, R.string.url_refund_policy);
    }

    @Override
    protected RefundTextHolderView spawnView() {
        return new RefundTextHolderView(this, title(), url(), showJoinButton());
    }

    @Override
    protected void clearView() {
        view().clear();
    }
}
