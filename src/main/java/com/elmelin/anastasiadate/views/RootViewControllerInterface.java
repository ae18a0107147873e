package com.elmelin.anastasiadate.views;

import com.elmelin.anastasiadate.data.client.User;
import com.elmelin.anastasiadate.data.search.SerializablePair;
import com.elmelin.anastasiadate.widget.navigation.bar.ActionBarCounter;
import com.elmelin.anastasiadate.widget.navigation.side.SideViewsControllerInterface;
import com.elmelin.anastasiadate.widget.styles.ActionBarDescription;
import com.qulix.mdtlib.views.interfaces.ViewController;
import com.qulix.mdtlib.views.traits.ActivityResultHandler;
import com.qulix.mdtlib.views.traits.BackHandler;

import java.io.Serializable;
import java.util.List;

/**
 * Contract the root view calls back into for navigation, action bar state, counts and side menu
 * purchase items.
 */
public interface RootViewControllerInterface extends ViewController, SideViewsControllerInterface, ActionBarCounter, ActivityResultHandler, BackHandler {
    ActionBarDescription currentActionBar();

    void onSearch();
    void showResults(List<SerializablePair<String, String>> filters);
    void onSettings();

    void onSearchForLadies(List<SerializablePair<String, String>> filters);

    void refreshCounts();

    /**
     * anchor is the center position of the pressed action-bar button, as reported by ActionBar.
     */
    void showNewMails(int anchor);

    void showActiveChats(int anchor);

    /**
     * Closers extend Serializable, so implementations and any state they capture must be
     * serializable.
     */
    interface ChatCloser extends Serializable {
        boolean closeChat();
    }

    interface ProfileCloser extends Serializable {
        boolean closeProfile(boolean force);
    }

    interface DetailedLetterCloser extends Serializable {
        boolean closeLetter();
    }

    void onClientProfile();

    void onInbox();

    void onOnlineLadies();

    void onPresents();

    void onSubscribeItemClicked();

    void onPurchaseCredits();

    void onContactList();

    /**
     * Together with hasCreditsPackages, decides the purchase items. If both return false, a
     * progress item is shown instead.
     */
    boolean hasSubscriptionsPackages();

    boolean hasCreditsPackages();

    boolean isSubscriptionError();

    void setSwipeEnabled(boolean state);
    void updateChatsCount();
    void updateUnreadCount();

    void onLeftViewOpened();
    void onRightViewOpened();

    /**
     * May return null; RootView checks for it before reading VIP status.
     */
    User currentUser();

    /**
     * Nullable: null means the count is unknown, and the online ladies subtitle is then null.
     */
    Integer onlineCount();
}
