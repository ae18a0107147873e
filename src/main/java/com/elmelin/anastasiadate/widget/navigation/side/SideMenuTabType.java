package com.elmelin.anastasiadate.widget.navigation.side;

/**
 * The items of the side menu; each item view is tagged with its type.
 */
public enum SideMenuTabType {
    Profile,
    Inbox,
    OnlineLadies,
    ContactList,
    Presents,
    Subscribe,
    SubscribeError,
    PurchaseCredits,
    Progress
}
