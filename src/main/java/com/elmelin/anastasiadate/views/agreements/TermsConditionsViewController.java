package com.elmelin.anastasiadate.views.agreements;

import com.elmelin.anastasiadate.R;

/**
 * Terms and conditions page. Without arguments it shows the join button; (false) shows it without.
 */
public class TermsConditionsViewController extends AgreementViewController<TermsTextHolderView> {

    public TermsConditionsViewController() {
        this(true);
    }

    public TermsConditionsViewController(boolean showJoinButton) {
        super(showJoinButton, R.string.title_terms_conditions, R.string.url_terms_conditions);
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
