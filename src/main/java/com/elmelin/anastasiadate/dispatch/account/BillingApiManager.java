package com.elmelin.anastasiadate.dispatch.account;

import com.elmelin.anastasiadate.DateApplication;
import com.elmelin.anastasiadate.data.EmptyResponse;
import com.elmelin.anastasiadate.data.webapi.billing.AutoBuySettings;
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
import com.qulix.mdtlib.operation.Operation;

/**
 * The logged-in client's billing settings on the web API (a service of the domain). Both
 * requests are sent at once in the foreground queue.
 */
public class BillingApiManager {

    /** The stored auto-buy; 404 when the client has none stored. */
    public Operation getAutoBuySettings(ApiReceiver<AutoBuySettings> receiver) {
        HttpRequestDescription description = new AnastasiaDateHttpRequestDescription(HttpMethod.GET, autoBuyUrl());
        return new RequestExecutor(new AuthorizedRequest<AutoBuySettings>(description, receiver, AutoBuySettings.class)).inForeGround();
    }

    /** Stores amount, store and enabled flag (an absent flag is sent as off). */
    public Operation putAutoBuySetting(AutoBuySettings settings, ApiReceiver<EmptyResponse> receiver) {
        HttpRequestDescription description = new AnastasiaDateHttpRequestDescription(HttpMethod.PUT, autoBuyUrl());
        description.add("amount", settings.amount().or(0));
        description.add("store", settings.store());
        description.add("enabled", String.valueOf(settings.enabled().or(false)));
        return new RequestExecutor(new AuthorizedRequest<EmptyResponse>(description, receiver, EmptyResponse.class)).inForeGround();
    }

    private static String autoBuyUrl() {
        return server().webApiHttps() + "/billing/{ClientId}/auto-buy"
                .replace("{ClientId}", String.valueOf(AuthManager.instance().currentUser().id()));
    }

    /** The saved server, else the environment's default: the one ApiServer uses. */
    private static RemoteServer server() {
        RemoteServer server = ConfigurationManager.instance().savedServerType();
        return server != null ? server : SharedDomains.getDomain(DateApplication.getContext()).getService(EnvironmentEndpointsSet.class).defaultType();
    }
}
