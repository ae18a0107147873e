/*
 * Builds HTTP request descriptions for the app's server endpoints and runs them with callbacks and
 * cancellable operations. The static factories assemble a description from a RemoteServer base URL
 * and a path with ids substituted into placeholders. Each then carries either query or form
 * parameters, a JSON body made by createHttpRequest, or a multipart body, and none of them touch
 * instance state. A subclass wraps one description. The package-level execute, executeAuthorized,
 * executeHeaderRequest and authorize methods stream its response through HttpStreamResolver and
 * the shared HTTP cache into a processor that decodes it for the receiver. Every response first
 * passes a hook that logs non-2xx statuses, and ending the returned Operation cancels the read in
 * progress.
 */
package com.elmelin.anastasiadate.dispatch.server;

import android.net.Uri;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.elmelin.anastasiadate.DateApplication;
import com.elmelin.anastasiadate.data.EmptyResponse;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.data.PaymentPhotoInfo;
import com.elmelin.anastasiadate.data.billing.Bonus;
import com.elmelin.anastasiadate.data.billing.MallReceiptRequest;
import com.elmelin.anastasiadate.data.billing.PurchaseByCardRequest;
import com.elmelin.anastasiadate.data.billing.ReceiptExchangeRequest;
import com.elmelin.anastasiadate.data.billing.Ticket;
import com.elmelin.anastasiadate.data.correspondence.MailTemplate;
import com.elmelin.anastasiadate.data.dto.ChangeEmailRequest;
import com.elmelin.anastasiadate.data.dto.ReSendConfirmationRequest;
import com.elmelin.anastasiadate.data.notification.EmailConfirmationInfo;
import com.elmelin.anastasiadate.data.notification.NotificationType;
import com.elmelin.anastasiadate.data.search.SerializablePair;
import com.elmelin.anastasiadate.data.smiley.BasicSmiley;
import com.elmelin.anastasiadate.data.tracking.annals.ClickOnOnesignalPushNotification;
import com.elmelin.anastasiadate.data.tracking.annals.ClickOnPushNotification;
import com.elmelin.anastasiadate.data.tracking.annals.DeepLinkJson;
import com.elmelin.anastasiadate.data.tracking.annals.PurchaseAnnalsRepresentation;
import com.elmelin.anastasiadate.data.tracking.annals.PushDisabledEventData;
import com.elmelin.anastasiadate.data.tracking.annals.PushReceivedEventData;
import com.elmelin.anastasiadate.data.tracking.annals.ReportAnnalsRepresentation;
import com.elmelin.anastasiadate.data.tracking.winemback.WinembackTrackingData;
import com.elmelin.anastasiadate.dispatch.SharedDomains;
import com.elmelin.anastasiadate.dispatch.account.ClientManager;
import com.elmelin.anastasiadate.dispatch.configuration.ConfigurationManager;
import com.elmelin.anastasiadate.dispatch.server.dto.PurchaseReceipt;
import com.elmelin.anastasiadate.dispatch.smileys.SmileyStorage;
import com.elmelin.anastasiadate.utils.images.UrlConstructor;
import com.elmelin.anastasiadate.utils.json.JsonParser;
import com.elmelin.anastasiadate.utils.tracker.DirectCallEvent;
import com.elmelin.anastasiadate.utils.xml.ReadMailTemplates;
import com.qulix.mdtlib.api.ApiResponseHandlerInterface;
import com.qulix.mdtlib.api.ApiResponseReader;
import com.qulix.mdtlib.functional.Cancellable;
import com.qulix.mdtlib.functional.Receiver;
import com.qulix.mdtlib.http.HttpBody;
import com.qulix.mdtlib.http.HttpMethod;
import com.qulix.mdtlib.http.HttpRequestDescription;
import com.qulix.mdtlib.http.HttpStreamResolver;
import com.qulix.mdtlib.operation.CompositeOperation;
import com.qulix.mdtlib.operation.Operation;
import com.qulix.mdtlib.operation.SimpleOperation;
import com.qulix.mdtlib.pair.Pair;

import cz.msebera.android.httpclient.HttpRequest;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.ProtocolException;
import cz.msebera.android.httpclient.client.cache.HttpCacheStorage;
import cz.msebera.android.httpclient.cookie.Cookie;
import cz.msebera.android.httpclient.entity.mime.content.ContentBody;
import cz.msebera.android.httpclient.entity.mime.content.InputStreamBody;
import cz.msebera.android.httpclient.impl.client.DefaultRedirectStrategy;
import cz.msebera.android.httpclient.impl.client.cache.CacheConfig;
import cz.msebera.android.httpclient.protocol.HttpContext;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Subclasses supply the description. Each execute-style call starts a fresh exchange from it, so
 * one instance can be sent more than once, which executeAuthorized relies on to repeat a request
 * after re-login.
 */
public abstract class Request implements Executable {
    /**
     * Set once in the constructor and read by every execute method, by logRequestResponse and by
     * toString.
     */
    private final HttpRequestDescription _description;

    public Request(HttpRequestDescription description) {
        _description = description;
    }

    // -- Requests ------------------------------------------------------------------------------------------------

    public static HttpRequestDescription searchResultsRequest(RemoteServer server, List<SerializablePair<String, String>> parameters, String sort, int page, int pageSize) {
        // The caller's filter pairs are added first, then sort, then the optional calls flag, then
        // paging. For example, page 2 with size 20 adds page-size=20 and page-num=2.
        HttpRequestDescription description = new AnastasiaDateHttpRequestDescription(HttpMethod.GET, server.serverUrlHttps() + "/members/girls/search");
        for (SerializablePair<String, String> param : parameters) {
            description.add(param.first(), param.second());
        }
        description.add("sort", sort);
        // Both services are looked up from the application-wide domain on every call, so this
        // factory needs the application context to be available.
        final ClientManager clientManager = SharedDomains.getDomain(DateApplication.getContext()).getService(ClientManager.class);
        final ConfigurationManager configManager = SharedDomains.getDomain(DateApplication.getContext()).getService(ConfigurationManager.class);
        // calls=1 is sent only when direct calling is enabled in configuration and the current
        // user is a customer; otherwise the parameter is left out entirely.
        if (configManager.isDirectCallAvailable() && clientManager.isCustomer())
            description.add("calls", 1L);

        description.add("page-size", pageSize);
        description.add("page-num", page);
        return description;
    }

