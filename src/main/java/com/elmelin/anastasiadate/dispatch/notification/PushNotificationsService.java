/*
 * Builds authorized requests for the current client's push subscriptions. Both methods aim at one
 * URL, made from the chosen server's web API base and the current user's id, and wrap the
 * description in an AuthorizedRequest inside a RequestExecutor that the caller then queues. The
 * URL and the user id are read when a request is built, so after a change of server or login only
 * a newly built request uses the new values.
 */
package com.elmelin.anastasiadate.dispatch.notification;

import com.elmelin.anastasiadate.DateApplication;
import com.elmelin.anastasiadate.data.EmptyResponse;
import com.elmelin.anastasiadate.data.dto.PushNotificationSubscriptions;
import com.elmelin.anastasiadate.dispatch.SharedDomains;
import com.elmelin.anastasiadate.dispatch.configuration.ConfigurationManager;
import com.elmelin.anastasiadate.dispatch.server.AnastasiaDateHttpRequestDescription;
import com.elmelin.anastasiadate.dispatch.server.ApiReceiver;
import com.elmelin.anastasiadate.dispatch.server.AuthManager;
import com.elmelin.anastasiadate.dispatch.server.AuthorizedRequest;
import com.elmelin.anastasiadate.dispatch.server.EnvironmentEndpointsSet;
import com.elmelin.anastasiadate.dispatch.server.RemoteServer;
import com.elmelin.anastasiadate.dispatch.server.RequestExecutor;
import com.qulix.mdtlib.http.HttpMethod;
import com.qulix.mdtlib.http.HttpRequestDescription;

/**
 * The logged-in client's push notification subscriptions on the web API (a service of the
 * domain). The requests are built, not sent: the caller chooses the queue.
 */
public class PushNotificationsService {

    public RequestExecutor getSubscriptions(ApiReceiver<PushNotificationSubscriptions> receiver) {
        HttpRequestDescription description = new AnastasiaDateHttpRequestDescription(HttpMethod.GET, subscriptionsUrl());
        return new RequestExecutor(new AuthorizedRequest<PushNotificationSubscriptions>(description, receiver, PushNotificationSubscriptions.class));
    }

    /** Both flags are always sent together. */
    public RequestExecutor putSubscriptions(boolean chat, boolean online, ApiReceiver<EmptyResponse> receiver) {
        HttpRequestDescription description = new AnastasiaDateHttpRequestDescription(HttpMethod.PUT, subscriptionsUrl());
        // Each flag is sent as the text "true" or "false", e.g. chat=true and online=false.
        description.add("chat", String.valueOf(chat));
        description.add("online", String.valueOf(online));
        return new RequestExecutor(new AuthorizedRequest<EmptyResponse>(description, receiver, EmptyResponse.class));
    }

    private static String subscriptionsUrl() {
        // The replace applies only to the path literal, giving e.g. "/push-subscriptions/42" for
        // user id 42, and that path is then appended to the web API base.
        return server().webApiHttps() + "/push-subscriptions/{ClientId}"
                .replace("{ClientId}", String.valueOf(AuthManager.instance().currentUser().id()));
    }

    /** The saved server, else the environment's default: the one ApiServer uses. */
    private static RemoteServer server() {
        // Read on every URL build, so a server saved later applies to requests built after it.
        RemoteServer server = ConfigurationManager.instance().savedServerType();
        return server != null ? server : SharedDomains.getDomain(DateApplication.getContext()).getService(EnvironmentEndpointsSet.class).defaultType();
    }
}
