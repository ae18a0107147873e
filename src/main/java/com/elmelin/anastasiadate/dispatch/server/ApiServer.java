/*
 * Serves as the app's gateway to a remote HTTP API. A lazily created shared instance holds the
 * selected RemoteServer and two request queues, and each public call builds an
 * HttpRequestDescription from Request's factory methods using that server. Most calls wrap the
 * description in an AuthorizedRequest, UnAuthorizedRequest or HeaderRequest, together with the
 * caller's ApiReceiver and the type to parse the body into, and hand it back inside a
 * RequestExecutor. A few calls skip the executor and put work straight into the foreground or
 * background queue, returning an Operation whose cancel also removes it from that queue. Logging
 * out clears both queues, and static helpers assemble the User-Agent string from app and device
 * data.
 */
package com.elmelin.anastasiadate.dispatch.server;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.google.gson.reflect.TypeToken;
import com.elmelin.anastasiadate.DateApplication;
import com.elmelin.anastasiadate.R;
import com.elmelin.anastasiadate.data.ApplicationConfiguration;
import com.elmelin.anastasiadate.data.EmptyResponse;
import com.elmelin.anastasiadate.data.ErrorList;
import com.elmelin.anastasiadate.data.PaymentPhotoInfo;
import com.elmelin.anastasiadate.data.auth.AuthResponse;
import com.elmelin.anastasiadate.data.billing.AccountInfo;
import com.elmelin.anastasiadate.data.billing.BillingInfo;
import com.elmelin.anastasiadate.data.billing.Bonus;
import com.elmelin.anastasiadate.data.billing.CheckoutDetails;
import com.elmelin.anastasiadate.data.billing.ExchangeResponse;
import com.elmelin.anastasiadate.data.billing.MallReceiptRequest;
import com.elmelin.anastasiadate.data.billing.Product;
import com.elmelin.anastasiadate.data.billing.PurchaseByCardRequest;
import com.elmelin.anastasiadate.data.billing.PurchaseResult;
import com.elmelin.anastasiadate.data.billing.Receipt;
import com.elmelin.anastasiadate.data.billing.ReceiptExchangeRequest;
import com.elmelin.anastasiadate.data.billing.Ticket;
import com.elmelin.anastasiadate.data.billing.TokenList;
import com.elmelin.anastasiadate.data.correspondence.Attachment;
import com.elmelin.anastasiadate.data.correspondence.Letter;
import com.elmelin.anastasiadate.data.correspondence.MailTemplate;
import com.elmelin.anastasiadate.data.countries.dto.CountriesWithCodes;
import com.elmelin.anastasiadate.data.dto.DirectCallToken;
import com.elmelin.anastasiadate.data.features.Feature;
import com.elmelin.anastasiadate.data.member.LadyList;
import com.elmelin.anastasiadate.data.member.MemberProfile;
import com.elmelin.anastasiadate.data.notification.EmailConfirmationInfo;
import com.elmelin.anastasiadate.data.notification.Notification;
import com.elmelin.anastasiadate.data.notification.NotificationType;
import com.elmelin.anastasiadate.data.profile.ClientProfileAccount;
import com.elmelin.anastasiadate.data.profile.ClientProfileInfo;
import com.elmelin.anastasiadate.data.profile.ProfileSettings;
import com.elmelin.anastasiadate.data.search.SearchSettings;
import com.elmelin.anastasiadate.data.search.SerializablePair;
import com.elmelin.anastasiadate.data.smiley.BasicSmiley;
import com.elmelin.anastasiadate.data.smiley.ExtendedSmiley;
import com.elmelin.anastasiadate.data.smiley.SmileyList;
import com.elmelin.anastasiadate.data.tracking.annals.ClickOnOnesignalPushNotification;
import com.elmelin.anastasiadate.data.tracking.annals.ClickOnPushNotification;
import com.elmelin.anastasiadate.data.tracking.annals.DeepLinkJson;
import com.elmelin.anastasiadate.data.tracking.annals.PurchaseAnnalsRepresentation;
import com.elmelin.anastasiadate.data.tracking.annals.PushDisabledEventData;
import com.elmelin.anastasiadate.data.tracking.annals.PushReceivedEventData;
import com.elmelin.anastasiadate.data.tracking.annals.ReportAnnalsRepresentation;
import com.elmelin.anastasiadate.dispatch.SharedDomains;
import com.elmelin.anastasiadate.dispatch.configuration.ConfigurationManager;
import com.elmelin.anastasiadate.dispatch.smileys.DownloadSmileys;
import com.elmelin.anastasiadate.dispatch.smileys.SmileyStorage;
import com.elmelin.anastasiadate.react.UserIdentity;
import com.elmelin.anastasiadate.utils.ResourcesUtils;
import com.elmelin.anastasiadate.utils.SearchUtils;
import com.elmelin.anastasiadate.utils.images.SmileyUrlConstructor;
import com.elmelin.anastasiadate.utils.notifications.RedirectNotificationRequestDescriptionResolver;
import com.elmelin.anastasiadate.utils.tracker.DirectCallEvent;
import com.qulix.mdtlib.api.ApiResponseHandlerInterface;
import com.qulix.mdtlib.concurrency.ThreadPool;
import com.qulix.mdtlib.concurrency.Worker;
import com.qulix.mdtlib.http.HttpRequestDescription;
import com.qulix.mdtlib.operation.Operation;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * _server is read each time a request description is built, so a change made through
 * updateSettings affects only requests built after it, not ones already created or queued.
 */