    public static HttpRequestDescription getDirectCallTokenRequest(RemoteServer server, long clientId, long girlId) {
        // Both ids are substituted into the path template before it is appended to the web API
        // base.
        HttpRequestDescription description = new AnastasiaDateHttpRequestDescription(HttpMethod.GET, server.webApiHttps() + "/tokens/directcall/{ClientId}/{GirlId}"
                .replace("{ClientId}", String.valueOf(clientId)).replace("{GirlId}", String.valueOf(girlId)));
        return description;
    }

    public static HttpRequestDescription contactsRequest(RemoteServer server, String sort, int page, int pageSize, boolean debugOnlyOnlineContacts) {
        HttpRequestDescription description = new AnastasiaDateHttpRequestDescription(HttpMethod.GET, server.serverUrlHttps() + "/contacts");
        // The debug switch replaces the sort parameter with an online filter rather than adding to
        // it, so a debug request carries no sort order.
        if (debugOnlyOnlineContacts) {
            description.add("online", "true");
        } else {
            description.add("sort", sort);
        }
        final ConfigurationManager configManager = SharedDomains.getDomain(DateApplication.getContext()).getService(ConfigurationManager.class);
        // Unlike the search request, only the configuration flag is checked here, not whether the
        // user is a customer.
        if (configManager.isDirectCallAvailable())
            description.add("calls", 1L);
        description.add("page-size", pageSize);
        description.add("page-num", page);
        return description;
    }

    public static HttpRequestDescription loginRequest(RemoteServer server, String token, String password) {
        HttpRequestDescription description = new AnastasiaDateHttpRequestDescription(HttpMethod.POST, server.serverUrlHttps() + "/auth/login");
        description.add("token", token);
        // A null password gives a token-only login with no password field.
        if (password != null) {
            description.add("password", password);
        }
        return description;
    }

    public static HttpRequestDescription getAuthDataRequest(RemoteServer server) {
        // Auth info, logout, profile and configuration requests below carry no parameters;
        // everything they need is in the path and the session the HTTP layer sends.
        return new AnastasiaDateHttpRequestDescription(HttpMethod.GET, server.serverUrlHttps() + "/auth/get-auth-info");
    }

    public static HttpRequestDescription logoutRequest(RemoteServer server) {
        return new AnastasiaDateHttpRequestDescription(HttpMethod.POST, server.serverUrlHttps() + "/auth/logout");
    }

    public static HttpRequestDescription remindPasswordRequest(RemoteServer server, String email) {
        HttpRequestDescription description = new AnastasiaDateHttpRequestDescription(HttpMethod.POST, server.serverUrlHttps() + "/auth/remind");
        // The email is sent under the token key, the same key loginRequest uses for its
        // identifier.
        description.add("token", email);
        return description;
    }

    public static HttpRequestDescription ladyProfileRequest(RemoteServer server, long ladyId) {
        // The lady id replaces the member placeholder, and the extra flag is sent as the literal
        // string exactly as spelled.
        HttpRequestDescription description = new AnastasiaDateHttpRequestDescription(HttpMethod.GET, server.serverUrlHttps() + "/members/girls/__MemberId__/profile".replace("__MemberId__", String.valueOf(ladyId)));
        description.add("skip-agency-cheking", "true");
        return description;
    }

    public static HttpRequestDescription getClientProfileInfoRequest(RemoteServer server) {
        return new AnastasiaDateHttpRequestDescription(HttpMethod.GET, server.serverUrlHttps() + "/profile/info");
    }

    public static HttpRequestDescription getClientProfileAccountRequest(RemoteServer server) {
        return new AnastasiaDateHttpRequestDescription(HttpMethod.GET, server.serverUrlHttps() + "/profile/account");
    }

    public static HttpRequestDescription postClientProfileInfoRequest(RemoteServer server, Map<String, String> params) {
        HttpRequestDescription description = new AnastasiaDateHttpRequestDescription(HttpMethod.POST, server.serverUrlHttps() + "/profile/info");

        // Every map entry becomes one form field, in the map's iteration order; an empty map posts
        // no fields. The account variant below works the same way against a different path.
        for (Map.Entry<String, String> i : params.entrySet()) {
            description.add(i.getKey(), i.getValue());
        }
        return description;
    }

    public static HttpRequestDescription postClientProfileAccountRequest(RemoteServer server, Map<String, String> params) {
        HttpRequestDescription description = new AnastasiaDateHttpRequestDescription(HttpMethod.POST, server.serverUrlHttps() + "/profile/account");

        for (Map.Entry<String, String> i : params.entrySet()) {
            description.add(i.getKey(), i.getValue());
        }
        return description;
    }

    public static HttpRequestDescription addContactRequest(RemoteServer server, long contactId) {
        // Adding and removing a contact differ only in the last path segment; the contact id goes
        // in the path and no body is sent.
        return new AnastasiaDateHttpRequestDescription(HttpMethod.POST, server.serverUrlHttps() + "/contacts/__MemberId__/add".replace("__MemberId__", String.valueOf(contactId)));
    }

    public static HttpRequestDescription removeContactRequest(RemoteServer server, long contactId) {
        return new AnastasiaDateHttpRequestDescription(HttpMethod.POST, server.serverUrlHttps() + "/contacts/__MemberId__/remove".replace("__MemberId__", String.valueOf(contactId)));
    }

    public static HttpRequestDescription applicationConfigurationRequest(RemoteServer server) {
        return new AnastasiaDateHttpRequestDescription(HttpMethod.GET, server.serverUrlHttps() + "/config/android-application.json");
    }

    public static HttpRequestDescription chatBusyRequest(RemoteServer server, long memberId) {
        // The chat-with endpoints busy, read, bye and message share one path shape with the member
        // id in it; only message carries fields.
        return new AnastasiaDateHttpRequestDescription(HttpMethod.POST, server.serverUrlHttps() + "/chat-with/__MemberId__/busy".replace("__MemberId__", String.valueOf(memberId)));
    }

    public static HttpRequestDescription chatReadRequest(RemoteServer server, long memberId) {
        return new AnastasiaDateHttpRequestDescription(HttpMethod.POST, server.serverUrlHttps() + "/chat-with/__MemberId__/read".replace("__MemberId__", String.valueOf(memberId)));
    }

