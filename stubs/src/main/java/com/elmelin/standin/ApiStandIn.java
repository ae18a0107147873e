// Stands in for the dating site's API servers (server, web API, public facade, policy pages): a small HTTP server on
// 127.0.0.1:8089 that keeps its state in memory, for the tests and the start command. Later issues add their endpoints.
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
    private static final String SESSION_COOKIE = "session";
    private static final Gson GSON = new Gson();

    /** A client account. */
    public static final class User {
        public final long id;
        public final String email;
        public final String firstName;
        public final String password;
        final List<Long> unreadMailsFrom = new ArrayList<Long>();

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

    public static synchronized void stop() {
        if (_server != null) {
            _server.stop(0);
            _server = null;
        }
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

    public static synchronized void setPublishedVersionCode(int versionCode) {
        _publishedVersionCode = versionCode;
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
            synchronized (ApiStandIn.class) {
                _requests.add(new Received(exchange.getRequestMethod(), path, parameters));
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
            return smileyImage();
        if (path.startsWith("/webapi/apps/google-play/") && path.endsWith("/versions/latest"))
            return json(200, _publishedVersionCode);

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
        if (path.equals("/profile/info")) {
            Map<String, Object> info = new LinkedHashMap<String, Object>();
            info.put("first-name", user.firstName);
            return json(200, info);
        }
        if (path.equals("/profile/account")) {
            Map<String, Object> account = new LinkedHashMap<String, Object>();
            account.put("email", user.email);
            account.put("email-confirmed", true);
            return json(200, account);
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
            return json(200, notifications);
        }
        return errors(404, null, "No such endpoint: " + method + " " + path);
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

    /** With a password, the token is the email; without, a token given out at login or a linked social token. */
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
        json.put("first-name", user.firstName);
        json.put("photo", "");
        json.put("vip", false);
        Map<String, Object> response = new LinkedHashMap<String, Object>();
        response.put("user", json);
        return response;
    }

    private static Map<String, Object> configuration() {
        Map<String, Object> configuration = new LinkedHashMap<String, Object>();
        configuration.put("content-revision", 1);
        configuration.put("video-server-url", BASE_URL + "/video/{GirlId}/{AuthToken}.m3u8");
        configuration.put("direct-call", false);
        configuration.put("photo-sharing", true);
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

    /** A 1x1 yellow PNG drawn with the JDK. */
    private static Answer smileyImage() {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(1, 1, java.awt.image.BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 0xFFD700);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Answer(200, "image/png", png.toByteArray());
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