public class ApiServer
{
    /**
     * Assigned once, inside the synchronized block in instance(); readers rely on the volatile
     * write of _initialized that follows to see the finished object.
     */
    private static ApiServer _sharedInstance;
    /**
     * Volatile flag for double-checked locking: it is set to true only after _sharedInstance has
     * been assigned, so a thread that reads true also sees the assigned instance without taking
     * the lock.
     */
    private static volatile boolean _initialized = false;
    /**
     * Shared worker handed to every DownloadSmileys operation created by the two downloadSmiley
     * overloads; the smiley requests themselves sit in the background queue until run.
     */
    private final Worker _worker = ThreadPool.newWithBackgroundPriority(1, "Download smiley pool");
    /**
     * Endpoint set passed to nearly every Request factory call below; replaced by updateSettings
     * and returned by currentSettings.
     */
    protected RemoteServer _server;

    /**
     * Queue fed by inForeGround, for example by checkResourceAvailable; emptied on logout together
     * with the background queue.
     */
    private final RequestsQueue _foreGroundQueue = new RequestsQueue("ForeGroundQueue", 4);
    /**
     * Queue fed by inBackGround, used here by watchProfile and both smiley downloads; emptied on
     * logout together with the foreground queue.
     */
    private final RequestsQueue _backGroundQueue = new RequestsQueue("BackGroundQueue", 2);

    /**
     * Returns the lazily built shared instance. The first call picks the server: the type saved in
     * ConfigurationManager if there is one, otherwise the default of the EnvironmentEndpointsSet
     * service from the application's shared domain.
     */
    public static ApiServer instance()
    {
        // Fast path: once initialization has finished, no lock is taken.
        if(!_initialized)
        {
            synchronized(ApiServer.class)
            {
                // Checked again under the lock so that two threads racing past the first check
                // still build only one instance.
                if(!_initialized)
                {
                    RemoteServer server = ConfigurationManager.instance().savedServerType();

                    if(server == null)
                    {
                        // Nothing saved, so the environment's default endpoint set is used
                        // instead.
                        server = SharedDomains.getDomain(DateApplication.getContext())
                                .getService(EnvironmentEndpointsSet.class).defaultType();
                    }

                    _sharedInstance = new ApiServer(server);
                    // ConfigurationManager is told which server the instance was built with,
                    // including the fallback default, so both agree from the start.
                    ConfigurationManager.instance().updateServer(server);

                    // Set last on purpose: any thread that later sees true also sees a fully
                    // constructed _sharedInstance.
                    _initialized = true;
                }
            }
        }
        return _sharedInstance;
    }

    /**
     * Public, so further instances can be built outside instance(); each one subscribes its own
     * queues to logout and starts with the given server.
     */
    public ApiServer(RemoteServer type)
    {
        // On logout both queues are emptied, so requests queued during the ended session are
        // removed before they can be taken from the queue.
        AuthManager.instance().onLogoutSubscription().subscribe(new Runnable()
        {
            public void run()
            {
                _foreGroundQueue.clear();
                _backGroundQueue.clear();
            }
        });

        _server = type;
    }

    /**
     * Wraps the Executable in a RequestHolder and enqueues it immediately. The returned Operation
     * is the holder itself, so cancelling it both terminates the work and removes the holder from
     * the foreground queue.
     */
    Operation inForeGround(final Executable executable)
    {
        RequestHolder holder = new RequestHolder(executable)
        {
            public void cancel()
            {
                terminate();
                _foreGroundQueue.remove(this);
            }
        };
        // Enqueued before returning, so the holder is in the queue even if the caller ignores the
        // returned Operation.
        _foreGroundQueue.add(holder);
        return holder;
    }

    /**
     * Same as inForeGround but for the background queue: the holder's cancel terminates it and
     * removes it from _backGroundQueue.
     */
    Operation inBackGround(final Executable executable)
    {
        RequestHolder holder = new RequestHolder(executable)
        {
            public void cancel()
            {
                terminate();
                _backGroundQueue.remove(this);
            }
        };
        _backGroundQueue.add(holder);
        return holder;
    }

    /**
     * Builds a plain Request whose execute passes the caller's receiver to the base class's
     * receiver-taking execute, with no authorized or unauthorized wrapper and no explicit response
     * type.
     */
    public RequestExecutor getMailsTemplates(final ApiReceiver<List<MailTemplate>> receiver)
    {
        Request unAuthorizedRequest = new Request(Request.getMailsTemplatesRequest(_server))
        {
            public Operation execute()
            {
                return execute(receiver);
            }
        };
        return new RequestExecutor(unAuthorizedRequest);
    }

    public RequestExecutor getUnreadMailsCount(final ApiReceiver<List<Notification>> receiver)
    {
        // A TypeToken keeps the element type of List<Notification>; a plain Class such as
        // List.class would lose it to erasure, and the body could not be turned into Notification
        // objects.
        Type type = new TypeToken<List<Notification>>()
        {
        }.getType();

        // AuthorizedRequest pairs the description, the receiver and the Type used to parse the
        // body; the RequestExecutor wrapping it is returned to the caller.
        AuthorizedRequest authorizedRequest = new AuthorizedRequest(Request.unreadMailsCountRequest(_server), receiver, type);
        return new RequestExecutor(authorizedRequest);
    }

    /**
     * sort, omit and pageSize go into the inbox request exactly as given; no range check or
     * defaulting happens here.
     */
    public RequestExecutor getInboxLetters(final String sort, final int omit, final int pageSize, final ApiReceiver<List<Letter>> receiver)
    {
        Type type = new TypeToken<List<Letter>>()
        {
        }.getType();

        AuthorizedRequest authorizedRequest = new AuthorizedRequest(Request.mailInboxRequest(_server, sort, omit, pageSize), receiver, type);
        return new RequestExecutor(authorizedRequest);
    }

