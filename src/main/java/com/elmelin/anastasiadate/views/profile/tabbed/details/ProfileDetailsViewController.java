package com.elmelin.anastasiadate.views.profile.tabbed.details;

import com.elmelin.anastasiadate.data.member.MemberProfile;
import com.elmelin.anastasiadate.views.profile.ProfileViewControllerInterface;
import com.elmelin.anastasiadate.widget.ADBasicViewController;

/**
 * Details tab: fills the details grid with the profile, again on each profile update.
 */
public class ProfileDetailsViewController extends ADBasicViewController<ProfileDetailsView> implements ProfileDetailsViewControllerInterface {
    private ProfileViewControllerInterface _parent;

    public ProfileDetailsViewController(ProfileViewControllerInterface parent) {
        _parent = parent;
    }

    @Override
    protected ProfileDetailsView spawnView() {
        return new ProfileDetailsView(this);
    }

    @Override
    public void onActivate() {
        super.onActivate();

        // Subscribes to the parent's profile updates so that each update redraws the view from the
        // parent's current profile.
        keepSubscribedWhileActive(_parent.onProfileUpdated(), new Runnable() {
            @Override
            public void run() {
                view().update();
            }
        });

        // A profile that is already loaded is drawn at once instead of waiting for the next
        // update; null means there is nothing to draw yet.
        if (_parent.profile() != null) {
            view().update();
        }
    }

    /**
     * Keeps no profile of its own and returns whatever the parent holds now, which may be null.
     */
    @Override
    public MemberProfile memberProfile() {
        return _parent.profile();
    }
}