    public static HttpRequestDescription chatByeRequest(RemoteServer server, long memberId) {
        return new AnastasiaDateHttpRequestDescription(HttpMethod.POST, server.serverUrlHttps() + "/chat-with/__MemberId__/bye".replace("__MemberId__", String.valueOf(memberId)));
    }

    public static HttpRequestDescription chatMessageRequest(RemoteServer server, long memberId, String message, String tag, String rtsData, String messageType) {
        HttpRequestDescription description = new AnastasiaDateHttpRequestDescription(HttpMethod.POST, server.serverUrlHttps() + "/chat-with/__MemberId__/message".replace("__MemberId__", String.valueOf(memberId)));
        // message is always sent; tag, message-source and message-type are each sent only when
        // non-null.
        description.add("message", message);
        if (tag != null)
            description.add("tag", tag);

        if (rtsData != null)
            description.add("message-source", rtsData);

        if (messageType != null)
            description.add("message-type", messageType);
        return description;
    }

    public static HttpRequestDescription smileysRequest(RemoteServer server, ConfigurationManager configManager) {
        HttpRequestDescription description = new AnastasiaDateHttpRequestDescription(HttpMethod.GET, server.serverUrlHttps() + "/config/dictionaries/smiles");
        // The content revision from configuration accompanies each dictionary-style request;
        // smileys, tokens and the dictionary list all add it the same way.
        description.add("revision", configManager.contentRevision());
        return description;
    }

    public static HttpRequestDescription tokensRequest(RemoteServer server, ConfigurationManager configManager) {
        HttpRequestDescription description = new AnastasiaDateHttpRequestDescription(HttpMethod.GET, server.serverUrlHttps() + "/config/dictionaries/tokens");
        description.add("revision", configManager.contentRevision());
        return description;
    }

    public static HttpRequestDescription attachedPhotosChatRequest(RemoteServer server, String sender, String receiver) {
        HttpRequestDescription description = new AnastasiaDateHttpRequestDescription(HttpMethod.GET, server.webApiHttps() + "/files/{sender-id}/{recipient-id}"
                .replace("{sender-id}", sender).replace("{recipient-id}", receiver));
        return description;
    }

    public static HttpRequestDescription removeChatPhotoRequest(RemoteServer server, String sender, String receiver, List<String> ids) {
        // The list of ids becomes the JSON body of a PUT to the same files path that
        // attachedPhotosChatRequest reads with GET.
        HttpRequestDescription description = createHttpRequest(HttpMethod.PUT, server.webApiHttps() + "/files/{sender-id}/{recipient-id}"
                .replace("{sender-id}", sender).replace("{recipient-id}", receiver), ids);
        return description;
    }

    public static HttpRequestDescription payPhotoRequest(RemoteServer server, long clientId, PaymentPhotoInfo photoInfo) {
        // The payment info object is serialized as the JSON body, and the client id only appears
        // in the path.
        HttpRequestDescription description = createHttpRequest(HttpMethod.POST, server.webApiHttps() + "/paidresources/{ClientId}"
                .replace("{ClientId}", String.valueOf(clientId)), photoInfo);
        return description;
    }

    public static HttpRequestDescription productsRequest(RemoteServer server, String store, boolean ascendingOrder) {
        HttpRequestDescription description = new AnastasiaDateHttpRequestDescription(HttpMethod.GET, server.webApiHttps() + "/finance/packages");
        description.add("store", store);
        // true maps to asc and false to desc.
        description.add("order", ascendingOrder ? "asc" : "desc");
        return description;
    }

    public static HttpRequestDescription confirmPurchaseRequest(RemoteServer server, long memberId, String purchaseData, String signature, String store, String orderId) {
        // Signature, purchase data, store and order id are packed into a PurchaseReceipt and sent
        // as JSON; the member id only appears in the path.
        HttpRequestDescription description = createHttpRequest(HttpMethod.POST, server.webApiHttps() + "/finance/__MemberId__/purchases"
                .replace("__MemberId__", String.valueOf(memberId)), new PurchaseReceipt(signature, purchaseData, store, orderId));
        return description;
    }

    public static HttpRequestDescription dictionariesRequest(RemoteServer server, ConfigurationManager configManager) {
        HttpRequestDescription description = new AnastasiaDateHttpRequestDescription(HttpMethod.GET, server.serverUrlHttps() + "/config/dictionaries/");
        description.add("revision", configManager.contentRevision());
        return description;
    }

    public static HttpRequestDescription dictionaryRequest(RemoteServer server, String dictionaryName) {
        // The name is appended after the dictionaries path with no encoding.
        return new AnastasiaDateHttpRequestDescription(HttpMethod.GET, server.serverUrlHttps() + "/config/dictionaries/" + dictionaryName);
    }

    public static HttpRequestDescription getCountriesRequest(RemoteServer server) {
        // This and the toll-free numbers request use the webApi base instead of the webApiHttps
        // base the other web API calls use.
        return new AnastasiaDateHttpRequestDescription(HttpMethod.GET, server.webApi() + "/data/countries");
    }

    public static HttpRequestDescription getTollFreeNumbersRequest(RemoteServer server) {
        return new AnastasiaDateHttpRequestDescription(HttpMethod.GET, server.webApi() + "/texts/directcall/numbers");
    }

    public static HttpRequestDescription profileSettings(RemoteServer server) {
        return new AnastasiaDateHttpRequestDescription(HttpMethod.GET, server.serverUrlHttps() + "/profile/settings/");
    }

    public static HttpRequestDescription accountInfoRequest(RemoteServer server) {
        return new AnastasiaDateHttpRequestDescription(HttpMethod.GET, server.serverUrlHttps() + "/accounting/account-info");
    }

    public static HttpRequestDescription billingInfoRequest(RemoteServer server) {
        return new AnastasiaDateHttpRequestDescription(HttpMethod.GET, server.serverUrlHttps() + "/accounting/billing-info");
    }

    public static HttpRequestDescription mallGetReceipt(long memberId, MallReceiptRequest request, RemoteServer server) {
        // Both mall calls post their request object as JSON under the member's path, one to
        // receipts and one to exchanges.
        return createHttpRequest(HttpMethod.POST, server.webApiHttps() + "/credits/mall/__MemberId__/receipts".replace("__MemberId__", String.valueOf(memberId)), request);
    }