    /**
     * Same shape as getInboxLetters, built with the outbox request instead.
     */
    public RequestExecutor getOutboxLetters(final String sort, final int omit, final int pageSize, final ApiReceiver<List<Letter>> receiver)
    {
        Type type = new TypeToken<List<Letter>>()
        {
        }.getType();

        AuthorizedRequest authorizedRequest = new AuthorizedRequest(Request.mailOutboxRequest(_server, sort, omit, pageSize), receiver, type);
        return new RequestExecutor(authorizedRequest);
    }

    /**
     * Same shape as getInboxLetters, built with the trash request instead.
     */
    public RequestExecutor getDeletedLetters(final String sort, final int omit, final int pageSize, final ApiReceiver<List<Letter>> receiver)
    {
        Type type = new TypeToken<List<Letter>>()
        {
        }.getType();

        AuthorizedRequest authorizedRequest = new AuthorizedRequest(Request.mailTrashRequest(_server, sort, omit, pageSize), receiver, type);
        return new RequestExecutor(authorizedRequest);
    }

    /**
     * Letter is not generic, so Letter.class is enough as the response type and no TypeToken is
     * needed.
     */
    public RequestExecutor getLetterInfo(final long letterId, final ApiReceiver<Letter> receiver)
    {
        AuthorizedRequest authorizedRequest = new AuthorizedRequest(Request.mailInfoRequest(_server, letterId), receiver, Letter.class);
        return new RequestExecutor(authorizedRequest);
    }

    public RequestExecutor removeLetter(long id, final ApiReceiver<EmptyResponse> receiver)
    {
        AuthorizedRequest request = new AuthorizedRequest(Request.removeMailRequest(_server, id), receiver, EmptyResponse.class);
        return new RequestExecutor(request);
    }

    /**
     * ladyId, replyTo and message are passed through unchanged; the answer is parsed as
     * EmptyResponse.
     */
    public RequestExecutor composeLetter(long ladyId, long replyTo, String message, final ApiReceiver<EmptyResponse> receiver)
    {
        AuthorizedRequest request = new AuthorizedRequest(Request.composeMailRequest(_server, ladyId, replyTo, message), receiver, EmptyResponse.class);
        return new RequestExecutor(request);
    }

    public RequestExecutor moveToTrashLetter(long id, final ApiReceiver<EmptyResponse> receiver)
    {
        AuthorizedRequest request = new AuthorizedRequest(Request.moveToTrashMailRequest(_server, id), receiver, EmptyResponse.class);
        return new RequestExecutor(request);
    }

    public RequestExecutor getAttachmentLetter(long id, long attachId, final ApiReceiver<Attachment> receiver)
    {
        AuthorizedRequest request = new AuthorizedRequest(Request.attachmentMailRequest(_server, id, attachId), receiver, Attachment.class);
        return new RequestExecutor(request);
    }

    /**
     * Reuses the general search request with a fixed configuration from SearchUtils, so only sort
     * and paging come from the caller.
     */
    public RequestExecutor getOnlineLadies(String sort, int pageNumber, int pageSize, final ApiReceiver<LadyList> receiver)
    {
        AuthorizedRequest request = new AuthorizedRequest(Request.searchResultsRequest(_server,
                SearchUtils.onlineLadiesSearchConfiguration(), sort, pageNumber, pageSize), receiver, LadyList.class);
        return new RequestExecutor(request);
    }

    /**
     * Uses HeaderRequest: the receiver is typed for HeaderResult<UserIdentity>, while
     * UserIdentity.class names the type the body is parsed into.
     */
    public RequestExecutor getIdentity(final ApiReceiver<HeaderResult<UserIdentity>> receiver)
    {
        HeaderRequest request = new HeaderRequest(
                Request.getIdentityRequest(_server), receiver, UserIdentity.class);
        return new RequestExecutor(request);
    }

    public RequestExecutor getContacts(String sortType, int pageNumber, int pageSize, boolean isOnlineMembers,
                                       final ApiReceiver<LadyList> receiver)
    {

        AuthorizedRequest request = new AuthorizedRequest(Request.contactsRequest(_server, sortType, pageNumber, pageSize, isOnlineMembers),
                receiver, LadyList.class);
        return new RequestExecutor(request);
    }

    public RequestExecutor mallGetReceipt(long id, MallReceiptRequest mallReceiptRequest, final ApiReceiver<Receipt> receiver)
    {
        // A TypeToken of the non-generic Receipt gives the same Type as Receipt.class would.
        final Type type = new TypeToken<Receipt>()
        {
        }.getType();

        // This factory takes _server as its last argument, unlike most calls here, which pass it
        // first.
        AuthorizedRequest request = new AuthorizedRequest(Request.mallGetReceipt(id, mallReceiptRequest, _server),
                receiver, type);
        return new RequestExecutor(request);
    }

    public RequestExecutor mallExchange(long id, ReceiptExchangeRequest receiptExchangeRequest, final ApiReceiver<ExchangeResponse> receiver)
    {
        final Type type = new TypeToken<ExchangeResponse>()
        {
        }.getType();

        AuthorizedRequest request = new AuthorizedRequest(Request.mallExchanges(id, receiptExchangeRequest,_server),
                receiver, type);
        return new RequestExecutor(request);
    }

    /**
     * The receiver comes first here, ahead of the two member ids that go into the token request.
     */
    public RequestExecutor getDirectCallToken(final ApiReceiver<DirectCallToken> receiver,
                                               final long fromMemberId, final long toMemberId) {

        AuthorizedRequest request = new AuthorizedRequest(Request.getDirectCallTokenRequest(_server, fromMemberId, toMemberId),
                receiver, DirectCallToken.class);
        return new RequestExecutor(request);
    }

