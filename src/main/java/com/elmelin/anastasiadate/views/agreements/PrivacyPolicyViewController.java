package com.elmelin.anastasiadate.views.agreements;

import com.elmelin.anastasiadate.R;

/**
 * Privacy policy page. Without arguments it shows the join button; (false) shows it without.
 */
public class PrivacyPolicyViewController extends AgreementViewController<TermsTextHolderView> {

    public PrivacyPolicyViewController() {
        this(true);
    }

    public PrivacyPolicyViewController(boolean showJoinButton) {
        super(showJoinButton, R.string.title_privacy_policy, R.string.url_privacy_policy);
    }

    @Override
    protected TermsTextHolderView spawnView() {
        return new TermsTextHolderView(this, title(), url(), showJoinButton());
    }

    @Override
    protected void clearView() {
        view().clear();
    }
}
