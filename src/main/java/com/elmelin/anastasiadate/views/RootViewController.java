/*
 * Controls the root screen and decides which list of ladies fills its content area. Each
 * activation subscribes to unread-count changes and fills in the client's menu item. It then
 * either sets the bar or, with a drawer open, refreshes the counters, and starts the configuration
 * and feature checks and the purchase refresh. After that it loads the online ladies and contacts,
 * and runs any pending search last. Requests that may fill the content each take a new number from
 * _contentRequests, and only the answer carrying the latest number is shown. Each request is
 * handed to terminateOnDeactivate. The transient fields are not kept when the controller is
 * serialized, but the counts and the pending search are.
 */
package com.elmelin.anastasiadate.views;

import android.content.Intent;
import android.net.Uri;

import android.widget.PopupWindow;

import androidx.drawerlayout.widget.DrawerLayout;

import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.activities.AnastasiaDateActivity;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.data.EmptyResponse;
import com.elmelin.anastasiadate.data.client.User;
import com.elmelin.anastasiadate.data.member.LadyList;
import com.elmelin.anastasiadate.data.member.Member;
import com.elmelin.anastasiadate.data.member.MemberProfile;
import com.elmelin.anastasiadate.data.notification.Notification;
import com.elmelin.anastasiadate.data.notification.NotificationType;
import com.elmelin.anastasiadate.data.search.SerializablePair;
import com.elmelin.anastasiadate.data.webapi.billing.PaymentType;
import com.elmelin.anastasiadate.dispatch.SharedDomains;
import com.elmelin.anastasiadate.dispatch.account.ClientManager;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.elmelin.anastasiadate.dispatch.server.RequestExecutor;
import com.elmelin.anastasiadate.dispatch.server.AuthManager;
import com.elmelin.anastasiadate.functional.features.PushV2AvailabilityValidator;
import com.elmelin.anastasiadate.functional.features.PushV3AvailabilityValidator;
import com.elmelin.anastasiadate.functional.features.webapi.UserProfileAvailabilityValidator;
import com.elmelin.anastasiadate.dispatch.configuration.ConfigurationManager;
import com.elmelin.anastasiadate.dispatch.correspondence.CorrespondenceManager;
import com.elmelin.anastasiadate.views.correspondence.NewMailsPopup;
import com.elmelin.anastasiadate.views.correspondence.tabbed.CorrespondenceViewController;
import com.elmelin.anastasiadate.views.live.ActiveChatsPopup;
import com.elmelin.anastasiadate.views.purchase.PurchaseViewController;
import com.elmelin.anastasiadate.views.settings.SettingsViewController;
import com.elmelin.anastasiadate.utils.NavigationUtils;
import com.elmelin.anastasiadate.views.search.results.LadiesList;
import com.elmelin.anastasiadate.widget.ADBasicViewController;
import com.elmelin.anastasiadate.widget.styles.ActionBarButtonIcon;
import com.elmelin.anastasiadate.widget.styles.ActionBarDescription;
import com.qulix.mdtlib.images.description.ImageCachedFromUrl;
import com.qulix.mdtlib.images.description.ImageFromUrl;
import com.qulix.mdtlib.functional.Receiver;
import com.qulix.mdtlib.operation.Operation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The logged-in client's root screen: the action bar of the current screen, the side menu with
 * the client's profile item, and the unread-mail and chat counters, refreshed from the server
 * whenever the bar is set up.
 */
public class RootViewController extends ADBasicViewController<RootView> implements RootViewControllerInterface {
    private ActionBarDescription _currentActionBar;
    /**
     * The number of distinct ladies among the chat notifications, not the number of messages.
     */
    private int _chatsCount;
    /** The ladies' chat messages the count was made from, which the active chats popup lists. */
    private transient List<Notification> _chatNotifications;
    /**
     * The running request, if any: it is terminated before a new one starts, so at most one count
     * request is running at a time.
     */
    private transient Operation _unreadCountRequest;
    private transient Operation _chatsCountRequest;
    // Lists of ladies: sort order and page size of every request.
    private static final String LADIES_SORT = "default";
    private static final int LADIES_PAGE_SIZE = 50;
    /**
     * Null until the first online list arrives; onlineCount returns it unchanged.
     */
    private Integer _onlineCount;
    /**
     * Filters to search with on the next activation; null when there is none.
     */
    private ArrayList<SerializablePair<String, String>> _pendingSearch;
    private transient LadiesList _onlineLadiesList;
    /** Ladies were put in the content: until then each activation asks to show the online ones. */
    private transient boolean _contentShown;
    /** Counts the lists asked for the content: only the answer to the last one is shown. */
    private transient int _contentRequests;