    public RequestExecutor getSearchResults(List<SerializablePair<String, String>> configuration, String sort, int pageNumber,
                                            int pageSize, final ApiReceiver<LadyList> receiver)
    {

        // configuration is a list of key-value pairs handed to the search request as given,
        // together with sort and paging.
        AuthorizedRequest request = new AuthorizedRequest(Request.searchResultsRequest(_server, configuration, sort, pageNumber, pageSize),
                receiver, LadyList.class);
        return new RequestExecutor(request);
    }

    public RequestExecutor getLadyProfile(long id, final ApiReceiver<MemberProfile> receiver)
    {
        AuthorizedRequest request = new AuthorizedRequest(Request.ladyProfileRequest(_server, id), receiver, MemberProfile.class);
        return new RequestExecutor(request);
    }

    public RequestExecutor postClientProfileInfo(Map<String, String> data, final ApiReceiver<EmptyResponse> receiver)
    {
        AuthorizedRequest request = new AuthorizedRequest(Request.postClientProfileInfoRequest(_server, data), receiver, EmptyResponse.class);
        return new RequestExecutor(request);
    }

    public RequestExecutor getClientProfileInfo(final ApiReceiver<ClientProfileInfo> receiver)
    {
        AuthorizedRequest request = new AuthorizedRequest(Request.getClientProfileInfoRequest(_server), receiver, ClientProfileInfo.class);
        return new RequestExecutor(request);
    }

    public RequestExecutor postClientProfileAccount(Map<String, String> data, final ApiReceiver<EmptyResponse> receiver)
    {
        AuthorizedRequest request = new AuthorizedRequest(Request.postClientProfileAccountRequest(_server, data), receiver, EmptyResponse.class);
        return new RequestExecutor(request);
    }

    public RequestExecutor getClientProfileAccount(final ApiReceiver<ClientProfileAccount> receiver)
    {
        AuthorizedRequest request = new AuthorizedRequest(Request.getClientProfileAccountRequest(_server), receiver, ClientProfileAccount.class);
        return new RequestExecutor(request);
    }

    public RequestExecutor login(String clientId, String password, final ApiReceiver<AuthResponse> receiver)
    {
        // login, getAuthData and remindPassword use UnAuthorizedRequest, unlike the profile and
        // mail calls around them, which use AuthorizedRequest.
        UnAuthorizedRequest request = new UnAuthorizedRequest(Request.loginRequest(_server, clientId, password), receiver, AuthResponse.class);
        return new RequestExecutor(request);
    }

    public RequestExecutor getAuthData(final ApiReceiver<AuthResponse> receiver)
    {
        UnAuthorizedRequest request = new UnAuthorizedRequest(Request.getAuthDataRequest(_server), receiver, AuthResponse.class);
        return new RequestExecutor(request);
    }

    /**
     * Not built from _server: the description comes from the Uri through
     * RedirectNotificationRequestDescriptionResolver, and execute calls the base class's authorize
     * with the receiver rather than a typed parsing path.
     */
    public RequestExecutor authorize(Uri specification, final ApiReceiver<EmptyResponse> receiver)
    {
        HttpRequestDescription description = new RedirectNotificationRequestDescriptionResolver(specification).description();

        Request request = new Request(description)
        {
            public Operation execute()
            {
                return authorize(receiver);
            }
        };
        return new RequestExecutor(request);
    }

    public RequestExecutor logout(final ApiReceiver<EmptyResponse> receiver)
    {
        AuthorizedRequest request = new AuthorizedRequest(Request.logoutRequest(_server), receiver, EmptyResponse.class);
        return new RequestExecutor(request);
    }

    public RequestExecutor remindPassword(String login, final ApiReceiver<EmptyResponse> receiver)
    {
        UnAuthorizedRequest request = new UnAuthorizedRequest(Request.remindPasswordRequest(_server, login), receiver, EmptyResponse.class);
        return new RequestExecutor(request);
    }

    public RequestExecutor addContact(long ladyId, final ApiReceiver<EmptyResponse> receiver)
    {
        AuthorizedRequest request = new AuthorizedRequest(Request.addContactRequest(_server, ladyId), receiver, EmptyResponse.class);

        return new RequestExecutor(request);
    }

    public RequestExecutor removeContact(long ladyId, final ApiReceiver<EmptyResponse> receiver)
    {
        AuthorizedRequest request = new AuthorizedRequest(Request.removeContactRequest(_server, ladyId), receiver, EmptyResponse.class);

        return new RequestExecutor(request);
    }

    public RequestExecutor getApplicationConfiguration(ApiReceiver<ApplicationConfiguration> receiver)
    {
        // Configuration, smileys, tokens, products and dictionaries are all fetched through
        // UnAuthorizedRequest.
        UnAuthorizedRequest request = new UnAuthorizedRequest(Request.applicationConfigurationRequest(_server), receiver, ApplicationConfiguration.class);
        return new RequestExecutor(request);
    }

    public RequestExecutor getSmileys(ConfigurationManager manager, ApiReceiver<SmileyList> receiver)
    {
        // The ConfigurationManager is handed to the factory, which builds the request from it
        // together with _server; getTokens and getDictionaries follow the same pattern.
        UnAuthorizedRequest request = new UnAuthorizedRequest(Request.smileysRequest(_server, manager), receiver, SmileyList.class);
        return new RequestExecutor(request);
    }

    public RequestExecutor getTokens(ConfigurationManager manager, ApiReceiver<TokenList> receiver)
    {
        UnAuthorizedRequest request = new UnAuthorizedRequest(Request.tokensRequest(_server, manager), receiver, TokenList.class);
        return new RequestExecutor(request);
    }

