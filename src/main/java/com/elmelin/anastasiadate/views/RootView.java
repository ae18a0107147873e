package com.elmelin.anastasiadate.views;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.elmelin.anastasiadate.DateApplication;
import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.client.User;
import com.elmelin.anastasiadate.functional.features.webapi.UserProfileAvailabilityValidator;
import com.elmelin.anastasiadate.utils.ResourcesUtils;
import com.elmelin.anastasiadate.widget.navigation.bar.ActionBar;
import com.elmelin.anastasiadate.widget.navigation.bar.ActionInfo;
import com.elmelin.anastasiadate.widget.navigation.side.SideMenuItemErrorFactory;
import com.elmelin.anastasiadate.widget.navigation.side.SideMenuItemFactory;
import com.elmelin.anastasiadate.widget.navigation.side.SideMenuItemProgress;
import com.elmelin.anastasiadate.widget.navigation.side.SideMenuLayout;
import com.elmelin.anastasiadate.widget.navigation.side.SideMenuProfileView;
import com.elmelin.anastasiadate.widget.navigation.side.SideMenuTabType;
import com.elmelin.anastasiadate.widget.styles.ActionBarButtonIcon;
import com.elmelin.anastasiadate.widget.styles.ActionBarDescription;
import com.qulix.mdtlib.functional.Factory;
import com.qulix.mdtlib.images.description.Description;
import com.qulix.mdtlib.images.description.FitByMinSideImage;
import com.qulix.mdtlib.images.description.ResizeToFitInRect;
import com.qulix.mdtlib.images.description.RoundImage;
import com.qulix.mdtlib.images.widget.LazyLoadImageView;
import com.qulix.mdtlib.utils.ScreenUtils;
import com.qulix.mdtlib.utils.ViewClickHandler;
import com.qulix.mdtlib.views.BasicView;

/**
 * Root screen: an action bar over a content holder, with a left side menu and a right drawer
 * hosted in one DrawerLayout. Button presses and menu taps are forwarded to the controller.
 */
class RootView extends BasicView<RootViewControllerInterface> {
    private View _subscribeMenuItem = null;

    private View _creditsMenuItem = null;

    /**
     * These field initializers call controller(), so they depend on it returning the controller
     * once super(...) has finished. Java runs field initializers right after the superclass
     * constructor.
     */
    private final ActionInfo _menu = new ActionInfo(new Runnable() {
        @Override
        public void run() {
            controller().toggleLeftView();
        }
    }, ResourcesUtils.getSpecializedResourceID(controller().activity(), ActionBarButtonIcon.MENU.iconId()));

    private final ActionInfo _inbox = new ActionInfo(new Runnable() {
        @Override
        public void run() {
            // Passes the position of the pressed center-left button to the controller as the
            // anchor.
            controller().showNewMails(_actionBar.getCenterLeftButtonCenterPosition());
        }
    }, ResourcesUtils.getSpecializedResourceID(controller().activity(), ActionBarButtonIcon.INBOX.iconId()));

    private final ActionInfo _activeChats = new ActionInfo(new Runnable() {
        @Override
        public void run() {
            controller().showActiveChats(_actionBar.getCenterRightButtonCenterPosition());
        }
    }, ResourcesUtils.getSpecializedResourceID(controller().activity(), ActionBarButtonIcon.ACTIVE_CHATS.iconId()));

    private final ActionInfo _online = new ActionInfo(new Runnable() {
        @Override
        public void run() {
            controller().toggleRightView();
        }
    }, ResourcesUtils.getSpecializedResourceID(controller().activity(), ActionBarButtonIcon.ONLINE.iconId()));

    private final ActionInfo _back = new ActionInfo(new Runnable() {
        @Override
        public void run() {
            controller().handleBack();
        }
    }, ResourcesUtils.getSpecializedResourceID(controller().activity(), ActionBarButtonIcon.BACK.iconId()));

    private final ActionInfo _search = new ActionInfo(new Runnable() {
        @Override
        public void run() {
            controller().onSearch();
        }
    }, ResourcesUtils.getSpecializedResourceID(controller().activity(), ActionBarButtonIcon.SEARCH.iconId()));

