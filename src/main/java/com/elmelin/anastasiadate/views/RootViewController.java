package com.elmelin.anastasiadate.views;

import androidx.drawerlayout.widget.DrawerLayout;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.data.client.User;
import com.elmelin.anastasiadate.data.notification.Notification;
import com.elmelin.anastasiadate.data.notification.NotificationType;
import com.elmelin.anastasiadate.data.search.SerializablePair;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.elmelin.anastasiadate.dispatch.server.AuthManager;
import com.elmelin.anastasiadate.functional.features.webapi.UserProfileAvailabilityValidator;
import com.elmelin.anastasiadate.widget.ADBasicViewController;
import com.elmelin.anastasiadate.widget.styles.ActionBarButtonIcon;
import com.elmelin.anastasiadate.widget.styles.ActionBarDescription;
import com.qulix.mdtlib.images.description.ImageCachedFromUrl;
import com.qulix.mdtlib.images.description.ImageFromUrl;
import com.qulix.mdtlib.operation.Operation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The logged-in client's root screen: the action bar of the current screen, the side menu with
 * the client's profile item, and the unread-mail and chat counters, refreshed from the server
 * whenever the bar is set up.
 */
public class RootViewController extends ADBasicViewController<RootView> implements RootViewControllerInterface {
    private ActionBarDescription _currentActionBar;
    private int _unreadMailsCount;
    private int _chatsCount;
    private transient Operation _unreadCountRequest;
    private transient Operation _chatsCountRequest;

    @Override
    protected RootView spawnView() {
        return new RootView(this);
    }

    @Override
    public void onActivate() {
        super.onActivate();
        showClient();
        // An open drawer keeps its own bar; the counters are refreshed either way.
        if (view().isLeftMenuOpened() || view().isRightMenuOpened()) {
            refreshCounts();
        } else {
            view().configureActionBar(currentActionBar());
        }
        terminateOnDeactivate(new UserProfileAvailabilityValidator().update());
    }

    /**
     * The root screen's bar: menu, inbox, active chats and online buttons under the app's name.
     */
    @Override
    public ActionBarDescription currentActionBar() {
        if (_currentActionBar == null) {
            ActionBarButtonIcon[] buttons = {ActionBarButtonIcon.MENU, ActionBarButtonIcon.INBOX, ActionBarButtonIcon.ACTIVE_CHATS, ActionBarButtonIcon.ONLINE};
            _currentActionBar = new ActionBarDescription(buttons, activity().getString(R.string.app_name), null);
        }
        return _currentActionBar;
    }

    /**
     * Closes an open drawer first; otherwise the activity handles back.
     */
    @Override
    public BackResult handleBack() {
        if (view().isLeftMenuOpened()) {
            view().hideLeftView();
            return BackResult.FullyHandled;
        }
        if (view().isRightMenuOpened()) {
            view().hideRightView();
            return BackResult.FullyHandled;
        }
        return super.handleBack();
    }

    @Override
    public void toggleLeftView() {
        view().updateLeftMenuState();
    }

    @Override
    public void toggleRightView() {
        view().updateRightMenuState();
    }

    @Override
    public void onLeftViewOpened() {
    }

    @Override
    public void onRightViewOpened() {
    }

    @Override
    public void refreshCounts() {
        updateUnreadCount();
        updateChatsCount();
    }

    /**
     * Shows the last known count at once, then asks the server for the unread letters.
     */
    @Override
    public void updateUnreadCount() {
        showUnreadMailsCount();
        if (_unreadCountRequest != null) {
            _unreadCountRequest.terminate();
        }
        _unreadCountRequest = ApiServer.instance().getUnreadMailsCount(new ApiReceiver<List<Notification>>() {
            @Override
            public void receive(int code, List<Notification> notifications, ErrorList errors) {
                if (code == 200 && notifications != null) {
                    _unreadMailsCount = notifications.size();
                    showUnreadMailsCount();
                }
            }
        }).inBackGround();
        terminateOnDeactivate(_unreadCountRequest);
    }

    /**
     * Shows the last known count at once, then asks the server for the unread chat messages.
     */
    @Override
    public void updateChatsCount() {
        showChatsCount();
        if (_chatsCountRequest != null) {
            _chatsCountRequest.terminate();
        }
        _chatsCountRequest = ApiServer.instance().getNotifications(new ArrayList<Long>(),
                Collections.singletonMap(NotificationType.Chat, 0L), new ApiReceiver<List<Notification>>() {
            @Override
            public void receive(int code, List<Notification> notifications, ErrorList errors) {
                if (code == 200 && notifications != null) {
                    _chatsCount = notifications.size();
                    showChatsCount();
                }
            }
        }).inBackGround();
        terminateOnDeactivate(_chatsCountRequest);
    }

    /**
     * Off locks both drawers closed; on gives each drawer back the lock of the current bar.
     */
    @Override
    public void setSwipeEnabled(boolean state) {
        if (state) {
            view().configureActionBar(currentActionBar());
        } else {
            ((DrawerLayout) view().view().findViewById(R.id.drawer)).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    @Override
    public User currentUser() {
        return AuthManager.instance().currentUser();
    }

    @Override
    public Integer onlineCount() {
        return null;
    }

    @Override
    public boolean hasSubscriptionsPackages() {
        return false;
    }

    @Override
    public boolean hasCreditsPackages() {
        return false;
    }

    @Override
    public boolean isSubscriptionError() {
        return false;
    }

    @Override
    public void onSearch() {
    }

    @Override
    public void showResults(List<SerializablePair<String, String>> filters) {
    }

    @Override
    public void onSettings() {
    }

    @Override
    public void onSearchForLadies(List<SerializablePair<String, String>> filters) {
    }

    @Override
    public void showNewMails(int anchor) {
    }

    @Override
    public void showActiveChats(int anchor) {
    }

    @Override
    public void onClientProfile() {
    }

    @Override
    public void onInbox() {
    }

    @Override
    public void onOnlineLadies() {
    }

    @Override
    public void onPresents() {
    }

    @Override
    public void onSubscribeItemClicked() {
    }

    @Override
    public void onPurchaseCredits() {
    }

    @Override
    public void onContactList() {
    }

    private void showClient() {
        User user = currentUser();
        if (user == null) {
            return;
        }
        view().setClientName(user.name());
        view().setClientId(user.id());
        if (user.photo() != null && user.photo().length() > 0) {
            view().setClientPhoto(new ImageCachedFromUrl(new ImageFromUrl(user.photo())));
        }
    }

    private void showUnreadMailsCount() {
        view().setUnreadMailsCount(_unreadMailsCount);
        view().setInboxCount(_unreadMailsCount);
    }

    private void showChatsCount() {
        view().setChatsCount(_chatsCount);
    }
}