    public RequestExecutor getProducts(final String store, final boolean ascendingOrder, ApiReceiver<List<Product>> receiver)
    {
        // The token names ArrayList<Product>, a concrete List, which fits the List<Product> the
        // receiver expects.
        Type type = new TypeToken<ArrayList<Product>>()
        {
        }.getType();
        UnAuthorizedRequest request = new UnAuthorizedRequest(Request.productsRequest(_server, store, ascendingOrder), receiver, type);
        return new RequestExecutor(request);
    }

    public RequestExecutor confirmPurchase(String purchaseData, String signature, String store, String orderId, final ApiReceiver<EmptyResponse> receiver)
    {
        // The current user's id is read while the request is built, so a logged-in user must exist
        // when this is called; the purchase data, signature, store and order id go through
        // unchanged.
        AuthorizedRequest request = new AuthorizedRequest(Request.confirmPurchaseRequest(_server, AuthManager.instance().currentUser().id(), purchaseData, signature, store, orderId),
                receiver, EmptyResponse.class);
        return new RequestExecutor(request);
    }

    public RequestExecutor getDictionaries(ConfigurationManager manager, ApiReceiver<SearchSettings> receiver)
    {
        UnAuthorizedRequest request = new UnAuthorizedRequest(Request.dictionariesRequest(_server, manager), receiver, SearchSettings.class);
        return new RequestExecutor(request);
    }

    /**
     * Generic over the dictionary type: the caller's Class decides what the body is parsed into,
     * so passing Foo.class delivers a Foo to the receiver.
     */
    public <Response> RequestExecutor getDictionary(String name, final Class<Response> responseClass, final ApiReceiver<Response> receiver)
    {
        UnAuthorizedRequest request = new UnAuthorizedRequest(Request.dictionaryRequest(_server, name), receiver, responseClass);
        return new RequestExecutor(request);
    }

    public RequestExecutor getCountriesCodes(final ApiReceiver<CountriesWithCodes> receiver)
    {
        UnAuthorizedRequest request = new UnAuthorizedRequest(Request.getCountriesRequest(_server), receiver, CountriesWithCodes.class);
        return new RequestExecutor(request);
    }

    public RequestExecutor getTollFreeNumbers(final ApiReceiver<Map<String, String>> receiver)
    {
        // The body is parsed into a HashMap<String, String> through this token, which the receiver
        // sees as a Map.
        final Type type = new TypeToken<HashMap<String, String>>()
        {
        }.getType();

        UnAuthorizedRequest request = new UnAuthorizedRequest(Request.getTollFreeNumbersRequest(_server), receiver, type);
        return new RequestExecutor(request);
    }

    public RequestExecutor chatBusy(long correspondenceId, final ApiReceiver<EmptyResponse> receiver)
    {
        AuthorizedRequest request = new AuthorizedRequest(Request.chatBusyRequest(_server, correspondenceId), receiver, EmptyResponse.class);
        return new RequestExecutor(request);
    }

    public RequestExecutor chatRead(long correspondenceId, final ApiReceiver<EmptyResponse> receiver)
    {
        AuthorizedRequest request = new AuthorizedRequest(Request.chatReadRequest(_server, correspondenceId), receiver, EmptyResponse.class);
        return new RequestExecutor(request);
    }

    public RequestExecutor chatBye(long correspondenceId, final ApiReceiver<EmptyResponse> receiver)
    {
        AuthorizedRequest request = new AuthorizedRequest(Request.chatByeRequest(_server, correspondenceId), receiver, EmptyResponse.class);
        return new RequestExecutor(request);
    }

    public RequestExecutor chatMessage(long correspondenceId, String message,
                                    String attachId, String attachType, String giftIconId,
                                    ApiReceiver<CheckoutDetails> receiver)
    {
        // The message and the attachment and gift fields are passed through unchanged; the answer
        // is parsed as CheckoutDetails.
        AuthorizedRequest request = new AuthorizedRequest(Request.chatMessageRequest(_server, correspondenceId, message,
                attachId, attachType, giftIconId), receiver, CheckoutDetails.class);
        return new RequestExecutor(request);
    }

    public RequestExecutor getNotifications(List<Long> communicationPartnersIds,
                                            Map<NotificationType, Long> notificationTypeIdPairs,
                                            ApiReceiver<List<Notification>> receiver)
    {
        final Type type = new TypeToken<List<Notification>>()
        {
        }.getType();

        // Both the partner id list and the type-to-id map go to the factory unchanged.
        AuthorizedRequest request = new AuthorizedRequest(Request.getNotificationsRequest(_server,
                communicationPartnersIds, notificationTypeIdPairs), receiver, type);
        return new RequestExecutor(request);
    }

    public RequestExecutor getAccountInfo(final ApiReceiver<AccountInfo> receiver)
    {
        AuthorizedRequest request = new AuthorizedRequest(Request.accountInfoRequest(_server), receiver, AccountInfo.class);
        return new RequestExecutor(request);
    }

    public RequestExecutor getBillingInfo(final ApiReceiver<BillingInfo> receiver)
    {
        AuthorizedRequest request = new AuthorizedRequest(Request.billingInfoRequest(_server), receiver, BillingInfo.class);
        return new RequestExecutor(request);
    }

    /**
     * Three purchase overloads differ in input and result: a card request yields EmptyResponse,
     * store data with signature and amount yields PurchaseResult, and a Ticket yields a String.
     */
    public RequestExecutor purchase(PurchaseByCardRequest purchaseByCardRequest, final ApiReceiver<EmptyResponse> receiver)
    {
        AuthorizedRequest request = new AuthorizedRequest(Request.purchaseRequest(purchaseByCardRequest, _server), receiver, EmptyResponse.class);
        return new RequestExecutor(request);
    }