    private final ActionInfo _settings = new ActionInfo(new Runnable() {
        @Override
        public void run() {
            controller().onSettings();
        }
    }, ResourcesUtils.getSpecializedResourceID(controller().activity(), ActionBarButtonIcon.SETTINGS.iconId()));

    /**
     * This must be read before the constructor body computes _shift from it.
     */
    private int _shiftedSubviewWidth = (int) controller().activity().getResources().getDimension(R.dimen.ladies_list_photo_with_padding_width);
    private int _shift;

    private ActionBar _actionBar;
    private DrawerLayout _drawer;
    private SideMenuLayout _leftView;
    private FrameLayout _rightView;

    public RootView(RootViewControllerInterface controller) {
        super(controller, ResourcesUtils.getSpecializedResourceID(controller.activity(), R.layout.view_root));
        // Width left for drawer content after reserving one photo column. For example, a 1080 px
        // display and a 200 px column give 880 px, used by both side panels.
        _shift = ScreenUtils.displayWidth(controller.activity()) - _shiftedSubviewWidth;
        _actionBar = (ActionBar) view().findViewById(R.id.action_bar);
        _drawer = (DrawerLayout) view().findViewById(R.id.drawer);
        _leftView = (SideMenuLayout) view().findViewById(R.id.left_view);
        _rightView = (FrameLayout) view().findViewById(R.id.right_view);
        // Must run after _leftView is looked up and _shift is computed, because the menu's minimum
        // width is _shift.
        initLeftMenu();
        _drawer.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Opening a drawer swaps in that drawer's own action bar.
                if (drawerView.equals(_leftView)) {
                    configureActionBar(menuActionBar());
                } else if (drawerView.equals(_rightView)) {
                    configureActionBar(rightActionBar());
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Closing either drawer restores the controller's current action bar, whichever
                // drawer it was.
                configureActionBar(controller().currentActionBar());
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
    }

    public void hideNewMails() {
        _actionBar.unselectCenterLeftAction();
    }

    public void hideActiveChats() {
        _actionBar.unselectCenterRightAction();
    }

    public void showNewMails() {
        _actionBar.selectCenterLeftAction();
    }

    public void showActiveChats() {
        _actionBar.selectCenterRightAction();
    }

    /**
     * Expects a view tagged SideMenuTabType.Profile in the left menu. If none is found, the
     * chained call throws NullPointerException.
     */
    public void setClientName(String name) {
        ((TextView) _leftView.findViewWithTag(SideMenuTabType.Profile).findViewById(R.id.name)).setText(name);
    }

    public void setClientId(long id) {
        ((TextView) _leftView.findViewWithTag(SideMenuTabType.Profile).findViewById(R.id.client_id)).setText(DateApplication.getContext().getResources().getString(R.string.client_id, id));
    }

    /**
     * The transform is set before the image is requested, so it applies to this request.
     */
    public void setClientPhoto(Description description) {
        View v = _leftView.findViewWithTag(SideMenuTabType.Profile);
        ((LazyLoadImageView) v.findViewById(R.id.profile_icon)).setPostresizeTransformDescription(new LazyLoadImageView.TransformDescription() {
            @Override
            public Description transform(ResizeToFitInRect description) {
                // Crops the resized image to a square whose side is the client_thumbnail_radius
                // dimension, then rounds it.
                int size = (int) DateApplication.getContext().getResources().getDimension(R.dimen.client_thumbnail_radius);
                return new RoundImage(1, new FitByMinSideImage(size, size, description));
            }
        });
        ((LazyLoadImageView) v.findViewById(R.id.profile_icon)).setRequestedImage(description);
    }

    /**
     * Only one subview is held at a time. Any previous one is removed, and the new one fills the
     * holder.
     */
    public void setSubview(View view) {
        ViewGroup holder = (ViewGroup) view().findViewById(R.id.view_holder);
        holder.removeAllViews();
        holder.addView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Rebuilds the bar from scratch for each description. Icons with no matching branch are
     * ignored. MENU and BACK both go through setLeftAction, so they compete for the same slot.
     */
    public void configureActionBar(ActionBarDescription description) {
        _actionBar.reset();
        boolean leftViewEnabled = false;
        boolean rightViewEnabled = false;
        for (ActionBarButtonIcon icon : description.buttons()) {
            if (icon == ActionBarButtonIcon.MENU) {
                _actionBar.setLeftAction(controller(), _menu);
                leftViewEnabled = true;
            } else if (icon == ActionBarButtonIcon.INBOX) {
                _actionBar.setCenterLeftAction(_inbox);
            } else if (icon == ActionBarButtonIcon.ACTIVE_CHATS) {
                _actionBar.setCenterRightAction(_activeChats);
            } else if (icon == ActionBarButtonIcon.ONLINE) {
                _actionBar.setRightAction(controller(), _online);
                rightViewEnabled = true;
            } else if (icon == ActionBarButtonIcon.BACK) {
                _actionBar.setLeftAction(controller(), _back);
            } else if (icon == ActionBarButtonIcon.SEARCH) {
                _actionBar.setMiddleSideAction(controller(), _search);
            } else if (icon == ActionBarButtonIcon.SETTINGS) {
                _actionBar.setRightSideAction(controller(), _settings);
            } else if (icon == ActionBarButtonIcon.LOGO) {
                showLogo(_actionBar);
            }
        }
        // When a flag is off, the title or subtitle is not set here and stays as reset() left it.
        if (description.isTitleEnable()) {
            _actionBar.setTitle(description.title());
        }
        if (description.isSubTitleEnable()) {
            _actionBar.setSubTitle(description.subTitle());
        }
        // a side drawer can only be swiped open when its toggle button is shown
        _drawer.setDrawerLockMode(leftViewEnabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED, _leftView);
        _drawer.setDrawerLockMode(rightViewEnabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED, _rightView);
        // Counts are requested only after the buttons are placed, so they reach the center buttons
        // just configured.
        controller().updateUnreadCount();
        controller().updateChatsCount();
    }

    private void showLogo(ActionBar actionBar) {
        actionBar.setLeftLogo(ResourcesUtils.getSpecializedResourceID(controller().activity(), R.drawable.view_join_header_logo));
    }

    /**
     * Holds one child at a time, _shift wide and pinned to the right edge.
     */
    public void setRightFrame(View view) {
        _rightView.removeAllViews();
        _rightView.addView(view, new FrameLayout.LayoutParams(_shift, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT));
    }

    public void resetRightFrame() {
        _rightView.removeAllViews();
    }

    private void initLeftMenu() {
        // Keeps the menu at least _shift wide, so one photo column of the underlying screen stays
        // visible.
        _leftView.setMinimumWidth(_shift);
        // Items are added in this order: profile, inbox, online ladies, contact list, presents,
        // then the purchase items.
        _leftView.addTopView(new Factory<View>() {
            @Override
            public View create() {
                SideMenuProfileView profile = new SideMenuProfileView(controller().activity());
                new ViewClickHandler(controller(), profile) {
                    @Override
                    public void handleClick() {
                        controller().onClientProfile();
                    }
                };

                return profile;
            }
        });
        _leftView.addTopView(new SideMenuItemFactory(controller().activity(), SideMenuTabType.Inbox, R.string.side_menu_inbox, ResourcesUtils.getSpecializedResourceID(controller().activity(), R.drawable.side_menu_inbox), new Runnable() {
            @Override
            public void run() {
                controller().onInbox();
            }
        }));
        _leftView.addTopView(new SideMenuItemFactory(controller().activity(), SideMenuTabType.OnlineLadies, R.string.side_menu_online_ladies, ResourcesUtils.getSpecializedResourceID(controller().activity(), R.drawable.side_menu_online_ladies), new Runnable() {
            @Override
            public void run() {
                controller().onOnlineLadies();
            }
        }));
        _leftView.addTopView(new SideMenuItemFactory(controller().activity(), SideMenuTabType.ContactList, R.string.side_menu_contact_list, ResourcesUtils.getSpecializedResourceID(controller().activity(), R.drawable.side_menu_contact_list), new Runnable() {
            @Override
            public void run() {
                controller().onContactList();
            }
        }));

        _leftView.addTopView(new SideMenuItemFactory(controller().activity(), SideMenuTabType.Presents, R.string.side_menu_presents, ResourcesUtils.getSpecializedResourceID(controller().activity(), R.drawable.side_menu_presents), new Runnable() {
            @Override
            public void run() {
                controller().onPresents();
            }
        }));
        // When the feature is unavailable, only the credits item is added and the subscribe item
        // never appears.
        if ((new UserProfileAvailabilityValidator().isFeatureAvailable())) {
            updateMenuPurchaseItems();
        } else {
            showSideItemPurchase();
        }
        User user = controller().currentUser();
        // The VIP label is only ever made visible here. A null user or a non-VIP user leaves it as
        // the layout set it.
        if(user != null && user.isVip()) {
            _leftView.findViewById(R.id.vip_label).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Safe to call repeatedly: previous purchase items are removed first, so items are not
     * duplicated. A subscription error shows the error variant of the subscribe item.
     */
    public void updateMenuPurchaseItems() {
        removeMenuPurchaseItems();
        if (controller().hasSubscriptionsPackages() || controller().hasCreditsPackages()) {
            if (controller().hasSubscriptionsPackages()) {
                if (controller().isSubscriptionError()) {
                    _subscribeMenuItem = _leftView.addTopView(new SideMenuItemErrorFactory(controller().activity(), SideMenuTabType.SubscribeError, R.string.side_menu_subscribe, R.string.side_menu_renew_failed, ResourcesUtils.getSpecializedResourceID(controller().activity(), R.drawable.side_menu_subscribe_error), new Runnable() {
                        @Override
                        public void run() {
                            controller().onSubscribeItemClicked();
                        }
                    }));
                } else {
                    _subscribeMenuItem = _leftView.addTopView(new SideMenuItemFactory(controller().activity(), SideMenuTabType.Subscribe, R.string.side_menu_subscribe, ResourcesUtils.getSpecializedResourceID(controller().activity(), R.drawable.side_menu_subscribe), new Runnable() {
                        @Override
                        public void run() {
                            controller().onSubscribeItemClicked();
                        }
                    }));
                }
            }
            if (controller().hasCreditsPackages()) {
                showSideItemPurchase();
            }
        } else {
            // With neither package kind known yet, a progress item is shown. It is stored in
            // _subscribeMenuItem so the next update removes it.
            _subscribeMenuItem = _leftView.addTopView(new SideMenuItemProgress(controller().activity(), SideMenuTabType.Progress));
        }
    }

    /**
     * Null checks allow calling this when nothing was added. Resetting the fields to null makes a
     * second call a no-op.
     */
    private void removeMenuPurchaseItems() {
        if (_subscribeMenuItem != null) {
            _leftView.removeTopView(_subscribeMenuItem);
            _subscribeMenuItem = null;
        }
        if (_creditsMenuItem != null) {
            _leftView.removeTopView(_creditsMenuItem);
            _creditsMenuItem = null;
        }
    }

    /**
     * Overwrites _creditsMenuItem without removing an earlier item. Callers must clear the
     * previous one first, as updateMenuPurchaseItems does.
     */
    private void showSideItemPurchase() {
        _creditsMenuItem = _leftView.addTopView(new SideMenuItemFactory(controller().activity(), SideMenuTabType.PurchaseCredits, R.string.side_menu_purchase_credits, ResourcesUtils.getSpecializedResourceID(controller().activity(), R.drawable.side_menu_purchase_credits), new Runnable() {
            @Override
            public void run() {
                controller().onPurchaseCredits();
            }
        }));
    }

    /**
     * Bar shown while the left menu is open; it has no title or subtitle.
     */
    private ActionBarDescription menuActionBar() {
        ActionBarButtonIcon[] buttons = {ActionBarButtonIcon.MENU, ActionBarButtonIcon.LOGO, ActionBarButtonIcon.SEARCH, ActionBarButtonIcon.SETTINGS};
        return new ActionBarDescription(buttons);
    }

    /**
     * Bar shown while the right drawer is open. Its subtitle is null when the online count is
     * unknown.
     */
    private ActionBarDescription rightActionBar() {
        ActionBarButtonIcon[] buttons = {ActionBarButtonIcon.ONLINE};
        return new ActionBarDescription(buttons, controller().activity().getString(R.string.online_ladies), onlineLadiesSubTitle());
    }

    public void updateActionBarOnlineCount() {
        _actionBar.setSubTitle(onlineLadiesSubTitle());
    }

    private String onlineLadiesSubTitle() {
        // A null count yields a null subtitle. Otherwise the "__count__" token is replaced, e.g.
        // 42 turns the token into "42".
        return (controller().onlineCount() != null ? controller().activity().getString(R.string.bar_subtitle_online_ladies).replace("__count__", String.valueOf(controller().onlineCount())) : null);
    }

    /**
     * Zero or negative counts hide the badge. The empty title leaves only the number visible.
     */
    public void setOnlineLadiesCount(final int count) {
        if (count > 0) {
            setCount(SideMenuTabType.OnlineLadies, "", count);
        } else {
            hideCount(SideMenuTabType.OnlineLadies);
        }
    }

    public void setInboxCount(int count) {
        if (count > 0) {
            setCount(SideMenuTabType.Inbox, "", count);
        } else {
            hideCount(SideMenuTabType.Inbox);
        }
    }

    /**
     * The tagged item must exist in the left menu. All three views are made visible, because
     * hideCount hides only the container.
     */
    public void setCount(SideMenuTabType tabType, String title, int count) {
        View item = _leftView.findViewWithTag(tabType);
        item.findViewById(R.id.count_layout).setVisibility(View.VISIBLE);
        item.findViewById(R.id.menu_contacts_online_text).setVisibility(View.VISIBLE);
        item.findViewById(R.id.menu_contacts_online_number).setVisibility(View.VISIBLE);
        TextView onlineText = (TextView) item.findViewById(R.id.menu_contacts_online_text);
        TextView onlineNumber = (TextView) item.findViewById(R.id.menu_contacts_online_number);
        onlineText.setText(title);
        onlineNumber.setText(String.valueOf(count));
    }

    /**
     * Only the container is hidden; its children keep their visibility until setCount resets them.
     */
    public void hideCount(SideMenuTabType tabType) {
        View item = _leftView.findViewWithTag(tabType);
        item.findViewById(R.id.count_layout).setVisibility(View.GONE);
    }

    public void setContactsCount(int count) {
        if (count > 0) {
            setCount(SideMenuTabType.ContactList, controller().activity().getString(R.string.online), count);
        } else {
            hideCount(SideMenuTabType.ContactList);
        }
    }

    public void setUnreadMailsCount(int count) {
        _actionBar.setCenterLeftCounterValue(count);
    }

    public void setChatsCount(int count) {
        _actionBar.setCenterRightCounterValue(count);
    }

    /**
     * Toggles the left menu. Before opening, the right drawer is closed so at most one is open.
     * The controller is notified only on open.
     */
    public void updateLeftMenuState() {
        if (isLeftMenuOpened()) {
            hideLeftView();
        } else {
            _drawer.closeDrawer(_rightView);
            _drawer.openDrawer(_leftView);
            controller().onLeftViewOpened();
        }
    }

    public boolean isLeftMenuOpened() {
        return _drawer.isDrawerOpen(_leftView);
    }

    public void hideLeftView() {
        _drawer.closeDrawer(_leftView);
    }

    /**
     * Mirror of updateLeftMenuState for the right drawer.
     */
    public void updateRightMenuState() {
        if (isRightMenuOpened()) {
            hideRightView();
        } else {
            _drawer.closeDrawer(_leftView);
            _drawer.openDrawer(_rightView);
            controller().onRightViewOpened();
        }
    }

    public boolean isRightMenuOpened() {
        return _drawer.isDrawerOpen(_rightView);
    }

    public void hideRightView() {
        _drawer.closeDrawer(_rightView);
    }
}