    public static HttpRequestDescription mallExchanges(long memberId, ReceiptExchangeRequest exchangeRequest, RemoteServer server) {
        return createHttpRequest(HttpMethod.POST, server.webApiHttps() + "/credits/mall/__MemberId__/exchanges".replace("__MemberId__", String.valueOf(memberId)), exchangeRequest);
    }

    public static HttpRequestDescription purchaseRequest(PurchaseByCardRequest purchaseRequest,
                                                         RemoteServer server) {
        // Card-form variant of the three purchaseRequest overloads, all of which post to
        // /accounting/purchase.
        HttpRequestDescription description = new AnastasiaDateHttpRequestDescription(HttpMethod.POST, server.serverUrlHttps() + "/accounting/purchase");
        // Each card field is added only when it is non-null and non-empty, since TextUtils.isEmpty
        // treats both alike; amount and the address fields below are always sent.
        if (!TextUtils.isEmpty(purchaseRequest.billingInfo().cardholderName())) {
            description.add("cardholder-name", purchaseRequest.billingInfo().cardholderName());
        }

        if (!TextUtils.isEmpty(purchaseRequest.billingInfo().cardNumber())) {
            description.add("card-number", purchaseRequest.billingInfo().cardNumber());
        }

        if (!TextUtils.isEmpty(purchaseRequest.billingInfo().expirationDate())) {
            description.add("expiration-date", purchaseRequest.billingInfo().expirationDate());
        }

        if (!TextUtils.isEmpty(purchaseRequest.billingInfo().cardVerification())) {
            description.add("card-verification", purchaseRequest.billingInfo().cardVerification());
        }

        if (!TextUtils.isEmpty(purchaseRequest.billingInfo().authKey())) {
            description.add("auth-key", purchaseRequest.billingInfo().authKey());
        }

        description.add("amount", purchaseRequest.amount());
        // Fixed billing address values
        description.add("country-id", "46");
        description.add("state", "LA");
        description.add("zip", "70112");
        description.add("city", "New Orleans");
        description.add("address", "Application Apps");
        // auto-charge is always present, as an explicit true or false string.
        if (purchaseRequest.autoCharge()) {
            description.add("auto-charge", "true");
        } else {
            description.add("auto-charge", "false");
        }
        return description;
    }

    public static HttpRequestDescription purchaseRequest(RemoteServer server, String purchaseData,
                                                         String signature, int amount) {
        // Store variant: sends the raw purchase data and its signature, with the amount converted
        // to a decimal string, for example 500 becomes "500".
        HttpRequestDescription description = new AnastasiaDateHttpRequestDescription(HttpMethod.POST, server.serverUrlHttps() + "/accounting/purchase");
        description.add("google-play-purchase-data", purchaseData);
        description.add("signature", signature);
        description.add("amount", String.valueOf(amount));
        return description;
    }

    public static HttpRequestDescription purchaseRequest(RemoteServer server, Ticket ticket) {
        // Ticket variant: only the ticket id is posted.
        HttpRequestDescription description = new AnastasiaDateHttpRequestDescription(HttpMethod.POST, server.serverUrlHttps() + "/accounting/purchase");
        description.add("ticket", ticket.id());
        return description;
    }

    public static HttpRequestDescription addBonusRequest(RemoteServer server, long clientId, Bonus bonus) {
        // The bonus object becomes the JSON body, and the client id fills the member placeholder.
        return createHttpRequest(HttpMethod.POST, server.webApiHttps() + "/bonuses/__MemberId__"
                .replace("__MemberId__", String.valueOf(clientId)), bonus);
    }

    public static HttpRequestDescription getSmiley(BasicSmiley smiley) {
        // The smiley's full URL comes from SmileyStorage, so no server base is involved.
        return new AnastasiaDateHttpRequestDescription(HttpMethod.GET, SmileyStorage.instance().url(smiley));
    }

    public static HttpRequestDescription getSmiley(UrlConstructor url) {
        // The URL is whatever the constructor builds.
        return new AnastasiaDateHttpRequestDescription(HttpMethod.GET, url.construct());
    }

    public static HttpRequestDescription getNotificationsRequest(RemoteServer server, List<Long> returnRequestsForMemberIds,
                                                                 Map<NotificationType, Long> notificationSeqIds) {
        // Each member id adds a repeated with parameter; for example, ids 5 and 7 give with=5 and
        // with=7.
        List<SerializablePair<String, Long>> parameters = new ArrayList<SerializablePair<String, Long>>();
        for (long id : returnRequestsForMemberIds) {
            parameters.add(new SerializablePair<String, Long>("with", id));
        }

        // The path collects type names joined by plus signs, and each type also adds a parameter
        // named after it that holds its sequence id.
        String path = "";
        for (NotificationType type : notificationSeqIds.keySet()) {
            path += "+" + type;
            parameters.add(new SerializablePair<String, Long>(type.toString(), notificationSeqIds.get(type)));
        }
        // Drops the leading plus and adds a trailing slash: types A then B give "+A+B", which
        // becomes "A+B/". With an empty map the path stays empty and the URL ends at
        // /channels/chat/. The order of types follows the map's key iteration.
        if (path.length() > 0) {
            path = path.substring(1, path.length()) + "/";
        }
        // Every sequence id is unboxed in requestWithParameters, so the map's values must be
        // non-null.
        return requestWithParameters(new AnastasiaDateHttpRequestDescription(HttpMethod.GET, server.serverUrlHttps() + "/channels/chat/" + path), parameters);
    }

    public static HttpRequestDescription watchProfileRequest(RemoteServer server, long memberId) {
        // Profile watch and block go to the chat base as GET requests with the member id in the
        // path.
        return new AnastasiaDateHttpRequestDescription(HttpMethod.GET, server.chatUrl() + "/profile-watch/__MemberId__/".replace("__MemberId__", String.valueOf(memberId)));
    }

    public static HttpRequestDescription blockProfileRequest(RemoteServer server, long memberId) {
        return new AnastasiaDateHttpRequestDescription(HttpMethod.GET, server.chatUrl() + "/send-block/__MemberId__/".replace("__MemberId__", String.valueOf(memberId)));
    }