    /**
     * No pending search, so the first activation puts the online ladies in the content.
     */
    public RootViewController() {
    }

    /** The root screen that shows the ladies matching filters once it is active. */
    public RootViewController(List<SerializablePair<String, String>> filters) {
        // The filters are copied into a new list.
        _pendingSearch = new ArrayList<SerializablePair<String, String>>(filters);
    }

    @Override
    protected RootView spawnView() {
        return new RootView(this);
    }

    @Override
    public void onActivate() {
        super.onActivate();
        // While active, every count change reported by CorrespondenceManager redraws the unread
        // counters.
        keepSubscribedWhileActive(CorrespondenceManager.instance().onCountChangedSubscription(), new Runnable() {
            @Override
            public void run() {
                showUnreadMailsCount();
            }
        });
        showClient();
        // An open drawer keeps its own bar; the counters are refreshed either way.
        if (view().isLeftMenuOpened() || view().isRightMenuOpened()) {
            refreshCounts();
        } else {
            view().configureActionBar(currentActionBar());
        }
        // The configuration update and the feature checks below end when the screen is
        // deactivated.
        terminateOnDeactivate(ConfigurationManager.instance().updateConfiguration(null));
        // This callback and the purchase refresh both end in updatePurchaseItems, so the later of
        // the two answers finds both known.
        terminateOnDeactivate(new UserProfileAvailabilityValidator().update(new Runnable() {
            @Override
            public void run() {
                updatePurchaseItems();
            }
        }));
        terminateOnDeactivate(new PushV2AvailabilityValidator().update());
        terminateOnDeactivate(new PushV3AvailabilityValidator().update());
        refreshPurchaseItems();
        // The online ladies go to the content only while nothing has been shown and no search is
        // pending. On a return after search results, for example, only the badge and the drawer
        // are updated.
        loadOnlineLadies(!_contentShown && _pendingSearch == null);
        // Contacts are loaded here only for the menu badge.
        loadContacts(false);
        if (_pendingSearch != null) {
            // The pending search is cleared before it runs, so a later activation does not repeat
            // it.
            List<SerializablePair<String, String>> filters = _pendingSearch;
            _pendingSearch = null;
            // It runs after the loads above, which took no content number, so its results fill the
            // content.
            onSearchForLadies(filters);
        }
    }

    /**
     * Asks for the account and packages; once they are known the side menu's purchase items
     * follow them (where the feature shows the subscribe item, as RootView decides).
     */
    private void refreshPurchaseItems() {
        terminateOnDeactivate(clientManager().refreshPurchaseInfo(activity(), new ApiReceiver<EmptyResponse>() {
            @Override
            public void receive(int code, EmptyResponse response, ErrorList errors) {
                updatePurchaseItems();
            }
        }));
    }

    /** Run when the packages or the feature's answer arrive, whichever comes last. */
    private void updatePurchaseItems() {
        if (new UserProfileAvailabilityValidator().isFeatureAvailable())
            view().updateMenuPurchaseItems();
    }

    private ClientManager clientManager() {
        return SharedDomains.getDomain(activity()).getService(ClientManager.class);
    }

    /**
     * The root screen's bar: menu, inbox, active chats and online buttons under the app's name.
     */
    @Override
    public ActionBarDescription currentActionBar() {
        // The bar is built once and then reused on every activation.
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
        // The left drawer is closed before the right one; back is passed on only when both are
        // closed.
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
        showClient();
    }

    @Override
    public void onRightViewOpened() {
        loadOnlineLadies(false);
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
        // A letter opened on its own screen has an inactive root as parent: nothing to show.
        if (!isActive())
            return;
        showUnreadMailsCount();
        // A request still running is ended, so an older answer cannot arrive after a newer one.
        if (_unreadCountRequest != null) {
            _unreadCountRequest.terminate();
        }
        _unreadCountRequest = CorrespondenceManager.instance().updateUnreadMailsCount();
        // The request is kept in the field, to be ended on the next call, and is also ended on
        // deactivation.
        terminateOnDeactivate(_unreadCountRequest);
    }