    public RequestExecutor purchase(String purchaseData, String signature, int amount,
                                    ApiReceiver<PurchaseResult> receiver)
    {
        AuthorizedRequest request = new AuthorizedRequest(Request.purchaseRequest(_server, purchaseData, signature, amount), receiver, PurchaseResult.class);
        return new RequestExecutor(request);
    }

    public RequestExecutor purchase(Ticket ticket, final ApiReceiver<String> receiver)
    {
        AuthorizedRequest request = new AuthorizedRequest(Request.purchaseRequest(_server, ticket), receiver, String.class);
        return new RequestExecutor(request);
    }

    public RequestExecutor addBonus(Bonus bonus, final ApiReceiver<EmptyResponse> receiver)
    {
        // As in confirmPurchase, the current user's id is read while the request is built, so a
        // logged-in user must exist.
        AuthorizedRequest request = new AuthorizedRequest(Request.addBonusRequest(_server, AuthManager.instance().currentUser().id(), bonus), receiver, String.class);
        return new RequestExecutor(request);
    }

    /**
     * Fire-and-forget: the receiver ignores every answer, and the request goes straight into the
     * background queue instead of a RequestExecutor, so the caller only gets an Operation that can
     * cancel it.
     */
    public Operation watchProfile(long id)
    {
        ApiReceiver<EmptyResponse> receiver = new ApiReceiver<EmptyResponse>()
        {
            @Override
            public void receive(int code, EmptyResponse emptyResponse, ErrorList errors)
            {
            }
        };
        AuthorizedRequest request = new AuthorizedRequest(Request.watchProfileRequest(_server,
                id), receiver, EmptyResponse.class);
        return inBackGround(request);
    }

    public RequestExecutor blockProfile(long id, final ApiReceiver<EmptyResponse> receiver)
    {
        AuthorizedRequest request = new AuthorizedRequest(Request.blockProfileRequest(_server,
                id), receiver, EmptyResponse.class);
        return new RequestExecutor(request);
    }

    public RequestExecutor getBlockedProfiles(String clientId, final ApiReceiver<List<Long>> receiver)
    {
        final Type type = new TypeToken<List<Long>>()
        {
        }.getType();

        // The caller's receiver is wrapped so each returned id can be changed before delivery,
        // while code and errors pass through untouched.
        AuthorizedRequest request = new AuthorizedRequest(Request.getBlockedProfilesRequest(_server, clientId), new ApiReceiver<List<Long>>()
        {
            @Override
            public void receive(int code, List<Long> longs, ErrorList errors)
            {
                // A null list is passed straight on with the same code and errors.
                if(longs != null)
                {
                    // A new list is built, so the parsed list itself is left unchanged.
                    List<Long> ids = new ArrayList<Long>();
                    for(Long id : longs)
                    {
                        // Each id is reduced modulo 10000000000, which keeps its last ten decimal
                        // digits: 123456789012345 becomes 6789012345, and any id below 10000000000
                        // is unchanged.
                        ids.add(id % 10000000000l);
                    }
                    receiver.receive(code, ids, errors);
                }
                else
                {
                    receiver.receive(code, longs, errors);
                }

            }
        }, type);
        return new RequestExecutor(request);
    }

    public RequestExecutor getProfileSettings(final ApiReceiver<ProfileSettings> receiver)
    {
        AuthorizedRequest request = new AuthorizedRequest(Request.profileSettings(_server), receiver, ProfileSettings.class);
        return new RequestExecutor(request);
    }

    public RequestExecutor uploadPhoto(InputStream data, String mimeType, final ApiReceiver<String> receiver)
    {
        // The stream is only handed to the factory; this method neither reads nor closes it.
        AuthorizedRequest request = new AuthorizedRequest(Request.uploadPhotoRequest(_server, data, mimeType), receiver,
                String.class);
        return new RequestExecutor(request);
    }

    public RequestExecutor uploadChatAttach(InputStream data, String mimeType, String senderId, String recipientId, final ApiReceiver<List<String>> receiver,
                                            final ApiResponseHandlerInterface apiResponseHandlerInterface)
    {
        final Type chatAttachRequestType = new TypeToken<List<String>>()
        {
        }.getType();

        // The anonymous subclass overrides the receiver-and-type execute to call the handler-based
        // execute instead, so the response goes to apiResponseHandlerInterface; this path does not
        // pass on the receiver or the type given to the constructor.
        AuthorizedRequest request = new AuthorizedRequest<List<String>>(Request.uploadChatAttachRequest(_server, data, mimeType, senderId, recipientId),
                receiver, chatAttachRequestType)
        {
            @Override
            <DataType> Operation execute(ApiReceiver<DataType> dataTypeApiReceiver, Type type)
            {
                return execute(apiResponseHandlerInterface);
            }
        };

        return new RequestExecutor(request);
    }

    public RequestExecutor checkEmailConfirmed(long id, final ApiReceiver<EmptyResponse> receiver)
    {
        AuthorizedRequest request = new AuthorizedRequest(Request.checkEmailConfirmedRequest(_server, id), receiver,
                EmptyResponse.class);
        return new RequestExecutor(request);
    }

    public RequestExecutor getPhotosBaseNames(String senderId, String recipientId, final ApiReceiver<List<String>> receiver)
    {
        Type type = new TypeToken<List<String>>()
        {
        }.getType();
        // Returns the base names of photos attached between sender and recipient, parsed as a list
        // of strings.
        AuthorizedRequest request = new AuthorizedRequest(Request.attachedPhotosChatRequest(_server, senderId, recipientId), receiver,
                type);
        return new RequestExecutor(request);
    }