    public static HttpRequestDescription getBlockedProfilesRequest(RemoteServer server, String clientId) {
        // The client id is a string here and is substituted as given.
        return new AnastasiaDateHttpRequestDescription(HttpMethod.GET, server.webApiHttps() + "/users/{ClientId}/blocked".replace("{ClientId}", clientId));
    }

    public static HttpRequestDescription getMailsTemplatesRequest(RemoteServer server) {
        return new AnastasiaDateHttpRequestDescription(HttpMethod.GET, server.serverUrlHttps() + "/config/public/mobile-system-emails.xml");
    }

    public static HttpRequestDescription unreadMailsCountRequest(RemoteServer server) {
        // The unread-count query is fixed in the URL rather than added as a parameter.
        return new AnastasiaDateHttpRequestDescription(HttpMethod.GET, server.serverUrlHttps() + "/channels/chat/mail/?mail=0");
    }

    public static HttpRequestDescription mailInboxRequest(RemoteServer server, String sort, int omit, int select) {
        // omit and select page the mailbox by offset and count; for example, omit 40 with select
        // 20 asks for the third page of twenty. Inbox, outbox and trash differ only in the path.
        HttpRequestDescription description = new AnastasiaDateHttpRequestDescription(HttpMethod.GET, server.publicFacade() + "/mail/inbox/");
        description.add("sort", sort);
        description.add("omit", omit);
        description.add("select", select);

        return description;
    }

    public static HttpRequestDescription mailOutboxRequest(RemoteServer server, String sort, int omit, int select) {
        HttpRequestDescription description = new AnastasiaDateHttpRequestDescription(HttpMethod.GET, server.publicFacade() + "/mail/outbox/");
        description.add("sort", sort);
        description.add("omit", omit);
        description.add("select", select);

        return description;
    }

    public static HttpRequestDescription mailTrashRequest(RemoteServer server, String sort, int omit, int select) {
        HttpRequestDescription description = new AnastasiaDateHttpRequestDescription(HttpMethod.GET, server.publicFacade() + "/mail/trash/");
        description.add("sort", sort);
        description.add("omit", omit);
        description.add("select", select);

        return description;
    }

    public static HttpRequestDescription mailInfoRequest(RemoteServer server, long mailId) {
        // Same path as removeMailRequest; only the HTTP method tells reading apart from deleting.
        HttpRequestDescription description = new AnastasiaDateHttpRequestDescription(HttpMethod.GET, server.publicFacade() + "/mail/__MailID__"
                .replace("__MailID__", String.valueOf(mailId)));
        return description;
    }

    public static HttpRequestDescription removeMailRequest(RemoteServer server, long mailId) {
        HttpRequestDescription description = new AnastasiaDateHttpRequestDescription(HttpMethod.DELETE, server.publicFacade() + "/mail/__MailID__"
                .replace("__MailID__", String.valueOf(mailId)));
        return description;
    }

    public static HttpRequestDescription composeMailRequest(RemoteServer server, long to, long replyOn, String message) {
        HttpRequestDescription description = new AnastasiaDateHttpRequestDescription(HttpMethod.POST, server.publicFacade() + "/mail");
        description.add("to", String.valueOf(to));
        // -1 marks a new mail rather than a reply, so no reply field is sent.
        if (replyOn != -1) {
            description.add("reply", String.valueOf(replyOn));
        }
        description.add("body", message);
        return description;
    }

    public static HttpRequestDescription moveToTrashMailRequest(RemoteServer server, long mailId) {
        HttpRequestDescription description = new AnastasiaDateHttpRequestDescription(HttpMethod.POST, server.publicFacade() + "/mail/__MailID__/move-to-trash"
                .replace("__MailID__", String.valueOf(mailId)));
        return description;
    }

    public static HttpRequestDescription attachmentMailRequest(RemoteServer server, long mailId, long attachmentId) {
        // Both the mail id and the attachment id are substituted into the path.
        HttpRequestDescription description = new AnastasiaDateHttpRequestDescription(HttpMethod.GET, server.publicFacade() + "/mail/__MailID__/attachment/__AttachID__"
                .replace("__MailID__", String.valueOf(mailId)).replace("__AttachID__", String.valueOf(attachmentId)));
        return description;
    }

    public static HttpRequestDescription getResourceAvailability(String uri) {
        // HEAD returns only headers, so the response shows whether the resource answers without
        // downloading its body.
        return new AnastasiaDateHttpRequestDescription(HttpMethod.HEAD, uri);
    }

    public static HttpRequestDescription checkEmailConfirmedRequest(RemoteServer server, long clientId) {
        HttpRequestDescription description = new AnastasiaDateHttpRequestDescription(HttpMethod.GET, server.webApiHttps() + "/subscriptions/{ClientId}"
                .replace("{ClientId}", String.valueOf(clientId)));
        return description;
    }

    public static HttpRequestDescription reSendConfirmationEmailRequest(RemoteServer server, long clientId) {
        // An empty ReSendConfirmationRequest is serialized as the JSON body.
        HttpRequestDescription description = createHttpRequest(HttpMethod.POST, server.webApiHttps() + "/reminders/{ClientId}"
                .replace("{ClientId}", String.valueOf(clientId)), new ReSendConfirmationRequest());
        return description;
    }

    public static HttpRequestDescription changeEmailRequest(RemoteServer server, long clientId, String email) {
        // The client id and the new email travel in the JSON body of the PATCH; the path has no
        // id.
        HttpRequestDescription description = createHttpRequest(HttpMethod.PATCH, server.webApiHttps() + "/identity",
                new ChangeEmailRequest(clientId, email));
        return description;
    }

    public static HttpRequestDescription getIdentityRequest(RemoteServer server) {
        HttpRequestDescription description = new AnastasiaDateHttpRequestDescription(HttpMethod.GET, server.webApiHttps() + "/identity");
        return description;
    }

    public static HttpRequestDescription getFeatureRequest(RemoteServer server, String alias) {
        return new AnastasiaDateHttpRequestDescription(HttpMethod.GET, server.webApiHttps() + "/features/" + alias);
    }

