package com.elmelin.anastasiadate.dispatch.correspondence;

import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.data.notification.Notification;
import com.elmelin.anastasiadate.dispatch.SharedDomains;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.ApiServer;
import com.elmelin.anastasiadate.DateApplication;
import com.elmelin.anastasiadate.data.EmptyResponse;
import com.elmelin.anastasiadate.widget.BasicViewControllerWithReloadAndErrorHandler;
import com.qulix.mdtlib.operation.Operation;
import com.qulix.mdtlib.subscription.RunnableSubscription;

import java.util.List;

/**
 * The client's unread letters count, shared by the screens that show it: each update asks the server
 * and tells the subscribers when the count has changed.
 */
public class CorrespondenceManager {

    private int _unreadMailsCount;
    private final RunnableSubscription _onCountChanged = new RunnableSubscription();

    /** The application's one manager (kept by its shared domain, like AuthManager). */
    public static CorrespondenceManager instance() {
        return SharedDomains.getDomain(DateApplication.getContext()).getService(CorrespondenceManager.class);
    }

    public int unreadMailsCount() {
        return _unreadMailsCount;
    }

    public RunnableSubscription onCountChangedSubscription() {
        return _onCountChanged;
    }

    /**
     * Asks the server for the unread letters in the background; an error keeps the last count.
     */
    public Operation updateUnreadMailsCount() {
        return ApiServer.instance().getUnreadMailsCount(new ApiReceiver<List<Notification>>() {
            @Override
            public void receive(int code, List<Notification> notifications, ErrorList errors) {
                if (code == 200 && notifications != null && notifications.size() != _unreadMailsCount) {
                    _unreadMailsCount = notifications.size();
                    _onCountChanged.run();
                }
            }
        }).inBackGround();
    }

    /**
     * Sends a letter (replyTo -1 for a new one). A 402 (no credits) runs onNoCredits; other errors go
     * to the controller's error handling; success runs onSent and updates the unread count.
     */
    public Operation composeLetter(long ladyId, long replyTo, String body, final Runnable onNoCredits,
                                   final Runnable onSent, final BasicViewControllerWithReloadAndErrorHandler<?, ?> controller) {
        return ApiServer.instance().composeLetter(ladyId, replyTo, body, new ApiReceiver<EmptyResponse>() {
            @Override
            public void receive(int code, EmptyResponse data, ErrorList errors) {
                if (code == 402) {
                    onNoCredits.run();
                    return;
                }
                if (controller.handleError(code, errors))
                    return;
                onSent.run();
            }
        }).inForeGround();
    }
}