    /**
     * Shows the last known count at once, then asks the server for the ladies' chat messages and
     * counts the chats they are in.
     */
    @Override
    public void updateChatsCount() {
        showChatsCount();
        if (_chatsCountRequest != null) {
            _chatsCountRequest.terminate();
        }
        // No member ids are given, and only the Chat notification type is asked for.
        _chatsCountRequest = ApiServer.instance().getNotifications(new ArrayList<Long>(),
                Collections.singletonMap(NotificationType.Chat, 0L), new ApiReceiver<List<Notification>>() {
            @Override
            public void receive(int code, List<Notification> notifications, ErrorList errors) {
                // A failed answer keeps the previous count and notifications.
                if (code == 200 && notifications != null) {
                    _chatNotifications = notifications;
                    // Counting distinct member ids gives one chat per lady: three messages from
                    // two ladies make a count of 2.
                    Set<Long> chats = new HashSet<Long>();
                    for (Notification notification : notifications)
                        chats.add(notification.memberId());
                    _chatsCount = chats.size();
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
        // Inactive: the drawers are left as they are.
        if (!isActive())
            return;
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
        return _onlineCount;
    }

    @Override
    public boolean hasSubscriptionsPackages() {
        return clientManager().hasPackages(PaymentType.Subscription);
    }

    @Override
    public boolean hasCreditsPackages() {
        return clientManager().hasPackages(PaymentType.Credits);
    }

    @Override
    public boolean isSubscriptionError() {
        return clientManager().isSubscriptionError();
    }

    @Override
    public void onSearch() {
        view().hideLeftView();
        NavigationUtils.goToSearchSettings(activity());
    }

    @Override
    public void showResults(final List<SerializablePair<String, String>> filters) {
        // The pages object lets the list fetch later pages with the same filters, sort and page
        // size.
        final LadiesList.Pages results = new LadiesList.Pages() {
            @Override
            public RequestExecutor page(int number, ApiReceiver<LadyList> receiver) {
                return ApiServer.instance().getSearchResults(filters, LADIES_SORT, number, LADIES_PAGE_SIZE, receiver);
            }
        };
        // Numbers the request. If the online ladies are asked for the content afterwards, their
        // number 4 replaces this one's 3, and this answer is dropped even if it comes later.
        final int request = ++_contentRequests;
        terminateOnDeactivate(results.page(1, new ApiReceiver<LadyList>() {
            @Override
            public void receive(int code, LadyList ladies, ErrorList errors) {
                // Failed or empty answers leave the content as it is.
                if (code == 200 && ladies != null && request == _contentRequests)
                    showLadies(ladies, results);
            }
        }).inForeGround());
    }

    @Override
    public void onSettings() {
        AnastasiaDateActivity.startWithController(AnastasiaDateActivity.class, new SettingsViewController(), activity());
    }

    @Override
    public void onSearchForLadies(List<SerializablePair<String, String>> filters) {
        view().hideLeftView();
        view().hideRightView();
        showResults(filters);
    }

    @Override
    public void showNewMails(int anchor) {
        // The inbox button stays selected while the popup is open.
        view().showNewMails();
        terminateOnDeactivate(new NewMailsPopup(activity(), new Runnable() {
            @Override
            public void run() {
                // The selection is cleared only while a view still exists when the popup ends.
                if (view() != null)
                    view().hideNewMails();
            }
        }).show(anchor));
    }

    @Override
    public void showActiveChats(int anchor) {
        view().showActiveChats();
        ActiveChatsPopup.show(activity(), view().view(), anchor,
                _chatNotifications != null ? _chatNotifications : new ArrayList<Notification>(), new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                view().hideActiveChats();
            }
        });
    }

    @Override
    public void onClientProfile() {
        NavigationUtils.goToClientProfile(activity());
    }

    @Override
    public void onInbox() {
        AnastasiaDateActivity.startWithController(AnastasiaDateActivity.class, new CorrespondenceViewController(), activity());
    }

    @Override
    public void onOnlineLadies() {
        view().hideLeftView();
        loadOnlineLadies(true);
    }

    @Override
    public void onPresents() {
        view().hideLeftView();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(activity().getString(R.string.presents_link)));
        activity().startActivity(intent);
    }

    @Override
    public void onSubscribeItemClicked() {
        AnastasiaDateActivity.startWithController(AnastasiaDateActivity.class,
                new PurchaseViewController(PaymentType.Subscription, R.string.purchase_subscribe_message, null), activity());
    }

    @Override
    public void onPurchaseCredits() {
        NavigationUtils.goToPurchaseScreen(activity(), R.string.purchase_credits_message);
    }

    @Override
    public void onContactList() {
        view().hideLeftView();
        loadContacts(true);
    }

    /**
     * Asks for the online ladies: their count goes to the menu badge and the right bar's subtitle,
     * the ladies to the right drawer and, when inContent, to the screen's content.
     */
    private void loadOnlineLadies(final boolean inContent) {
        final LadiesList.Pages online = new LadiesList.Pages() {
            @Override
            public RequestExecutor page(int number, ApiReceiver<LadyList> receiver) {
                return ApiServer.instance().getOnlineLadies(LADIES_SORT, number, LADIES_PAGE_SIZE, receiver);
            }
        };
        // Drawer-only requests take -1, which never matches because the counter starts at 0 and
        // only grows.
        final int request = inContent ? ++_contentRequests : -1;
        terminateOnDeactivate(online.page(1, new ApiReceiver<LadyList>() {
            @Override
            public void receive(int code, LadyList ladies, ErrorList errors) {
                if (code != 200 || ladies == null)
                    return;
                // The badge shows the list's total, not the page: 120 online ladies give 120 even
                // though one page holds at most 50.
                _onlineCount = ladies.total();
                view().setOnlineLadiesCount(_onlineCount);
                // The bar's subtitle is redrawn only while the right drawer is open; otherwise it
                // is refreshed when the bar is set up.
                if (view().isRightMenuOpened())
                    view().updateActionBarOnlineCount();
                // The right drawer's list follows every successful answer, whether or not it also
                // goes to the content.
                onlineLadiesList().setLadies(ladies, online);
                if (request == _contentRequests)
                    showLadies(ladies, online);
            }
        }).inBackGround());
    }

    /** Asks for the contacts: the menu badge counts those online; when inContent, they are shown. */
    private void loadContacts(final boolean inContent) {
        final LadiesList.Pages contacts = new LadiesList.Pages() {
            @Override
            public RequestExecutor page(int number, ApiReceiver<LadyList> receiver) {
                return ApiServer.instance().getContacts(LADIES_SORT, number, LADIES_PAGE_SIZE, false, receiver);
            }
        };
        final int request = inContent ? ++_contentRequests : -1;
        terminateOnDeactivate(contacts.page(1, new ApiReceiver<LadyList>() {
            @Override
            public void receive(int code, LadyList ladies, ErrorList errors) {
                if (code != 200 || ladies == null)
                    return;
                // Only the first page, of at most 50 contacts, is counted, so the badge never
                // exceeds 50.
                int online = 0;
                for (Member lady : ladies.members()) {
                    if (lady.availability() == 1)
                        online++;
                }
                view().setContactsCount(online);
                if (request == _contentRequests)
                    showLadies(ladies, contacts);
            }
        }).inBackGround());
    }

    /** The right drawer's list, put in the drawer when first needed. */
    private LadiesList onlineLadiesList() {
        // Built once and put in the right frame; later answers only replace its ladies.
        if (_onlineLadiesList == null) {
            _onlineLadiesList = new LadiesList(activity(), ladyOpener());
            view().setRightFrame(_onlineLadiesList.view());
        }
        return _onlineLadiesList;
    }

    private void showLadies(LadyList ladies, LadiesList.Pages pages) {
        // The content gets a new list each time. Marking the content as shown stops later
        // activations from replacing it with the online ladies.
        LadiesList list = new LadiesList(activity(), ladyOpener());
        list.setLadies(ladies, pages);
        _contentShown = true;
        view().setSubview(list.view());
    }

    /** A tapped lady: her profile is loaded, then shown. */
    private Receiver<Member> ladyOpener() {
        return new Receiver<Member>() {
            @Override
            public void receive(Member lady) {
                // The profile request ends on deactivation; a failed answer opens nothing.
                terminateOnDeactivate(ApiServer.instance().getLadyProfile(lady.id(), new ApiReceiver<MemberProfile>() {
                    @Override
                    public void receive(int code, MemberProfile profile, ErrorList errors) {
                        if (code == 200 && profile != null)
                            NavigationUtils.goToProfile(activity(), profile);
                    }
                }).inForeGround());
            }
        };
    }

    private void showClient() {
        User user = currentUser();
        // With no logged-in user, the menu item keeps what it shows.
        if (user == null) {
            return;
        }
        view().setClientName(user.name());
        view().setClientId(user.id());
        // A missing or empty photo leaves the current picture as it is.
        if (user.photo() != null && user.photo().length() > 0) {
            view().setClientPhoto(new ImageCachedFromUrl(new ImageFromUrl(user.photo())));
        }
    }

    private void showUnreadMailsCount() {
        // The same stored count feeds both the menu badge and the inbox button.
        int count = CorrespondenceManager.instance().unreadMailsCount();
        view().setUnreadMailsCount(count);
        view().setInboxCount(count);
    }

    private void showChatsCount() {
        view().setChatsCount(_chatsCount);
    }
}