    public static HttpRequestDescription confirmEmailRequest(RemoteServer server, EmailConfirmationInfo emailConfirmationInfo) {
        // The id from the confirmation info goes into the path, and its key is sent in an
        // Authorization header as the word Token followed by the key.
        HttpRequestDescription description = new AnastasiaDateHttpRequestDescription(HttpMethod.PATCH, server.webApiHttps() + "/subscriptions/{ClientId}".replace("{ClientId}", emailConfirmationInfo.id()));
        description.addHttpHeader("Authorization", "Token " + emailConfirmationInfo.key());
        return description;
    }

    public static HttpRequestDescription uploadPhotoRequest(RemoteServer server, InputStream photo, String mimeType) {
        // The body is a single multipart part named file. Its file name is fixed to photo.jpg
        // whatever the mime type, and the stream is read only when the request is sent.
        List<Pair<String, ContentBody>> content = new ArrayList<Pair<String, ContentBody>>();
        content.add(Pair.<String, ContentBody>create("file", new InputStreamBody(photo, mimeType, "photo.jpg")));
        HttpRequestDescription description = new AnastasiaDateHttpRequestDescription(
                HttpMethod.POST, server.serverUrlHttps() + "/profile/upload-photo", new ArrayList<Pair<String, String>>(), new HttpBody(content));
        return description;
    }

    public static HttpRequestDescription uploadChatAttachRequest(RemoteServer server, InputStream photo, String mimeType,
                                                                 String senderId, String recipientId) {
        List<Pair<String, ContentBody>> content = new ArrayList<Pair<String, ContentBody>>();
        content.add(Pair.<String, ContentBody>create("file", new InputStreamBody(photo, mimeType, "photo.jpg")));
        // Same multipart shape as the profile photo upload, but posted to the chat files path for
        // the sender and recipient.
        HttpRequestDescription description = new AnastasiaDateHttpRequestDescription(
                HttpMethod.POST, server.webApiHttps() + "/files/{sender-id}/{recipient-id}"
                .replace("{sender-id}", senderId).replace("{recipient-id}", recipientId),
                new ArrayList<Pair<String, String>>(), new HttpBody(content));
        return description;
    }

    public static String getPlaylistUrl(String ladyId) {
        // Scans the HTTP client's cookies for the auth cookie, matching its name
        // case-insensitively. If several match, the last one wins; if none match, the token
        // placeholder is filled with an empty string.
        String authToken = "";
        for (Cookie cookie : HttpStreamResolver.getCookies()) {
            if (cookie.getName().equalsIgnoreCase(".AIAUTH")) {
                authToken = cookie.getValue();
            }
        }
        // The template comes from the ConfigurationManager singleton and both placeholders are
        // filled in. For example, a template ending /{GirlId}?t={AuthToken}, with lady 12 and
        // token abc, ends /12?t=abc.
        String url = ConfigurationManager.instance().videoServerUrl();

        return url.replace("{GirlId}", ladyId).replace("{AuthToken}", authToken);
    }

    public static HttpRequestDescription getActualPublishedVersionCodeRequest(RemoteServer server) {
        // The application's package name becomes the path segment of the latest-version query.
        String appName = DateApplication.packageName();
        HttpRequestDescription description = new AnastasiaDateHttpRequestDescription(HttpMethod.GET, server.webApiHttps() + "/apps/google-play/{app_name}/versions/latest"
                .replace("{app_name}", String.valueOf(appName)));
        return description;
    }

    public static HttpRequestDescription trackPurchaseToAnnalsRequest(RemoteServer server, String clientId, PurchaseAnnalsRepresentation representation) {
        // The annals tracking requests below share one shape: the id fills the path placeholder
        // and the event object becomes the JSON body.
        HttpRequestDescription description = createHttpRequest(HttpMethod.POST, server.webApiHttps() + "/annals/{ClientId}/purchases"
                .replace("{ClientId}", clientId), representation);
        return description;
    }

    public static HttpRequestDescription reportToAnnalsRequest(RemoteServer server, String clientId, ReportAnnalsRepresentation representation) {
        HttpRequestDescription description = createHttpRequest(HttpMethod.POST, server.webApiHttps() + "/annals/{ClientId}/user-report"
                .replace("{ClientId}", clientId), representation);
        return description;
    }

    static HttpRequestDescription trackDeepLinkToAnnalsRequest(RemoteServer server, String clientId, DeepLinkJson deepLinkAnnalsRepresentation) {
        // Package-private, unlike its neighbours, but built the same way.
        String uri = server.webApiHttps() + "/annals/{ClientId}/deep_link"
                .replace("{ClientId}", clientId);
        HttpRequestDescription description = createHttpRequest(HttpMethod.POST, uri, deepLinkAnnalsRepresentation);
        return description;
    }

    public static HttpRequestDescription trackDirectCallToAnnalsRequest(RemoteServer server, long ladyId, DirectCallEvent event) {
        // The id passed here is the one that fills the ClientId placeholder.
        HttpRequestDescription description = createHttpRequest(HttpMethod.POST, server.webApiHttps() + "/annals/{ClientId}/direct-call"
                .replace("{ClientId}", String.valueOf(ladyId)), event);
        return description;
    }

    public static HttpRequestDescription trackClickOnPushNotificationRequest(RemoteServer server, String clientId, ClickOnPushNotification clickOnPushNotification) {
        HttpRequestDescription description = createHttpRequest(HttpMethod.POST, server.webApiHttps() + "/annals/{ClientId}/push-notification-view"
                .replace("{ClientId}", clientId), clickOnPushNotification);
        return description;
    }

    public static HttpRequestDescription trackClickOnPushWinembackRequest(RemoteServer server, WinembackTrackingData annalJsonWrapper) {
        // The message id goes into the URL's query string, and the same object is also sent as the
        // JSON body; the open-tracking request below repeats this shape.
        HttpRequestDescription description = createHttpRequest(HttpMethod.POST,
                server.webApiHttps() + "/messages/click?messageId={messageId}"
                        .replace("{messageId}", annalJsonWrapper.getMessageId() + ""), annalJsonWrapper);
        return description;
    }

    public static HttpRequestDescription trackNotificationDisplayedRequest(RemoteServer server, String clientId, PushReceivedEventData pushReceivedEventData) {
        HttpRequestDescription description = createHttpRequest(HttpMethod.POST, server.webApiHttps() + "/annals/{ClientId}/push-notification-receive"
                .replace("{ClientId}", clientId), pushReceivedEventData);
        return description;
    }