    public RequestExecutor removeChatPhoto(List<String> baseNames, String senderId, String recipientId,
                                           final ApiReceiver<EmptyResponse> receiver)
    {
        // The factory takes senderId and recipientId before baseNames, the reverse of this
        // method's parameter order.
        AuthorizedRequest request = new AuthorizedRequest(Request.removeChatPhotoRequest(_server, senderId, recipientId, baseNames), receiver,
                EmptyResponse.class);
        return new RequestExecutor(request);
    }

    public RequestExecutor payPhoto(long photoId, PaymentPhotoInfo paymentPhotoInfo,
                                    final ApiReceiver<EmptyResponse> receiver)
    {
        // The answer is read as an EmptyResponse, the receiver's type.
        AuthorizedRequest request = new AuthorizedRequest(Request.payPhotoRequest(_server, photoId, paymentPhotoInfo), receiver,
                EmptyResponse.class);
        return new RequestExecutor(request);
    }

    public RequestExecutor reSendConfirmationEmail(long memberId, final ApiReceiver<EmptyResponse> receiver)
    {
        AuthorizedRequest request = new AuthorizedRequest(Request.reSendConfirmationEmailRequest(_server, memberId), receiver,
                EmptyResponse.class);
        return new RequestExecutor(request);
    }

    public RequestExecutor changeEmail(long memberId, String email, final ApiReceiver<EmptyResponse> receiver)
    {
        AuthorizedRequest request = new AuthorizedRequest(Request.changeEmailRequest(_server, memberId, email), receiver,
                EmptyResponse.class);
        return new RequestExecutor(request);
    }

    public RequestExecutor trackPurchaseToAnnals(String url, PurchaseAnnalsRepresentation json, final ApiReceiver<EmptyResponse> receiver)
    {
        // Tracking calls take a caller-supplied url along with _server and a body object, and
        // expect an EmptyResponse back.
        AuthorizedRequest request = new AuthorizedRequest(Request.trackPurchaseToAnnalsRequest(_server, url, json), receiver,
                EmptyResponse.class);
        return new RequestExecutor(request);
    }

    public RequestExecutor trackReportToAnnals(String url, ReportAnnalsRepresentation json, final ApiReceiver<EmptyResponse> receiver)
    {
        AuthorizedRequest request = new AuthorizedRequest(Request.reportToAnnalsRequest(_server, url, json), receiver,
                EmptyResponse.class);
        return new RequestExecutor(request);
    }

    public RequestExecutor trackDeepLinkToAnnals(String url, DeepLinkJson json, final ApiReceiver<EmptyResponse> receiver)
    {
        HttpRequestDescription description = Request.trackDeepLinkToAnnalsRequest(_server, url, json);
        AuthorizedRequest request = new AuthorizedRequest(description, receiver,
                EmptyResponse.class);
        return new RequestExecutor(request);
    }

    /**
     * Returns an Operation rather than a RequestExecutor: the request is started through the
     * executor's inBackGround, so the caller can only cancel it.
     */
    public Operation getActualPublishedVersionCode(ApiReceiver<Integer> receiver)
    {
        UnAuthorizedRequest request = new UnAuthorizedRequest(
                Request.getActualPublishedVersionCodeRequest(_server), receiver, Integer.class);
        return new RequestExecutor(request).inBackGround();
    }

// -------------------------- Download smiley --------------------------
    public Operation downloadSmiley(final BasicSmiley smiley, final SmileyStorage.OnSmileyDownloadedListener listener)
            throws IllegalAccessException
    {
        // The download description is built from the smiley alone, not from _server.
        final HttpRequestDescription description = Request.getSmiley(smiley);
        final String smileyPath;

        try
        {
            // The local path is resolved first, so a storage failure throws before anything is
            // queued.
            smileyPath = SmileyStorage.instance().getSmileyPath(smiley);
        }
        catch(IllegalAccessException e)
        {
            // A new IllegalAccessException is thrown, so the caught exception's message and cause
            // are not carried over to the caller.
            throw new IllegalAccessException();
        }

        // Queued in the background; when run, execute creates a DownloadSmileys operation on
        // _worker from the description, the resolved path and the listener, and that operation
        // becomes the running work.
        return inBackGround(new Request(description)
        {
            @Override
            public Operation execute()
            {
                return new DownloadSmileys(_worker, description, smileyPath, listener);
            }
        });

    }

    public Operation downloadSmiley(final ExtendedSmiley smiley, final SmileyStorage.OnSmileyDownloadedListener listener)
            throws IllegalAccessException
    {
        // ExtendedSmiley URLs are produced through SmileyUrlConstructor instead of from the smiley
        // directly; the rest matches the BasicSmiley overload.
        final HttpRequestDescription description = Request.getSmiley(
                new SmileyUrlConstructor(smiley));
        final String smileyPath;

        try
        {
            smileyPath = SmileyStorage.instance().getSmileyPath(smiley);
        }
        catch(IllegalAccessException e)
        {
            throw new IllegalAccessException();
        }

        return inBackGround(new Request(description)
        {
            @Override
            public Operation execute()
            {
                return new DownloadSmileys(_worker, description, smileyPath, listener);
            }
        });
    }

    public RequestExecutor getFeature(Feature.Type featureType, final ApiReceiver<Feature> receiver)
    {
        // The feature type is turned into its key for the request; the answer is parsed as a
        // Feature.
        AuthorizedRequest request = new AuthorizedRequest(Request.getFeatureRequest(_server, featureType.key()), receiver, Feature.class);
        return new RequestExecutor(request);
    }

    public RequestExecutor confirmEmail(EmailConfirmationInfo info, final ApiReceiver<EmptyResponse> receiver)
    {
        AuthorizedRequest request = new AuthorizedRequest(Request.confirmEmailRequest(
                _server, info), receiver, EmptyResponse.class);
        return new RequestExecutor(request);
    }

