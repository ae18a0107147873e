// Stands in for the dating site's API servers (server, web API, public facade, policy pages): a small HTTP server on
// 127.0.0.1:8089 that keeps its state in memory, for the tests and the start command.
package com.elmelin.standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Every environment of the app points here: "/staging" in front of a path names the staging
 * server, "/webapi" the web API. Authorized endpoints answer 401 without the session cookie that
 * login, registration and the notification login URL set. Tests read what it received through
 * {@link #requests()} and its users through {@link #user(String)}.
 */
public final class ApiStandIn {
    public static final int PORT = 8089;
    public static final String BASE_URL = "http://127.0.0.1:" + PORT;
    /** The session cookie, named as the app reads it for the cam share token. */
    private static final String SESSION_COOKIE = ".AIAUTH";
    private static final Gson GSON = new Gson();

    /** A client account. */
    public static final class User {
        public final long id;
        public final String email;
        public final String firstName;
        public final String password;
        final List<Long> unreadMailsFrom = new ArrayList<Long>();
        /** The ladies the client blocked (/send-block/{id}/). */
        final List<Long> blocked = new ArrayList<Long>();
        /** The profile as posted to /profile/info and /profile/account, by field name ("photos": names joined by commas). */
        public final Map<String, String> profile = new LinkedHashMap<String, String>();
        /** The photos uploaded to /profile/upload-photo, by the name the upload answered. */
        public final Map<String, byte[]> photos = new LinkedHashMap<String, byte[]>();
        /** Auto-buy as stored (settings screen); a null amount means none is stored (GET answers 404). */
        public Integer autoBuyAmount;
        public String autoBuyStore;
        public boolean autoBuyEnabled;
        /** Push notification subscriptions (settings screen). */
        public boolean chatPush = true;
        public boolean onlinePush = true;
        /** Credits on the account (confirmed Google Play purchases add theirs). */
        public int credits;
        /** A confirmed subscription purchase made him a subscriber, and so VIP. */
        public boolean subscribed;
        /** The account's subscription renewal failed (account info says so). */
        public boolean subscriptionRenewFailed;

        User(long id, String email, String firstName, String password) {
            this.id = id;
            this.email = email;
            this.firstName = firstName;
            this.password = password;
        }
    }

    /** One request as received: method, full path (with "/staging" when sent there), parameters. */
    public static final class Received {
        public final String method;
        public final String path;
        public final Map<String, String> parameters;

        Received(String method, String path, Map<String, String> parameters) {
            this.method = method;
            this.path = path;
            this.parameters = parameters;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + parameters.keySet();
        }
    }

    private static HttpServer _server;
    private static final Map<String, User> _users = new LinkedHashMap<String, User>();
    private static final Map<String, String> _socialTokens = new HashMap<String, String>();
    /** Tokens given out at login (kept by the app to log in again without the password) to their users' emails. */
    private static final Map<String, String> _loginTokens = new HashMap<String, String>();
    private static final Map<String, String> _sessions = new HashMap<String, String>();
    private static final Map<String, String> _loginKeys = new HashMap<String, String>();
    private static final List<Received> _requests = new ArrayList<Received>();
    private static long _nextId;
    private static int _publishedVersionCode;
    // The body of the request being answered, with its content type (read by the uploads and the files PUT).
    private static byte[] _body;
    private static String _bodyType;
    private static final Map<String, Boolean> _features = new HashMap<String, Boolean>();
    private static final Map<Long, Map<String, Object>> _ladies = new LinkedHashMap<Long, Map<String, Object>>();
    private static final Map<Long, Integer> _profileWatches = new HashMap<Long, Integer>();
    /** Each client's contacts (lady ids, in the order added), by client id. */
    private static final Map<Long, List<Long>> _contacts = new HashMap<Long, List<Long>>();
    private static final Map<String, List<String>> _chatPhotos = new HashMap<String, List<String>>();
    /** The chat photos' images by base name: as uploaded, or generated for a seeded one. */
    private static final Map<String, byte[]> _chatPhotoFiles = new HashMap<String, byte[]>();
    /** Live chats by "clientId/ladyId": their messages in order ("from", "message", "seq-id"); ended ones (bye) until a new message. */
    private static final Map<String, List<Map<String, Object>>> _chats = new LinkedHashMap<String, List<Map<String, Object>>>();
    private static final java.util.Set<String> _endedChats = new java.util.HashSet<String>();
    private static long _chatSeqId;
    private static final java.util.Set<String> _paidPhotos = new java.util.HashSet<String>();
    /** Packages sold (/webapi/finance/packages), and the Google Play order ids already credited. */
    private static final List<Map<String, Object>> _packages = new ArrayList<Map<String, Object>>();
    private static final java.util.Set<String> _creditedOrders = new java.util.HashSet<String>();
    /** Letters of every mailbox: "owner" (the client's email), "tag" (inbox, outbox, trash) and the letter's fields. */
    private static final List<Map<String, Object>> _letters = new ArrayList<Map<String, Object>>();
    /** Credits a sent letter costs; 0 sends free (a client short of them is answered 402). */
    private static int _letterPrice;
    /** Credits reading an unread inbox letter costs, like _letterPrice. */
    private static int _readPrice;
    /** Toll-free numbers of the direct call by country code, and the call tokens given out. */
    private static final Map<String, String> _tollFreeNumbers = new LinkedHashMap<String, String>();
    private static final List<String> _callTokens = new ArrayList<String>();
    /** The configuration offers the direct call. */
    private static boolean _directCall;
    /** The configuration sells chat minutes at a discount. */
    private static boolean _chatDiscount;

    private ApiStandIn() {
    }

    public static synchronized void start() throws IOException {
        if (_server != null)
            return;
        reset();
        _server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        _server.createContext("/", ApiStandIn::handle);
        _server.start();
    }

    /**
     * Not under the lock: stopping waits for the dispatcher, which may be waiting for the lock to
     * answer a request still coming in.
     */
    public static void stop() {
        HttpServer server;
        synchronized (ApiStandIn.class) {
            server = _server;
            _server = null;
        }
        if (server != null)
            server.stop(0);
    }

    /** Forgets every user, session and request. */
    public static synchronized void reset() {
        _users.clear();
        _socialTokens.clear();
        _loginTokens.clear();
        _sessions.clear();
        _loginKeys.clear();
        _requests.clear();
        _nextId = 1001;
        _publishedVersionCode = 0;
        _features.clear();
        _ladies.clear();
        _profileWatches.clear();
        _contacts.clear();
        _chatPhotos.clear();
        _chatPhotoFiles.clear();
        _chats.clear();
        _endedChats.clear();
        _chatSeqId = 0;
        _paidPhotos.clear();
        _packages.clear();
        _creditedOrders.clear();
        _letters.clear();
        _letterPrice = 0;
        _readPrice = 0;
        _tollFreeNumbers.clear();
        _callTokens.clear();
        _directCall = false;
        _chatDiscount = false;
    }

    // -- State for tests and the start ---------------------------------------------------------------

    public static synchronized User addUser(String email, String firstName, String password) {
        User user = new User(_nextId++, email, firstName, password);
        _users.put(email, user);
        return user;
    }

    public static synchronized User user(String email) {
        return _users.get(email);
    }

    /** A Facebook or Google token that logs this user in on its own. */
    public static synchronized void linkSocialToken(String token, String email) {
        _socialTokens.put(token, email);
    }

    /** A one-time URL (as a notification carries it) that logs this user in. */
    public static synchronized String loginUrl(String email) {
        String key = UUID.randomUUID().toString();
        _loginKeys.put(key, email);
        return BASE_URL + "/auth/redirect?auth-key=" + key;
    }

    /** Ends every session, as a server restart would: the next authorized request gets 401. */
    public static synchronized void expireSessions() {
        _sessions.clear();
    }

    public static synchronized void addUnreadMail(String email, long fromMemberId) {
        _users.get(email).unreadMailsFrom.add(fromMemberId);
    }

    public static synchronized void setAutoBuy(String email, int amount, String store, boolean enabled) {
        User user = _users.get(email);
        user.autoBuyAmount = amount;
        user.autoBuyStore = store;
        user.autoBuyEnabled = enabled;
    }

    /** A package sold on Google Play: type "credits" or "subscription". */
    public static synchronized void addPackage(String productId, int credits, String price, String type) {
        Map<String, Object> creditsPackage = new LinkedHashMap<String, Object>();
        creditsPackage.put("id", _packages.size() + 1);
        creditsPackage.put("productId", productId);
        creditsPackage.put("credits", credits);
        creditsPackage.put("price", price);
        creditsPackage.put("currency", "USD");
        creditsPackage.put("type", type);
        _packages.add(creditsPackage);
    }

    /** Switches a web API feature (/webapi/features/{alias}) on or off; every feature starts off. */
    public static synchronized void setFeature(String alias, boolean enabled) {
        _features.put(alias, enabled);
    }

    public static synchronized void setPublishedVersionCode(int versionCode) {
        _publishedVersionCode = versionCode;
    }

    /** Puts a letter in a client's inbox ("inbox", from the lady) or outbox ("outbox", to her); returns its id. */
    public static synchronized long addLetter(String email, long ladyId, String tag, String subject, String body, long date) {
        Map<String, Object> letter = new LinkedHashMap<String, Object>();
        letter.put("id", _nextId++);
        letter.put("owner", email);
        letter.put("lady-id", ladyId);
        letter.put("tag", tag);
        letter.put("from-id", tag.equals("outbox") ? _users.get(email).id : ladyId);
        letter.put("subject", subject);
        letter.put("body", body);
        letter.put("date", date);
        letter.put("read", false);
        _letters.add(letter);
        return (Long) letter.get("id");
    }

    /** The client's letters in the folder ("inbox", "outbox", "trash"), as stored: "body", "reply", "lady-id"... */
    public static synchronized List<Map<String, Object>> letters(String email, String tag) {
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> letter : _letters)
            if (letter.get("owner").equals(email) && letter.get("tag").equals(tag))
                result.add(letter);
        return result;
    }

    public static synchronized void setDirectCall(boolean offered) {
        _directCall = offered;
    }

    public static synchronized void setChatDiscount(boolean discounted) {
        _chatDiscount = discounted;
    }

    public static synchronized void addTollFreeNumber(String country, String number) {
        _tollFreeNumbers.put(country, number);
    }

    /** The direct-call tokens given out, in order. */
    public static synchronized List<String> callTokens() {
        return new ArrayList<String>(_callTokens);
    }

    public static synchronized void setLetterPrice(int credits) {
        _letterPrice = credits;
    }

    public static synchronized void setReadPrice(int credits) {
        _readPrice = credits;
    }

    /** Attaches a photo (free, or paid at the read price) to a letter; returns its id. */
    @SuppressWarnings("unchecked")
    public static synchronized long addAttachment(long letterId, boolean free) {
        for (Map<String, Object> letter : _letters)
            if (letter.get("id").equals(letterId)) {
                letter.putIfAbsent("attachments", new ArrayList<Map<String, Object>>());
                Map<String, Object> attachment = new LinkedHashMap<String, Object>();
                attachment.put("id", _nextId++);
                attachment.put("free", free);
                ((List<Map<String, Object>>) letter.get("attachments")).add(attachment);
                return (Long) attachment.get("id");
            }
        throw new IllegalArgumentException("No letter " + letterId);
    }

    /** A lady with this profile (the JSON fields of /members/girls/{id}/profile); id and public-id are set from id. */
    public static synchronized void addLady(long id, Map<String, Object> profile) {
        Map<String, Object> lady = new LinkedHashMap<String, Object>(profile);
        lady.put("id", id);
        lady.put("public-id", id);
        _ladies.put(id, lady);
    }

    /** A chat message the lady sends the client (her side of the live chat). */
    public static synchronized void ladySays(long ladyId, String clientEmail, String message) {
        chatMessage(_users.get(clientEmail).id + "/" + ladyId, "lady", message);
    }

    /** A photo the lady sent the client in chat. */
    public static synchronized void addChatPhoto(long ladyId, String clientEmail, String baseName) {
        String key = ladyId + "/" + _users.get(clientEmail).id;
        if (!_chatPhotos.containsKey(key))
            _chatPhotos.put(key, new ArrayList<String>());
        _chatPhotos.get(key).add(baseName);
        _chatPhotoFiles.put(baseName, plainImage(baseName));
    }

    /** How many times a client reported watching this lady's profile. */
    public static synchronized int profileWatches(long id) {
        Integer watches = _profileWatches.get(id);
        return watches == null ? 0 : watches;
    }

    public static synchronized List<Received> requests() {
        return Collections.unmodifiableList(new ArrayList<Received>(_requests));
    }

    /** The requests received on this path (without "/staging"), in order. */
    public static synchronized List<Received> requests(String path) {
        List<Received> found = new ArrayList<Received>();
        for (Received received : _requests) {
            if (route(received.path).equals(path))
                found.add(received);
        }
        return found;
    }

    // -- HTTP ----------------------------------------------------------------------------------------

    private static final class Answer {
        final int status;
        final String contentType;
        final byte[] body;
        String cookie;

        Answer(int status, String contentType, String body) {
            this(status, contentType, body.getBytes(StandardCharsets.UTF_8));
        }

        Answer(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> parameters = parameters(exchange.getRequestURI().getRawQuery());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] body = readAll(exchange.getRequestBody());
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded"))
                parameters.putAll(parameters(new String(body, StandardCharsets.UTF_8)));
            if (contentType != null && contentType.startsWith("application/json") && body.length > 0 && body[0] == '{') {
                // A JSON object's members count as parameters (values as their text).
                Map<?, ?> members = GSON.fromJson(new String(body, StandardCharsets.UTF_8), Map.class);
                for (Map.Entry<?, ?> member : members.entrySet())
                    parameters.put(String.valueOf(member.getKey()), member.getValue() instanceof Double && (Double) member.getValue() % 1 == 0
                            ? String.valueOf(((Double) member.getValue()).longValue()) : String.valueOf(member.getValue()));
            }
            synchronized (ApiStandIn.class) {
                _requests.add(new Received(exchange.getRequestMethod(), path, parameters));
                _body = body;
                _bodyType = contentType;
                answer = answer(exchange.getRequestMethod(), route(path), parameters, session(exchange));
            }
        } catch (RuntimeException e) {
            answer = new Answer(500, "text/plain", String.valueOf(e));
        }
        if (answer.cookie != null)
            exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + answer.cookie + "; Path=/");
        exchange.getResponseHeaders().add("Content-Type", answer.contentType);
        exchange.getResponseHeaders().add("Cache-Control", "no-store");
        // No kept-alive connections: a client's pooled connection would outlive a stop() between tests.
        exchange.getResponseHeaders().add("Connection", "close");
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(answer.body);
        }
    }

    /** The path without the "/staging" that names the staging server. */
    private static String route(String path) {
        return path.startsWith("/staging/") ? path.substring("/staging".length()) : path;
    }

    private static Answer answer(String method, String path, Map<String, String> parameters, String session) {
        User user = session != null && _sessions.containsKey(session) ? _users.get(_sessions.get(session)) : null;

        if (path.equals("/auth/register") && method.equals("POST"))
            return register(parameters);
        if (path.equals("/auth/login") && method.equals("POST"))
            return login(parameters);
        if (path.equals("/auth/redirect") && method.equals("GET"))
            return redirectLogin(parameters, session);
        if (path.startsWith("/pages/") && method.equals("GET"))
            return page(path.substring("/pages/".length()));
        if (path.equals("/config/android-application.json"))
            return json(200, configuration());
        if (path.equals("/config/public/mobile-system-emails.xml"))
            return new Answer(200, "text/xml; charset=utf-8", mailTemplates());
        if (path.equals("/config/dictionaries/smiles"))
            return json(200, smileys());
        if (path.startsWith("/content/smiles/") && path.endsWith(".png"))
            return new Answer(200, "image/png", plainImage(path));
        if (path.startsWith("/webapi/apps/google-play/") && path.endsWith("/versions/latest"))
            return json(200, _publishedVersionCode);

        if (path.equals("/webapi/texts/directcall/numbers"))
            return json(200, _tollFreeNumbers);
        if (path.equals("/webapi/finance/packages") && method.equals("GET"))
            return json(200, _packages);

        if (path.matches("/video/\\d+/[^/]+\\.m3u8")) {
            // The cam share playlist of a lady who has cam share, for a live session's token: one segment of her video.
            String[] parts = path.split("/");
            Map<String, Object> lady = _ladies.get(Long.parseLong(parts[2]));
            if (_sessions.containsKey(parts[3].replace(".m3u8", "")) && lady != null && Boolean.TRUE.equals(lady.get("cam-share")))
                return new Answer(200, "application/vnd.apple.mpegurl", "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10,\n"
                        + BASE_URL + "/video/" + parts[2] + "/0.ts\n");
        }

        // Everything below needs the session.
        if (user == null)
            return errors(401, null, "Not authorized");
        if (path.equals("/auth/logout")) {
            _sessions.remove(session);
            return json(200, new HashMap<String, Object>());
        }
        if (path.equals("/auth/get-auth-info"))
            return json(200, authResponse(user));
        if (path.equals("/auth/link") && method.equals("POST")) {
            // Links a Facebook or Google token to the logged-in user.
            _socialTokens.put(trimmed(parameters.get("token")), user.email);
            return json(200, new HashMap<String, Object>());
        }
        if (path.equals("/profile/info") || path.equals("/profile/account")) {
            if (method.equals("POST")) {
                user.profile.putAll(parameters);
                return json(200, new HashMap<String, Object>());
            }
            return json(200, path.equals("/profile/info") ? profileInfo(user) : profileAccount(user));
        }
        if (path.equals("/profile/upload-photo") && method.equals("POST")) {
            byte[] photo = multipartFile(_body, _bodyType);
            if (photo == null || photo.length == 0)
                return errors(400, "file", "No photo");
            String name = "photo" + (++_nextId);
            user.photos.put(name, photo);
            return json(200, name);
        }
        if (path.startsWith("/clients/" + user.id + "/photos/")) {
            byte[] photo = user.photos.get(path.substring(("/clients/" + user.id + "/photos/").length()));
            return photo != null ? new Answer(200, "image/jpeg", photo) : errors(404, null, "No such photo");
        }
        if (path.matches("/members/girls/\\d+/profile")) {
            Map<String, Object> lady = _ladies.get(Long.parseLong(path.split("/")[3]));
            return lady != null ? json(200, ladyFor(lady, user)) : errors(404, null, "No such lady");
        }
        if (path.matches("/webapi/files/" + user.id + "/\\d+") && method.equals("POST"))
            return uploadChatAttach(path.substring("/webapi/files/".length()));
        if (path.matches("/webapi/files/" + user.id + "/\\d+") && method.equals("PUT")) {
            // The body is the JSON array of the base names to remove.
            List<?> names = GSON.fromJson(new String(_body, StandardCharsets.UTF_8), List.class);
            if (_chatPhotos.containsKey(path.substring("/webapi/files/".length())))
                _chatPhotos.get(path.substring("/webapi/files/".length())).removeAll(names);
            return json(200, new HashMap<String, Object>());
        }
        if (path.matches("/send-block/\\d+/")) {
            user.blocked.add(Long.parseLong(path.split("/")[2]));
            return json(200, new HashMap<String, Object>());
        }
        if (path.equals("/webapi/users/" + user.id + "/blocked") && method.equals("GET"))
            return json(200, user.blocked);
        if (path.matches("/chat-with/\\d+/(message|read|bye|busy)") && method.equals("POST"))
            return chatWith(user, Long.parseLong(path.split("/")[2]), path.split("/")[3], parameters);
        if (path.equals("/channels/chat/chat/"))
            return json(200, chatNotifications(user, parameters));
        if (path.matches("/webapi/files/\\d+/\\d+") && method.equals("GET"))
            return json(200, _chatPhotos.containsKey(path.substring("/webapi/files/".length()))
                    ? _chatPhotos.get(path.substring("/webapi/files/".length())) : new ArrayList<String>());
        if (path.matches("/webapi/files/\\d+/\\d+/[^/]+")) {
            byte[] photo = _chatPhotoFiles.get(path.substring(path.lastIndexOf('/') + 1));
            return photo != null ? new Answer(200, "image/jpeg", photo) : errors(404, null, "No such photo");
        }
        if (path.matches("/content/photos/\\d+/[^/]+"))
            return _ladies.containsKey(Long.parseLong(path.split("/")[3])) ? new Answer(200, "image/png", plainImage(path))
                    : errors(404, null, "No such lady");
        if (path.matches("/webapi/paidresources/\\d+") && method.equals("POST"))
            return payPhoto(user, Long.parseLong(path.split("/")[3]), parameters);
        if (path.matches("/chat/profile-watch/\\d+/?")) {
            long id = Long.parseLong(path.split("/")[3]);
            if (!_ladies.containsKey(id))
                return errors(404, null, "No such lady");
            _profileWatches.put(id, profileWatches(id) + 1);
            return json(200, new HashMap<String, Object>());
        }
        if (path.equals("/channels/chat/mail/")) {
            List<Map<String, Object>> notifications = new ArrayList<Map<String, Object>>();
            long seqId = 0;
            for (Long from : user.unreadMailsFrom) {
                Map<String, Object> notification = new LinkedHashMap<String, Object>();
                notification.put("type", "mail");
                notification.put("seq-id", ++seqId);
                notification.put("member-id", from);
                notifications.add(notification);
            }
            // Each unread letter of the inbox counts too, from its lady.
            for (Map<String, Object> letter : letters(user.email, "inbox")) {
                if (Boolean.TRUE.equals(letter.get("read")))
                    continue;
                Map<String, Object> notification = new LinkedHashMap<String, Object>();
                notification.put("type", "mail");
                notification.put("seq-id", ++seqId);
                notification.put("member-id", letter.get("lady-id"));
                notifications.add(notification);
            }
            return json(200, notifications);
        }
        if (path.matches("/webapi/tokens/directcall/\\d+/\\d+")) {
            // Only the client himself may call, and only a lady who takes direct calls.
            String[] ids = path.substring("/webapi/tokens/directcall/".length()).split("/");
            Map<String, Object> lady = _ladies.get(Long.parseLong(ids[1]));
            if (Long.parseLong(ids[0]) != user.id || lady == null || !Boolean.TRUE.equals(lady.get("direct-call")))
                return errors(403, null, "No direct call");
            String token = UUID.randomUUID().toString().substring(0, 8);
            _callTokens.add(token);
            return json(200, Collections.singletonMap("token", token));
        }
        if (path.startsWith("/mail/") && givenAttachment(user, path))
            return new Answer(200, "image/png", plainImage(path));
        if (path.startsWith("/facade/mail"))
            return mail(method, path.substring("/facade/mail".length()), parameters, user);
        if (path.equals("/accounting/account-info")) {
            Map<String, Object> account = new LinkedHashMap<String, Object>();
            account.put("credits", user.credits);
            account.put("subscription", user.subscribed);
            account.put("subscription-renew-failed", user.subscriptionRenewFailed);
            return json(200, account);
        }
        if (path.matches("/webapi/finance/\\d+/purchases") && method.equals("POST"))
            return confirmPurchase(user, Long.parseLong(path.split("/")[3]), parameters);
        Answer ladies = ladies(method, path, parameters, user);
        if (ladies != null)
            return ladies;
        Answer settings = settings(method, path, parameters, user);
        if (settings != null)
            return settings;
        return errors(404, null, "No such endpoint: " + method + " " + path);
    }

    /**
     * Lists of ladies (search with its criteria, the client's contacts) and the contacts' changes;
     * null for other paths. A lady is online when her profile's "availability" is 1.
     */
    private static Answer ladies(String method, String path, Map<String, String> parameters, User user) {
        if (path.equals("/members/girls/search") && method.equals("GET")) {
            List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> lady : _ladies.values()) {
                int age = lady.get("age") instanceof Number ? ((Number) lady.get("age")).intValue() : 0;
                if ("true".equals(parameters.get("online")) && !isOnline(lady))
                    continue;
                if (!trimmed(parameters.get("age-from")).isEmpty() && age < Integer.parseInt(parameters.get("age-from").trim()))
                    continue;
                if (!trimmed(parameters.get("age-to")).isEmpty() && age > Integer.parseInt(parameters.get("age-to").trim()))
                    continue;
                found.add(lady);
            }
            return json(200, ladyList(found, parameters));
        }
        if (path.equals("/contacts") && method.equals("GET")) {
            List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
            List<Long> contacts = _contacts.containsKey(user.id) ? _contacts.get(user.id) : new ArrayList<Long>();
            for (Long id : contacts) {
                if (!"true".equals(parameters.get("online")) || isOnline(_ladies.get(id)))
                    found.add(_ladies.get(id));
            }
            return json(200, ladyList(found, parameters));
        }
        if (path.matches("/contacts/\\d+/(add|remove)") && method.equals("POST")) {
            long id = Long.parseLong(path.split("/")[2]);
            if (!_ladies.containsKey(id))
                return errors(404, null, "No such lady");
            if (!_contacts.containsKey(user.id))
                _contacts.put(user.id, new ArrayList<Long>());
            _contacts.get(user.id).remove(Long.valueOf(id));
            if (path.endsWith("/add"))
                _contacts.get(user.id).add(id);
            return json(200, new HashMap<String, Object>());
        }
        return null;
    }

    /** A lady the client writes to or chats with becomes his contact (the last of his list). */
    private static void becomeContacts(User user, long ladyId) {
        _contacts.putIfAbsent(user.id, new ArrayList<Long>());
        if (_ladies.containsKey(ladyId) && !_contacts.get(user.id).contains(ladyId))
            _contacts.get(user.id).add(ladyId);
    }

    private static boolean isOnline(Map<String, Object> lady) {
        return lady.get("availability") instanceof Number && ((Number) lady.get("availability")).intValue() == 1;
    }

    /** {"total", "members"}: the page "page-num" (from 1) of "page-size" ladies, as lists show them. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> ladyList(List<Map<String, Object>> ladies, Map<String, String> parameters) {
        int pageSize = trimmed(parameters.get("page-size")).isEmpty() ? 20 : Integer.parseInt(parameters.get("page-size").trim());
        int page = trimmed(parameters.get("page-num")).isEmpty() ? 1 : Integer.parseInt(parameters.get("page-num").trim());
        List<Map<String, Object>> members = new ArrayList<Map<String, Object>>();
        for (int i = (page - 1) * pageSize; i >= 0 && i < ladies.size() && i < page * pageSize; i++) {
            Map<String, Object> lady = ladies.get(i);
            Map<String, Object> member = new LinkedHashMap<String, Object>();
            for (String key : new String[]{"id", "public-id", "name", "age", "availability"})
                member.put(key, lady.get(key));
            List<Map<String, Object>> photos = (List<Map<String, Object>>) lady.get("photos");
            member.put("photo-uri", photos != null && !photos.isEmpty() ? photos.get(0).get("url") : null);
            members.add(member);
        }
        Map<String, Object> list = new LinkedHashMap<String, Object>();
        list.put("total", ladies.size());
        list.put("members", members);
        return list;
    }

    /** Features, auto-buy and push subscriptions of the logged-in user; null for other paths. */
    private static Answer settings(String method, String path, Map<String, String> parameters, User user) {
        if (path.startsWith("/webapi/features/") && method.equals("GET")) {
            String alias = path.substring("/webapi/features/".length());
            Map<String, Object> feature = new LinkedHashMap<String, Object>();
            feature.put("alias", alias);
            feature.put("enabled", Boolean.TRUE.equals(_features.get(alias)));
            return json(200, feature);
        }
        if (path.equals("/webapi/billing/" + user.id + "/auto-buy")) {
            if (method.equals("PUT")) {
                user.autoBuyAmount = Integer.valueOf(trimmed(parameters.get("amount")));
                user.autoBuyStore = trimmed(parameters.get("store"));
                user.autoBuyEnabled = Boolean.parseBoolean(parameters.get("enabled"));
                return json(200, new HashMap<String, Object>());
            }
            if (user.autoBuyAmount == null)
                return errors(404, null, "No auto-buy stored");
            Map<String, Object> autoBuy = new LinkedHashMap<String, Object>();
            autoBuy.put("amount", user.autoBuyAmount);
            autoBuy.put("store", user.autoBuyStore);
            autoBuy.put("enabled", user.autoBuyEnabled);
            return json(200, autoBuy);
        }
        if (path.equals("/webapi/push-subscriptions/" + user.id)) {
            if (method.equals("PUT")) {
                user.chatPush = Boolean.parseBoolean(parameters.get("chat"));
                user.onlinePush = Boolean.parseBoolean(parameters.get("online"));
                return json(200, new HashMap<String, Object>());
            }
            Map<String, Object> subscriptions = new LinkedHashMap<String, Object>();
            subscriptions.put("chat", user.chatPush);
            subscriptions.put("online", user.onlinePush);
            return json(200, subscriptions);
        }
        return null;
    }

    /** /profile/info: the stored fields, height and weight as numbers, the photos as a list. */
    private static Map<String, Object> profileInfo(User user) {
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("first-name", firstName(user));
        for (String key : new String[]{"birth-date", "register-date", "occupation", "interests", "character"})
            info.put(key, user.profile.get(key));
        for (String key : new String[]{"height", "weight"}) {
            String value = trimmed(user.profile.get(key));
            info.put(key, value.isEmpty() ? 0 : Integer.parseInt(value));
        }
        Map<String, Object> ladyLookingFor = new LinkedHashMap<String, Object>();
        ladyLookingFor.put("description", user.profile.get("lady-looking-for.description"));
        info.put("lady-looking-for", ladyLookingFor);
        String photos = trimmed(user.profile.get("photos"));
        info.put("photos", photos.isEmpty() ? new ArrayList<String>() : java.util.Arrays.asList(photos.split(",")));
        return info;
    }

    /** His first name: as he last saved it, else as he registered. */
    private static String firstName(User user) {
        return user.profile.containsKey("first-name") ? user.profile.get("first-name") : user.firstName;
    }

    /** /profile/account: e-mail, city and first name. */
    private static Map<String, Object> profileAccount(User user) {
        Map<String, Object> account = new LinkedHashMap<String, Object>();
        account.put("email", user.email);
        account.put("email-confirmed", true);
        account.put("city", user.profile.get("city"));
        account.put("first-name", firstName(user));
        return account;
    }

    /** The content of the multipart body's part named "file", or null. */
    private static byte[] multipartFile(byte[] body, String contentType) {
        if (body == null || contentType == null || !contentType.startsWith("multipart/form-data") || !contentType.contains("boundary="))
            return null;
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length()).split(";")[0].replace("\"", "").trim();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0 || !part.substring(0, headerEnd).contains("name=\"file\""))
                continue;
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n"))
                content = content.substring(0, content.length() - 2);
            return content.getBytes(StandardCharsets.ISO_8859_1);
        }
        return null;
    }

    private static void chatMessage(String chat, String from, String message) {
        if (!_chats.containsKey(chat))
            _chats.put(chat, new ArrayList<Map<String, Object>>());
        Map<String, Object> entry = new LinkedHashMap<String, Object>();
        entry.put("from", from);
        entry.put("message", message);
        entry.put("seq-id", ++_chatSeqId);
        _chats.get(chat).add(entry);
        _endedChats.remove(chat);
    }

    /** The client's side of a live chat: a message (stored), read, bye (ends the chat) and busy. */
    private static Answer chatWith(User user, long ladyId, String action, Map<String, String> parameters) {
        if (!_ladies.containsKey(ladyId))
            return errors(404, null, "No such lady");
        String chat = user.id + "/" + ladyId;
        if (action.equals("message")) {
            if (trimmed(parameters.get("message")).isEmpty())
                return errors(400, "message", "Empty message");
            chatMessage(chat, "client", parameters.get("message"));
            becomeContacts(user, ladyId);
            Map<String, Object> checkout = new LinkedHashMap<String, Object>();
            checkout.put("price", 0);
            checkout.put("credits-left", user.credits);
            return json(200, checkout);
        }
        if (action.equals("bye"))
            _endedChats.add(chat);
        return json(200, new HashMap<String, Object>());
    }

    /**
     * The ladies' messages in the client's chats that are not ended, after the sequence id given as
     * "chat", from the lady given as "with" if any.
     */
    private static List<Map<String, Object>> chatNotifications(User user, Map<String, String> parameters) {
        long after = parameters.containsKey("chat") ? Long.parseLong(parameters.get("chat")) : 0;
        List<Map<String, Object>> notifications = new ArrayList<Map<String, Object>>();
        for (Map.Entry<String, List<Map<String, Object>>> chat : _chats.entrySet()) {
            String[] ids = chat.getKey().split("/");
            if (!ids[0].equals(String.valueOf(user.id)) || _endedChats.contains(chat.getKey())
                    || (parameters.containsKey("with") && !parameters.get("with").equals(ids[1])))
                continue;
            for (Map<String, Object> message : chat.getValue()) {
                if (!message.get("from").equals("lady") || (Long) message.get("seq-id") <= after)
                    continue;
                Map<String, Object> notification = new LinkedHashMap<String, Object>();
                notification.put("type", "chat");
                notification.put("seq-id", message.get("seq-id"));
                notification.put("member-id", Long.parseLong(ids[1]));
                notification.put("message", message.get("message"));
                notification.put("member-name", _ladies.get(Long.parseLong(ids[1])).get("name"));
                notifications.add(notification);
            }
        }
        return notifications;
    }

    /** A photo the client attaches to a chat (multipart "file"): stored under a new base name, answered with it. */
    private static Answer uploadChatAttach(String chat) {
        byte[] photo = multipartFile(_body, _bodyType);
        if (photo == null || photo.length == 0)
            return errors(400, "file", "No photo");
        String name = "attach" + (++_nextId);
        if (!_chatPhotos.containsKey(chat))
            _chatPhotos.put(chat, new ArrayList<String>());
        _chatPhotos.get(chat).add(name);
        _chatPhotoFiles.put(name, photo);
        List<String> names = new ArrayList<String>();
        names.add(name);
        return json(200, names);
    }

    /**
     * The lady's profile as this client sees it: the paid photos he paid for are public, her first
     * photo is her "photo-uri", and his first chat with her is no longer free once they have chatted.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> ladyFor(Map<String, Object> lady, User user) {
        Map<String, Object> seen = new LinkedHashMap<String, Object>(lady);
        List<Map<String, Object>> photos = new ArrayList<Map<String, Object>>();
        if (lady.get("photos") != null) {
            for (Map<String, Object> photo : (List<Map<String, Object>>) lady.get("photos")) {
                Map<String, Object> shown = new LinkedHashMap<String, Object>(photo);
                if ("paid".equals(photo.get("type")) && _paidPhotos.contains(user.id + "/" + photo.get("id")))
                    shown.put("type", "public");
                photos.add(shown);
            }
        }
        seen.put("photos", photos);
        // Her main photo, as the ladies list and letters give it, unless the seed sets one.
        if (seen.get("photo-uri") == null && !photos.isEmpty())
            seen.put("photo-uri", photos.get(0).get("url"));
        if (_chats.containsKey(user.id + "/" + lady.get("id")))
            seen.put("first-chat-free", false);
        return seen;
    }

    /** Unlocks a lady's paid photo for the client (only his own account, only a paid photo). */
    @SuppressWarnings("unchecked")
    private static Answer payPhoto(User user, long clientId, Map<String, String> parameters) {
        Map<String, Object> lady = _ladies.get(Long.parseLong(trimmed(parameters.get("ownerId")).isEmpty() ? "0" : parameters.get("ownerId")));
        if (clientId != user.id)
            return errors(403, null, "Not your account");
        if (lady == null || lady.get("photos") == null)
            return errors(404, null, "No such photo");
        for (Map<String, Object> photo : (List<Map<String, Object>>) lady.get("photos")) {
            if (String.valueOf(photo.get("id")).equals(parameters.get("resourceId")) && "paid".equals(photo.get("type"))) {
                _paidPhotos.add(user.id + "/" + photo.get("id"));
                return json(200, new HashMap<String, Object>());
            }
        }
        return errors(404, null, "No such photo");
    }

    /**
     * Checks a Google Play receipt (signed by the Play store stand-in's key, for a sold package,
     * bought by this user, not credited before) and credits the package to the account.
     */
    private static Answer confirmPurchase(User user, long clientId, Map<String, String> parameters) {
        if (clientId != user.id)
            return errors(403, null, "Not your account");
        String data = trimmed(parameters.get("purchaseData"));
        if (!signature(data).equals(parameters.get("signature")))
            return errors(400, "signature", "Bad signature");
        Map<?, ?> purchase = GSON.fromJson(data, Map.class);
        Object payload = purchase.get("obfuscatedAccountId");
        Map<?, ?> buyer = payload != null ? GSON.fromJson(String.valueOf(payload), Map.class) : null;
        if (buyer == null || !String.valueOf(user.id).equals(buyer.get("userId")))
            return errors(403, null, "Bought by another user");
        String orderId = String.valueOf(purchase.get("orderId"));
        if (_creditedOrders.contains(orderId))
            return errors(409, null, "Already credited");
        for (Map<String, Object> creditsPackage : _packages) {
            if (creditsPackage.get("productId").equals(purchase.get("productId"))) {
                _creditedOrders.add(orderId);
                user.credits += (Integer) creditsPackage.get("credits");
                user.subscribed |= "subscription".equals(creditsPackage.get("type"));
                return json(200, new HashMap<String, Object>());
            }
        }
        return errors(404, null, "No such package");
    }

    /** HMAC-SHA256 of data with the Play store stand-in's signing key, Base64. */
    private static String signature(String data) {
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
            mac.init(new javax.crypto.spec.SecretKeySpec("play-billing-stand-in".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return java.util.Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Answer register(Map<String, String> parameters) {
        String email = trimmed(parameters.get("email"));
        String password = trimmed(parameters.get("password"));
        if (email.isEmpty() || !email.contains("@"))
            return errors(400, "email", "Enter a valid email");
        if (password.isEmpty())
            return errors(400, "password", "Enter a password");
        if (_users.containsKey(email))
            return errors(400, "email", "This email is already registered");
        User user = addUser(email, trimmed(parameters.get("first-name")), password);
        return loggedIn(user);
    }

    /**
     * With a password, the token is the email; without, a token given out at login or a linked
     * social token, or a social sign-in's token with its new email ("email"), which registers it.
     */
    private static Answer login(Map<String, String> parameters) {
        String token = trimmed(parameters.get("token"));
        String password = parameters.get("password");
        User user;
        if (password != null) {
            user = _users.get(token);
            if (user == null || !user.password.equals(password))
                return errors(403, null, "Wrong email or password");
        } else {
            String email = _loginTokens.containsKey(token) ? _loginTokens.get(token) : _socialTokens.get(token);
            String signedInAs = trimmed(parameters.get("email"));
            if (email == null && signedInAs.contains("@") && !_users.containsKey(signedInAs)) {
                // A social sign-in with an email that has no account: the account is made, linked to the token.
                addUser(signedInAs, signedInAs.substring(0, signedInAs.indexOf('@')), UUID.randomUUID().toString());
                _socialTokens.put(token, signedInAs);
                email = signedInAs;
            }
            user = email != null ? _users.get(email) : null;
            if (user == null)
                return errors(403, null, "Not registered");
        }
        return loggedIn(user);
    }

    /** A notification's login URL: a known key (used once) opens a session, any other ends it. */
    private static Answer redirectLogin(Map<String, String> parameters, String session) {
        String email = _loginKeys.remove(trimmed(parameters.get("auth-key")));
        User user = email != null ? _users.get(email) : null;
        if (user == null) {
            if (session != null)
                _sessions.remove(session);
            return errors(403, null, "Login forbidden");
        }
        Answer answer = json(200, new HashMap<String, Object>());
        answer.cookie = openSession(user);
        return answer;
    }

    private static Answer loggedIn(User user) {
        Map<String, Object> response = authResponse(user);
        String token = UUID.randomUUID().toString();
        _loginTokens.put(token, user.email);
        response.put("token", token);
        Answer answer = json(200, response);
        answer.cookie = openSession(user);
        return answer;
    }

    private static String openSession(User user) {
        String session = UUID.randomUUID().toString();
        _sessions.put(session, user.email);
        return session;
    }

    private static Map<String, Object> authResponse(User user) {
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("id", user.id);
        json.put("first-name", firstName(user));
        // His main photo: the first of his profile's photos, else of his uploads.
        String photos = trimmed(user.profile.get("photos"));
        String photo = !photos.isEmpty() ? photos.split(",")[0] : user.photos.isEmpty() ? null : user.photos.keySet().iterator().next();
        json.put("photo", photo != null ? BASE_URL + "/clients/" + user.id + "/photos/" + photo : "");
        json.put("vip", user.subscribed);
        Map<String, Object> response = new LinkedHashMap<String, Object>();
        response.put("user", json);
        return response;
    }

    private static Map<String, Object> configuration() {
        Map<String, Object> configuration = new LinkedHashMap<String, Object>();
        configuration.put("content-revision", 1);
        configuration.put("video-server-url", BASE_URL + "/video/{GirlId}/{AuthToken}.m3u8");
        configuration.put("direct-call", _directCall);
        configuration.put("photo-sharing", true);
        configuration.put("chat-discount", _chatDiscount);
        configuration.put("chat-photo-price", 5);
        configuration.put("image-transformation", false);
        configuration.put("customer-support-email", "support@127.0.0.1");
        configuration.put("default-auto-buy-amount", 20);
        return configuration;
    }

    private static Map<String, Object> smileys() {
        List<Map<String, Object>> smileys = new ArrayList<Map<String, Object>>();
        String[][] codes = {{":)", "smile.png"}, {":(", "sad.png"}};
        for (String[] code : codes) {
            Map<String, Object> smiley = new LinkedHashMap<String, Object>();
            smiley.put("code", code[0]);
            smiley.put("image", code[1]);
            smileys.add(smiley);
        }
        Map<String, Object> list = new LinkedHashMap<String, Object>();
        list.put("revision", 1);
        list.put("smiles", smileys);
        list.put("extended-smiles", new ArrayList<Object>());
        return list;
    }

    /** An 8x8 PNG drawn with the JDK in one colour that the name gives, so that each image differs. */
    private static byte[] plainImage(String name) {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics graphics = image.getGraphics();
        graphics.setColor(new java.awt.Color(name.hashCode() & 0xFFFFFF));
        graphics.fillRect(0, 0, 8, 8);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return png.toByteArray();
    }

    private static String mailTemplates() {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<emails>\n"
                + "  <email type=\"system:lady-birthday\"><subject>Birthday</subject><body>Today is her birthday.</body></email>\n"
                + "  <email type=\"system:welcome\"><subject>Welcome</subject><body>Welcome to AnastasiaDate.</body></email>\n"
                + "</emails>\n";
    }

    /** A policy page: its name, e.g. "privacy-policy", becomes its title. */
    private static Answer page(String name) {
        if (name.isEmpty() || !name.matches("[a-z-]+"))
            return new Answer(404, "text/html; charset=utf-8", "<html><body>Not found</body></html>");
        String title = Character.toUpperCase(name.charAt(0)) + name.substring(1).replace('-', ' ');
        return new Answer(200, "text/html; charset=utf-8",
                "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + title + " of AnastasiaDate.</p></body></html>");
    }

    /** The mailbox under /facade/mail: folders with sort and paging, a letter, delete, move to trash, compose. */
    private static Answer mail(String method, String path, Map<String, String> parameters, User user) {
        if (path.matches("/(inbox|outbox|trash)/")) {
            List<Map<String, Object>> folder = letters(user.email, path.substring(1, path.length() - 1));
            final int order = "date-asc".equals(parameters.get("sort")) ? 1 : -1;
            folder.sort((a, b) -> order * Long.compare((Long) a.get("date"), (Long) b.get("date")));
            int omit = Integer.parseInt(parameters.get("omit"));
            int select = Integer.parseInt(parameters.get("select"));
            List<Map<String, Object>> page = new ArrayList<Map<String, Object>>();
            for (int i = omit; i < folder.size() && i < omit + select; i++)
                page.add(letterJson(folder.get(i)));
            return json(200, page);
        }
        if (path.isEmpty() && method.equals("POST")) {
            if (user.credits < _letterPrice)
                return errors(402, null, "Not enough credits");
            user.credits -= _letterPrice;
            long ladyId = Long.parseLong(parameters.get("to"));
            becomeContacts(user, ladyId);
            long id = addLetter(user.email, ladyId, "outbox", "", parameters.get("body"), System.currentTimeMillis());
            if (parameters.containsKey("reply"))
                letter(user, id).put("reply", Long.parseLong(parameters.get("reply")));
            return json(200, new HashMap<String, Object>());
        }
        Map<String, Object> letter = path.matches("/\\d+(/.*)?") ? letter(user, Long.parseLong(path.split("/")[1])) : null;
        if (letter == null)
            return errors(404, null, "No such letter");
        if (path.matches("/\\d+/attachment/\\d+") && method.equals("GET"))
            return attachment(letter, Long.parseLong(path.split("/")[3]), user);
        if (path.endsWith("/move-to-trash") && method.equals("POST")) {
            letter.put("tag", "trash");
            return json(200, new HashMap<String, Object>());
        }
        if (method.equals("DELETE")) {
            _letters.remove(letter);
            return json(200, new HashMap<String, Object>());
        }
        if (!Boolean.TRUE.equals(letter.get("read")) && letter.get("tag").equals("inbox")) {
            if (user.credits < _readPrice)
                return errors(402, null, "Not enough credits");
            user.credits -= _readPrice;
        }
        letter.put("read", true);
        return json(200, letterJson(letter));
    }

    /** An attachment with its URL; a paid one is bought once (402 when short of credits). */
    @SuppressWarnings("unchecked")
    private static Answer attachment(Map<String, Object> letter, long id, User user) {
        for (Map<String, Object> attachment : (List<Map<String, Object>>) letter.getOrDefault("attachments", new ArrayList<Object>()))
            if (attachment.get("id").equals(id)) {
                if (!Boolean.TRUE.equals(attachment.get("free")) && !attachment.containsKey("url")) {
                    if (user.credits < _readPrice)
                        return errors(402, null, "Not enough credits");
                    user.credits -= _readPrice;
                }
                attachment.put("url", "/mail/" + letter.get("id") + "/attachment/" + id + ".jpg");
                return json(200, attachment);
            }
        return errors(404, null, "No such attachment");
    }

    /** Whether this attachment image URL was given to the client (a paid one only once bought). */
    @SuppressWarnings("unchecked")
    private static boolean givenAttachment(User user, String url) {
        for (Map<String, Object> letter : _letters)
            if (letter.get("owner").equals(user.email))
                for (Map<String, Object> attachment : (List<Map<String, Object>>) letter.getOrDefault("attachments", new ArrayList<Object>()))
                    if (url.equals(attachment.get("url")))
                        return true;
        return false;
    }

    private static Map<String, Object> letter(User user, long id) {
        for (Map<String, Object> letter : _letters)
            if (letter.get("owner").equals(user.email) && letter.get("id").equals(id))
                return letter;
        return null;
    }

    /** A letter as the app reads it, with the lady's card and photo from her profile. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> letterJson(Map<String, Object> letter) {
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        for (String key : new String[] {"id", "tag", "subject", "body", "date", "read"})
            json.put(key, letter.get(key));
        json.put("type", "letter");
        json.put("attachments", letter.getOrDefault("attachments", new ArrayList<Object>()));
        Map<String, Object> profile = _ladies.get(letter.get("lady-id"));
        Map<String, Object> lady = new LinkedHashMap<String, Object>();
        lady.put("id", letter.get("lady-id"));
        if (profile != null) {
            lady.put("name", profile.get("name"));
            lady.put("age", profile.get("age"));
            lady.put("location", profile.get("location"));
            List<Map<String, Object>> photos = (List<Map<String, Object>>) profile.get("photos");
            if (photos != null && !photos.isEmpty()) {
                // Her main photo, as her profile gives it.
                lady.put("photo-base-name", photos.get(0).get("base-name"));
                lady.put("thumb-name", photos.get(0).get("base-name"));
                lady.put("photo-uri", photos.get(0).get("url"));
                lady.put("thumbnail-uri", photos.get(0).get("url"));
            }
        }
        json.put("lady", lady);
        json.put("from", Collections.singletonMap("id", letter.get("from-id")));
        return json;
    }

    private static Answer json(int status, Object body) {
        return new Answer(status, "application/json; charset=utf-8", GSON.toJson(body));
    }

    private static Answer errors(int status, String field, String message) {
        Map<String, Object> error = new LinkedHashMap<String, Object>();
        error.put("field", field);
        error.put("message", message);
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("errors", Collections.singletonList(error));
        return json(status, body);
    }

    private static String session(HttpExchange exchange) {
        List<String> cookies = exchange.getRequestHeaders().get("Cookie");
        if (cookies == null)
            return null;
        for (String header : cookies) {
            for (String cookie : header.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals(SESSION_COOKIE))
                    return pair[1];
            }
        }
        return null;
    }

    private static Map<String, String> parameters(String encoded) {
        Map<String, String> parameters = new LinkedHashMap<String, String>();
        if (encoded == null || encoded.isEmpty())
            return parameters;
        for (String pair : encoded.split("&")) {
            String[] nameValue = pair.split("=", 2);
            parameters.put(decode(nameValue[0]), nameValue.length > 1 ? decode(nameValue[1]) : "");
        }
        return parameters;
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    private static String trimmed(String text) {
        return text == null ? "" : text.trim();
    }

    private static byte[] readAll(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = input.read(buffer)) != -1)
            output.write(buffer, 0, count);
        return output.toByteArray();
    }
}