    public static HttpRequestDescription trackNotificationDisplayedWinembackRequest(RemoteServer server, WinembackTrackingData annalJsonWrapper) {
        HttpRequestDescription description = createHttpRequest(HttpMethod.POST,
                server.webApiHttps() + "/messages/open?messageId={messageId}"
                        .replace("{messageId}", annalJsonWrapper.getMessageId() + ""), annalJsonWrapper);
        return description;
    }

    public static HttpRequestDescription trackNotificationDisabledRequest(RemoteServer server, String clientId, PushDisabledEventData data) {
        HttpRequestDescription description = createHttpRequest(HttpMethod.POST, server.webApiHttps() + "/annals/{ClientId}/device-notifications-disable"
                .replace("{ClientId}", clientId), data);
        return description;
    }

    public static HttpRequestDescription trackFacebookRegsToAnnalsRequest(RemoteServer server, String clientId, String deviceId) {
        // The device id string itself is handed to the JSON serializer as the body; the other
        // registration request below does the same.
        HttpRequestDescription description = createHttpRequest(HttpMethod.POST, server.webApiHttps() + "/annals/{ClientId}/facebook-regs"
                .replace("{ClientId}", clientId), deviceId);
        return description;
    }

    public static HttpRequestDescription trackGoogleRegsToAnnalsRequest(RemoteServer server, String clientId, String deviceId) {
        HttpRequestDescription description = createHttpRequest(HttpMethod.POST, server.webApiHttps() + "/annals/{ClientId}/google-regs"
                .replace("{ClientId}", clientId), deviceId);
        return description;
    }

    public static HttpRequestDescription trackClickOnOnesignalPushNotificationRequest(RemoteServer server,
                                                                                      String clientId,
                                                                                      ClickOnOnesignalPushNotification data) {
        HttpRequestDescription description = createHttpRequest(HttpMethod.POST,
                server.webApiHttps() + "/annals/{ClientId}/pushes/onesignal/clicks".replace("{ClientId}", clientId), data);
        return description;
    }

    private static HttpRequestDescription requestWithParameters(HttpRequestDescription request, List<SerializablePair<String, Long>> parameters) {
        // Each value is unboxed with longValue, so a null value throws NullPointerException.
        for (SerializablePair<String, Long> param : parameters) {
            request.add(param.first(), param.second().longValue());
        }
        return request;
    }