    /**
     * Not tied to _server: the resource string alone builds the request, which is queued in the
     * foreground immediately and returned as an Operation.
     */
    public Operation checkResourceAvailable(String resource, ApiReceiver<EmptyResponse> receiver)
    {
        return inForeGround(
                new UnAuthorizedRequest(Request.getResourceAvailability(resource), receiver,
                EmptyResponse.class));
    }

    /**
     * Only builds a URL string from the cam show id; nothing is sent and _server is not used.
     */
    public String getPlaylistUrlForCamShare(String camShowId) {
        return Request.getPlaylistUrl(camShowId);
    }

    public RequestExecutor trackDirectCallEvent(long id, DirectCallEvent event, final ApiReceiver<EmptyResponse> receiver) {
        // The member id and direct call event go into a tracking request built from _server.
        AuthorizedRequest request = new AuthorizedRequest(Request.trackDirectCallToAnnalsRequest(_server, id, event), receiver,
                EmptyResponse.class);
        return new RequestExecutor(request);
    }

    public RequestExecutor trackClickOnPushNotification(String trackingUrl,
                                                        ClickOnPushNotification json,
                                                        final ApiReceiver<EmptyResponse> receiver) {
        AuthorizedRequest request = new AuthorizedRequest(Request.trackClickOnPushNotificationRequest(_server, trackingUrl, json), receiver,
                EmptyResponse.class);
        return new RequestExecutor(request);
    }

    public RequestExecutor trackNotificationDisplayed(String trackingUrl,
                                                      PushReceivedEventData json,
                                                      final ApiReceiver<EmptyResponse> receiver) {
        AuthorizedRequest request = new AuthorizedRequest(
                Request.trackNotificationDisplayedRequest(_server, trackingUrl, json), receiver,
                EmptyResponse.class);
        return new RequestExecutor(request);
    }

    public RequestExecutor trackNotificationDisabled(String trackingUrl,
                                                      PushDisabledEventData json,
                                                      final ApiReceiver<EmptyResponse> receiver) {
        AuthorizedRequest request = new AuthorizedRequest(Request.trackNotificationDisabledRequest(_server, trackingUrl, json), receiver,
                EmptyResponse.class);
        return new RequestExecutor(request);
    }

    public RequestExecutor trackClickOnOnesignalPushNotification(String trackingUrl,
                                                        ClickOnOnesignalPushNotification json,
                                                        final ApiReceiver<EmptyResponse> receiver) {
        AuthorizedRequest request = new AuthorizedRequest(Request.trackClickOnOnesignalPushNotificationRequest(_server, trackingUrl, json), receiver,
                EmptyResponse.class);
        return new RequestExecutor(request);
    }

    public RequestExecutor trackFacebookRegs(String url, String json, final ApiReceiver<EmptyResponse> receiver) {
        AuthorizedRequest request = new AuthorizedRequest(Request.trackFacebookRegsToAnnalsRequest(_server, url, json), receiver,
                EmptyResponse.class);
        return new RequestExecutor(request);
    }

    public RequestExecutor trackGoogleRegs(String url, String json, final ApiReceiver<EmptyResponse> receiver)
    {
        AuthorizedRequest request = new AuthorizedRequest(Request.trackGoogleRegsToAnnalsRequest(_server, url, json), receiver,
                EmptyResponse.class);
        return new RequestExecutor(request);
    }

    /**
     * Returns the server that requests built from now on will use.
     */
    public RemoteServer currentSettings()
    {
        return _server;
    }

    /**
     * Only swaps the field: requests already built keep descriptions made from the old server, and
     * ConfigurationManager is not told of the change here, unlike in instance().
     */
    public void updateSettings(RemoteServer remoteServer)
    {
        _server = remoteServer;
    }

    /**
     * Fills each placeholder of the format in turn; for example app name App, version 2.1, Android
     * 12, model "Model A" and build ABC1 give App/2.1 Android/12; Model_A/ABC1.
     */
    public static String userAgent()
    {
        Context context = DateApplication.getContext();

        String format = "{APPLICATION_NAME}/{APPLICATION_VERSION} Android/{OS_VERSION}; {DEVICE_MODEL}/{BUILD_ID}";

        // The app name comes from a string resource that ResourcesUtils resolves for this context.
        String appName = context.getString(ResourcesUtils.getSpecializedResourceID(context, R.string.request_header_app_name));
        String appVersion = versionName();
        String osVersion = Build.VERSION.RELEASE;
        // Spaces in the model become underscores, so the model stays one token before the slash.
        String deviceModel = Build.MODEL.replace(" ", "_");
        String buildID = Build.ID;

        // String.replace swaps every occurrence of a placeholder; each appears once in this
        // format.
        format = format.replace("{APPLICATION_NAME}", appName);
        format = format.replace("{APPLICATION_VERSION}", appVersion);
        format = format.replace("{OS_VERSION}", osVersion);
        format = format.replace("{DEVICE_MODEL}", deviceModel);
        format = format.replace("{BUILD_ID}", buildID);

        return format;
    }

    /**
     * Reads this package's versionName; if the package lookup fails or a null turns up along the
     * way, the empty string is returned, which gives a user agent such as App/ Android/12.
     */
    private static String versionName()
    {
        String version = "";
        try
        {
            String packageName = DateApplication.getContext().getPackageName();
            version = DateApplication.getContext().getPackageManager().getPackageInfo(packageName, 0).versionName;
        }
        catch(PackageManager.NameNotFoundException | NullPointerException e)
        {
            // not a problem
        }
        return version;
    }
}
