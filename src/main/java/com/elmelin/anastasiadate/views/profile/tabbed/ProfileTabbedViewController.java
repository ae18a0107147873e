/*
 * Shows a lady's name and age above one of three tab controllers, which it creates lazily and
 * itself activates and deactivates as tabs change. Each activation shows the header from the
 * current profile, reopens the selected tab, and starts a chat photos load and a retryable profile
 * fetch, both tied to deactivation. Results reach the tabs through two subscriptions they read via
 * ProfileViewControllerInterface, together with profile(), the photo lists and the photo
 * descriptions. The profile view is reported to the server only on this controller's first
 * activation.
 */
package com.elmelin.anastasiadate.views.profile.tabbed;

import android.view.View;
import android.widget.TextView;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.data.member.FullPhotoInfo;
import com.elmelin.anastasiadate.data.member.MemberProfile;
import com.elmelin.anastasiadate.dispatch.LadyInfoHandler;
import com.elmelin.anastasiadate.dispatch.profile.ProfileManager;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.elmelin.anastasiadate.functional.RetryableOperation;
import com.elmelin.anastasiadate.views.profile.ProfileViewControllerInterface;
import com.elmelin.anastasiadate.views.profile.tabbed.details.ProfileDetailsViewController;
import com.elmelin.anastasiadate.views.profile.tabbed.interview.ProfileInterviewViewController;
import com.elmelin.anastasiadate.views.profile.tabbed.photos.ProfilePhotosViewController;
import com.elmelin.anastasiadate.widget.ADBasicViewController;
import com.elmelin.anastasiadate.widget.BasicViewControllerWithReloadAndErrorHandler;
import com.qulix.mdtlib.images.description.Description;
import com.qulix.mdtlib.operation.Operation;
import com.qulix.mdtlib.subscription.RunnableSubscription;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A lady's profile: her name and age above three tabs (details, photos, interview). It shows the
 * profile it is opened with, loads it again with the photos the lady sent the client in chat,
 * reports the view to the server once and hosts the selected tab's controller.
 */
