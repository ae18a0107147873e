/*
 * Controller for the interview tab: it reads interviews from the parent profile controller and
 * refreshes its view when the profile changes. On activation it subscribes to the parent's
 * profile-updated signal for as long as it stays active. It then updates at once if a profile is
 * already loaded, so a tab opened after the data arrived is still filled.
 */
package com.elmelin.anastasiadate.views.profile.tabbed.interview;

import com.elmelin.anastasiadate.data.member.Interview;
import com.elmelin.anastasiadate.utils.ControllerLifecycleLogger;
import com.elmelin.anastasiadate.views.profile.ProfileViewControllerInterface;
import com.elmelin.anastasiadate.widget.ADBasicViewController;

import java.util.List;

public class ProfileInterviewViewController extends ADBasicViewController<ProfileInterviewView> implements ProfileInterviewViewControllerInterface {
    private ProfileViewControllerInterface _parent;

    public ProfileInterviewViewController(ProfileViewControllerInterface parent) {
        _parent = parent;
        ControllerLifecycleLogger.logCreating(ControllerLifecycleLogger.getClassInfo(this));
    }

    @Override
    protected ProfileInterviewView spawnView() {
        return new ProfileInterviewView(this);
    }

    @Override
    public void onActivate() {
        super.onActivate();

        ControllerLifecycleLogger.logActivating(ControllerLifecycleLogger.getClassInfo(this));

        keepSubscribedWhileActive(_parent.onProfileUpdated(), new Runnable() {
            @Override
            public void run() {
                view().update();
            }
        });

        // The check keeps update from running without a profile, since interviews() reads through
        // _parent.profile().
        if (_parent.profile() != null) {
            view().update();
        }
    }

    @Override
    public void onDeactivate() {
        ControllerLifecycleLogger.logDeactivating(ControllerLifecycleLogger.getClassInfo(this));

        // The deactivation is logged before super.onDeactivate.
        super.onDeactivate();
    }

    @Override
    public List<Interview> interviews() {
        // Assumes the parent has a profile loaded; a null profile would throw here.
        return _parent.profile().interviews();
    }
}