    private static HttpRequestDescription createHttpRequest(HttpMethod method, String url, Object data) {
        // Serializes the object with the JsonParser singleton, then encodes the text as UTF-8
        // bytes and marks the body as JSON.
        String json = JsonParser.instance().toJson(data);

        try {

            HttpRequestDescription description = new AnastasiaDateHttpRequestDescription(method, url, new ArrayList<Pair<String, String>>(),
                    new HttpBody(json.getBytes("UTF-8")));

            description.addHttpHeader("Content-Type", "application/json");
            return description;
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run; it is rethrown unchecked so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    // -- Execute -------------------------------------------------------------------------------------------------

    <DataType> Operation executeHeaderRequest(ApiReceiver<HeaderResult<DataType>> resultReceiver,
                                              Type dataType) {
        // The operation is also handed to the processor, which can end it; once it ends, whether
        // completed or cancelled, the underlying read is cancelled.
        final Operation headerContinuation = new SimpleOperation();
        // Takes the next value of the shared counter as this exchange's id and passes it to the
        // processor.
        final int debugRequestId = debugRequestNumber++;

        dumpRequestDescription(debugRequestId);
        ApiHeaderResultProcessor<DataType> processor = new ApiHeaderResultProcessor<DataType>(resultReceiver, dataType, headerContinuation, debugRequestId);
        Receiver<HttpResponse> hook = makeReceiverHook(processor);
        // Resolves the description to a response stream using the shared cache storage and config;
        // the hook sees each response before the processor reads the body.
        final Cancellable request = new ApiResponseReader(HttpStreamResolver.instance().resolveToStream(_description, getSharedCacheStorage(), getCacheConfig(), hook), processor);
        final Runnable cancelTask = new Runnable() {
            @Override
            public void run() {
                request.cancel();
            }
        };
        // Ending the returned operation cancels the read, so a caller stops the exchange by
        // terminating the operation.
        headerContinuation.endedEvent().subscribe(cancelTask);

        return headerContinuation;
    }

    <DataType> Operation executeAuthorized(final ApiReceiver<DataType> resultReceiver, final Type dataType) {
        // The composite's slave is swapped as the flow advances: first the original request, then
        // a re-login, then the repeat. The returned operation therefore tracks whichever step was
        // set last.
        final CompositeOperation operation = new CompositeOperation();
        final AuthManager authManager = AuthManager.instance();

        // On login success the request is sent again with the caller's own receiver, so a second
        // 401 or 403 goes straight to the caller and no loop can form. A failed login passes its
        // status and errors to the caller with null data.
        final ApiReceiver loginResponseReceiver = new ApiReceiver<EmptyResponse>() {
            @Override
            public void receive(int statusCode, EmptyResponse data, ErrorList errors) {
                if (statusCode == 200)
                    operation.setSlave(execute(resultReceiver, dataType));
                else
                    resultReceiver.receive(statusCode, null, errors);
            }
        };

        // A 401 or 403 with no saved token, and every other status, reaches the caller unchanged
        // on the first pass.
        ApiReceiver<DataType> pureRequestCallback = new ApiReceiver<DataType>() {
            @Override
            public void receive(int statusCode, DataType data, ErrorList errors) {
                // On 401/403 log in again with the saved token, then repeat the request
                if ((statusCode == 401 || statusCode == 403) && authManager.hasSavedToken())
                    operation.setSlave(authManager.loginWithSavedData(loginResponseReceiver));
                else
                    resultReceiver.receive(statusCode, data, errors);
            }
        };
        // The first step runs at once, before the composite is returned.
        operation.setSlave(execute(pureRequestCallback, dataType));
        return operation;
    }

    /**
     * Uses the shared module's ApiResultProcessor, written fully qualified because this package
     * has its own class with the same simple name. The caller's handler is driven by it instead of
     * a typed receiver.
     */
    Operation execute(ApiResponseHandlerInterface responseHandler) {
        final Operation operation = new SimpleOperation();
        // This overload advances the request counter but does not pass the id on to the processor.
        dumpRequestDescription(debugRequestNumber++);
        com.elmelin.shared.android.server.api.ApiResultProcessor processor =
                new com.elmelin.shared.android.server.api.ApiResultProcessor(responseHandler, operation);
        Receiver<HttpResponse> hook = makeReceiverHook(processor);
        final Cancellable request = new ApiResponseReader(HttpStreamResolver.instance().resolveToStream(_description, getSharedCacheStorage(), getCacheConfig(), hook), processor);
        final Runnable cancelTask = new Runnable() {
            @Override
            public void run() {
                request.cancel();
            }
        };
        operation.endedEvent().subscribe(cancelTask);
        return operation;
    }

    <DataType> Operation execute(final ApiReceiver<DataType> resultReceiver, Type dataType) {
        Operation operation = new SimpleOperation();
        int debugRequestId = debugRequestNumber++;

        dumpRequestDescription(debugRequestId);
        // The processor decodes the body into dataType and delivers status, data and errors to
        // resultReceiver.
        ApiResultProcessor<DataType> processor = new ApiResultProcessor<DataType>(resultReceiver, dataType, operation, debugRequestId);
        Receiver<HttpResponse> hook = makeReceiverHook(processor);
        final Cancellable request = new ApiResponseReader(HttpStreamResolver.instance().resolveToStream(_description, getSharedCacheStorage(), getCacheConfig(), hook), processor);
        final Runnable cancelTask = new Runnable() {
            @Override
            public void run() {
                request.cancel();
            }
        };
        operation.endedEvent().subscribe(cancelTask);
        return operation;
    }

    Operation execute(final ApiReceiver<List<MailTemplate>> resultReceiver) {
        final SimpleOperation operation = new SimpleOperation();
        dumpRequestDescription(debugRequestNumber++);

        Receiver<HttpResponse> hook =
                makeReceiverHook(new Receiver<HttpResponse>() {
                    @Override
                    public void receive(HttpResponse httpResponse) {
                        // A non-200 response ends the operation and reports only the status, with
                        // null data and null errors; on 200 the hook does nothing and the template
                        // reader handles the body.
                        if (httpResponse.getStatusLine().getStatusCode() != 200) {
                            operation.terminate();
                            resultReceiver.receive(httpResponse.getStatusLine().getStatusCode(), null, null);
                        }
                    }
                });

        // The body reader is ReadMailTemplates, which receives both the result receiver and the
        // operation.
        final Cancellable request = new ApiResponseReader(HttpStreamResolver.instance().resolveToStream(_description,
                getSharedCacheStorage(), getCacheConfig(), hook), new ReadMailTemplates(resultReceiver, operation));
        final Runnable cancelTask = new Runnable() {
            @Override
            public void run() {
                request.cancel();
            }
        };
        operation.endedEvent().subscribe(cancelTask);
        return operation;
    }

    /**
     * Follows the same flow as the typed execute with EmptyResponse, but with a custom redirect
     * strategy and a hook that only logs.
     */
    Operation authorize(ApiReceiver<EmptyResponse> resultReceiver) {
        final Operation operation = new SimpleOperation();
        int debugRequestId = debugRequestNumber++;

        dumpRequestDescription(debugRequestId);
        Receiver<HttpResponse> hook = makeReceiverHook();
        final Cancellable request =
                new ApiResponseReader(HttpStreamResolver.instance().resolveToStream(_description, getSharedCacheStorage(),
                        getCacheConfig(), hook, new DefaultRedirectStrategy() {
                    @Override
                    public URI getLocationURI(HttpRequest request, HttpResponse response, HttpContext context) throws ProtocolException {
                        URI result = super.getLocationURI(request, response, context);
                        // A relative Location is prefixed with the host of this request's URL; for
                        // example, host h and location /home give h/home. Absolute locations pass
                        // through unchanged.
                        if (!result.isAbsolute()) {
                            return URI.create(Uri.parse(_description.url()).getHost() + result.toString());
                        } else {
                            return result;
                        }
                    }
                }), new ApiResultProcessor<EmptyResponse>(resultReceiver, EmptyResponse.class, operation, debugRequestId));
        final Runnable cancelTask = new Runnable() {
            @Override
            public void run() {
                request.cancel();
            }
        };
        operation.endedEvent().subscribe(cancelTask);
        return operation;
    }

    Receiver<HttpResponse> makeReceiverHook() {
        // With no target, the hook only logs.
        return makeReceiverHook(null);
    }

    Receiver<HttpResponse> makeReceiverHook(final Receiver<HttpResponse> target) {
        // Logging runs before the target, so a failing status is recorded even if the target then
        // ends the operation.
        return new Receiver<HttpResponse>() {
            @Override
            public void receive(HttpResponse data) {
                logRequestResponse(data);
                // The target may be null, in which case only logging happens.
                if (target != null) target.receive(data);
            }
        };
    }

    private HttpCacheStorage getSharedCacheStorage() {
        // Both getters look the provider up on each call, so every request uses whatever storage
        // and config the provider returns at that moment.
        return SharedDomains.getDomain(DateApplication.getContext()).getService(HttpCacheStorageProvider.class).getSharedCacheStorage();
    }

    private CacheConfig getCacheConfig() {
        return SharedDomains.getDomain(DateApplication.getContext()).getService(HttpCacheStorageProvider.class).getCacheConfig();
    }

    void logRequestResponse(HttpResponse response) {
        int statusCode = response.getStatusLine().getStatusCode();
        // The 2xx range is inclusive: 204 counts as success, while 304 does not and is logged.
        boolean isSuccessStatus = 200 <= statusCode && statusCode <= 299;

        if (!isSuccessStatus) {
            String responseMessage = String.format("method: %s, url: %s, status: %d", _description.method().toString(), _description.url(), statusCode);
            // A 404 on a GET records "HTTP_HOOK : method: GET, url: <url>, status: 404" as a
            // custom Crashlytics log line rather than as a crash.
            FirebaseCrashlytics.getInstance().log("HTTP_HOOK : " + responseMessage);
        }
    }

    @Override
    public String toString() {
        // Delegates to the wrapped description.
        return _description.toString();
    }

    /**
     * Shared by all instances; each exchange that is started increments it once.
     */
    private static int debugRequestNumber = 0;

    private void dumpRequestDescription(int requestId) {

    }

}