public class ProfileTabbedViewController extends BasicViewControllerWithReloadAndErrorHandler<RetryableOperation, ProfileTabbedView>
        implements ProfileTabbedViewControllerInterface, ProfileViewControllerInterface {

    /**
     * Tab indexes; any index other than these two opens the interview tab, which is why the
     * controller array holds three.
     */
    private static final int TAB_DETAILS = 0;
    private static final int TAB_PHOTOS = 1;

    /**
     * Kept apart from _profile because the reload replaces the profile while the id stays fixed.
     */
    private final long _ladyId;
    private MemberProfile _profile;
    /**
     * Remembered so a reactivation reopens the tab that was open.
     */
    private int _selectedTab = TAB_DETAILS;
    /**
     * True hides the header; flipped by changeFocus and set by focusBottom.
     */
    private boolean _bottomFocused;
    /**
     * Set on the first activation so later activations do not report the view again.
     */
    private boolean _watchReported;
    private final ADBasicViewController<?>[] _tabControllers = new ADBasicViewController<?>[3];
    /**
     * The tab this controller has activated, or null; cleared whenever it is deactivated so it is
     * not deactivated twice.
     */
    private transient ADBasicViewController<?> _activeTab;
    /**
     * These transient fields are made on first use by their getters, so a null is always replaced
     * before use.
     */
    private transient RunnableSubscription _onProfileUpdated;
    private transient RunnableSubscription _onCombinedPhotosDataUpdated;
    private transient LadyInfoHandler _ladyInfo;

    public ProfileTabbedViewController(MemberProfile profile) {
        _ladyId = profile.id();
        _profile = profile;
    }

    @Override
    protected ProfileTabbedView spawnView() {
        return new ProfileTabbedView(this);
    }

    @Override
    public void onActivate() {
        super.onActivate();

        // Until the fetch answers, the header uses the profile the controller was built with.
        showHeader();
        selectTab(_selectedTab);

        // The subscription is fetched inside run, so subscribers added after this call are still
        // reached when the photos arrive.
        terminateOnDeactivate(ladyInfo().loadChatPhotos(new Runnable() {
            @Override
            public void run() {
                onCombinedPhotosDataUpdated().run();
            }
        }));

        if (!_watchReported) {
            // The flag is set before the call and nothing reads its result, so the report is sent
            // once whether or not it succeeds.
            _watchReported = true;
            ApiServer.instance().watchProfile(_ladyId);
        }

        performRetryable(new RetryableOperation() {
            @Override
            public Operation perform() {
                return ProfileManager.instance().getProfileInForeground(_ladyId, new ApiReceiver<MemberProfile>() {
                    @Override
                    public void receive(int code, MemberProfile profile, ErrorList errors) {
                        // handleError deals with a failed code; a null profile keeps the one
                        // already shown.
                        if (handleError(code, errors) || profile == null)
                            return;
                        _profile = profile;
                        showHeader();
                        // The header is refreshed before the tabs are told, so both show the same
                        // profile.
                        onProfileUpdated().run();
                    }
                });
            }
        });
    }

    @Override
    public void onDeactivate() {
        // The tab was activated by this controller, so it is deactivated here, before the base
        // class deactivates this screen.
        if (_activeTab != null) {
            _activeTab.onDeactivate();
            _activeTab = null;
        }
        super.onDeactivate();
    }

    @Override
    public MemberProfile profile() {
        return _profile;
    }

    @Override
    public RunnableSubscription onProfileUpdated() {
        if (_onProfileUpdated == null)
            _onProfileUpdated = new RunnableSubscription();
        return _onProfileUpdated;
    }

    @Override
    public RunnableSubscription onCombinedPhotosDataUpdated() {
        if (_onCombinedPhotosDataUpdated == null)
            _onCombinedPhotosDataUpdated = new RunnableSubscription();
        return _onCombinedPhotosDataUpdated;
    }

    @Override
    public List<FullPhotoInfo> profilePhotosInfo() {
        // A new empty list on each call while no profile is loaded.
        return _profile != null ? _profile.photos() : new ArrayList<FullPhotoInfo>();
    }

    @Override
    public List<FullPhotoInfo> chatPhotosInfo() {
        return ladyInfo().chatPhotos();
    }

    @Override
    public Map<String, Description> chatPhotoDescriptions() {
        return ladyInfo().chatPhotoDescriptions();
    }

    @Override
    public void setOptionsProvider(LadyInfoHandler.TransformationOptionsProvider provider) {
        ladyInfo().setOptionsProvider(provider);
    }

    private LadyInfoHandler ladyInfo() {
        if (_ladyInfo == null)
            _ladyInfo = new LadyInfoHandler(_ladyId);
        return _ladyInfo;
    }

    @Override
    public void changeFocus() {
        // Toggles between the header shown and hidden.
        _bottomFocused = !_bottomFocused;
        showHeader();
    }

    @Override
    public void focusBottom() {
        _bottomFocused = true;
        showHeader();
    }

    @Override
    public void selectTab(int tabIndex) {
        // The previous tab is deactivated before the new one is activated, so at most one tab is
        // active at a time.
        if (_activeTab != null) {
            _activeTab.onDeactivate();
            _activeTab = null;
        }
        _selectedTab = tabIndex;
        view().setActiveTab(tabIndex);

        ADBasicViewController<?> tab = tabController(tabIndex);
        // The activity is handed over before the tab's view is taken and before onActivate.
        tab.setActivity(activity());
        view().setDataView(tab.view().view());
        _activeTab = tab;
        tab.onActivate();
    }

    /** The tab's controller, made on first use. */
    private ADBasicViewController<?> tabController(int tabIndex) {
        // Made once per index and then reused with its state; for example the first selectTab(2)
        // creates the interview controller and later ones reuse it.
        if (_tabControllers[tabIndex] == null) {
            if (tabIndex == TAB_DETAILS)
                _tabControllers[tabIndex] = new ProfileDetailsViewController(this);
            else if (tabIndex == TAB_PHOTOS)
                _tabControllers[tabIndex] = new ProfilePhotosViewController(this);
            else
                _tabControllers[tabIndex] = new ProfileInterviewViewController(this);
        }
        return _tabControllers[tabIndex];
    }

    private void showHeader() {
        View header = view().view().findViewById(R.id.profile_header);
        header.setVisibility(_bottomFocused ? View.GONE : View.VISIBLE);
        ((TextView) header.findViewById(R.id.profile_name)).setText(
                activity().getString(R.string.profile_name_age, _profile.name(), _profile.age()));
    }
}
