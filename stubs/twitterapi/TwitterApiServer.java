/*
 * Stand-in for Twitter's REST API v1.1 server, for local runs and tests.
 *
 * A JDK-only HTTP server (com.sun.net.httpserver) on loopback, answering what twitter4j calls under
 * /1.1/: account/verify_credentials, users/show, users/lookup, followers/ids, friendships/create and
 * application/rate_limit_status, with x-rate-limit-* headers counted per token and endpoint in
 * 15-minute windows. Everything is computed from the users and follows it is given. Point twitter4j
 * at it with the system property twitter4j.restBaseURL = getBaseUrl().
 *
 * The signed-in user is the one whose id starts the OAuth token ("1000-abc" is user 1000); the
 * signature is not checked.
 *
 * Data: two tab-separated texts, each with a header line naming its columns (blank lines and lines
 * starting with # are skipped; a cell may write \t, \n and \\ for tab, newline and backslash).
 *   users:   id, screen_name, name, description, lang, statuses_count, created_at, verified,
 *            profile_image_url (only id and screen_name are required). created_at is
 *            yyyy-MM-dd'T'HH:mm:ss'Z' or yyyy-MM-dd (UTC), or -<N>d: N days before the data was
 *            loaded. Without a profile_image_url: /images/<id>_normal.png on this server (answering 404;
 *            the _normal suffix lets twitter4j's getBiggerProfileImageURL() etc. work as on Twitter).
 *   follows: follower_id, followed_id, oldest follow first. followers/ids lists newest first.
 *            An id missing from the users data is an account the data doesn't describe (like a
 *            suspended one): it is counted and listed by id, but users/show and users/lookup skip it.
 *
 * Run alone: java twitterapi.TwitterApiServer <usersFile> <followsFile> [port]
 */
package twitterapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class TwitterApiServer {

    private static final long WINDOW_MILLIS = 15 * 60 * 1000L;
    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

    /**
     * Method(s), path under /1.1/ without ".json", rate limit resource, limit per window; grouped by
     * the resource family (its first part) as application/rate_limit_status lists them.
     */
    private static final String[][] ENDPOINTS = {
        {"GET", "users/show", "/users/show/:id", "900"},
        {"GET POST", "users/lookup", "/users/lookup", "900"},
        {"GET", "followers/ids", "/followers/ids", "15"},
        {"GET", "account/verify_credentials", "/account/verify_credentials", "75"},
        {"POST", "friendships/create", "/friendships/create", "400"},
        {"GET", "application/rate_limit_status", "/application/rate_limit_status", "180"},
    };

    private static final class User {
        long id;
        String screenName, name, description, lang, profileImageUrl;
        int statusesCount;
        Date createdAt;
        boolean verified;
    }

    private static final class Reply {
        final int status;
        final String body;
        Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    private final long loadedAt = System.currentTimeMillis();
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<Long, LinkedHashSet<Long>> followers = new HashMap<>();
    private final Map<Long, Set<Long>> friends = new HashMap<>();
    /** token + " " + resource -> {window start millis, requests used}. */
    private final Map<String, long[]> windows = new HashMap<>();
    private HttpServer server;

    /** An empty server; add data with addUser and addFollow. */
    public TwitterApiServer() {
    }

    /** A server holding the users and follows texts (formats at the top of this file). */
    public TwitterApiServer(String usersText, String followsText) {
        for (Map<String, String> row : rows(usersText)) {
            addUser(Long.parseLong(required(row, "id")), required(row, "screen_name"), row.get("name"),
                    row.get("description"), row.get("lang"), (int) parseLong(row.get("statuses_count"), 0),
                    parseDate(row.get("created_at")), Boolean.parseBoolean(row.get("verified")),
                    row.get("profile_image_url"));
        }
        for (Map<String, String> row : rows(followsText)) {
            addFollow(Long.parseLong(required(row, "follower_id")), Long.parseLong(required(row, "followed_id")));
        }
    }

    /** A server holding the data of a users file and a follows file (UTF-8). */
    public static TwitterApiServer load(File usersFile, File followsFile) throws IOException {
        return new TwitterApiServer(new String(Files.readAllBytes(usersFile.toPath()), StandardCharsets.UTF_8),
                new String(Files.readAllBytes(followsFile.toPath()), StandardCharsets.UTF_8));
    }

    public void addUser(long id, String screenName, String name, String lang, int statusesCount,
            Date createdAt, boolean verified) {
        addUser(id, screenName, name, "", lang, statusesCount, createdAt, verified, null);
    }

    /** Adds a user, or replaces the one with that id. lang, createdAt (now) and profileImageUrl may be null. */
    public synchronized void addUser(long id, String screenName, String name, String description, String lang,
            int statusesCount, Date createdAt, boolean verified, String profileImageUrl) {
        User user = new User();
        user.id = id;
        user.screenName = screenName;
        user.name = orEmpty(name);
        user.description = orEmpty(description);
        user.lang = lang == null || lang.isEmpty() ? null : lang;
        user.statusesCount = statusesCount;
        user.createdAt = createdAt == null ? new Date() : createdAt;
        user.verified = verified;
        user.profileImageUrl = profileImageUrl == null || profileImageUrl.isEmpty() ? null : profileImageUrl;
        users.put(id, user);
    }

    /** Records that followerId follows followedId (again: no change). */
    public synchronized void addFollow(long followerId, long followedId) {
        followers.computeIfAbsent(followedId, id -> new LinkedHashSet<>()).add(followerId);
        friends.computeIfAbsent(followerId, id -> new HashSet<>()).add(followedId);
    }

    public synchronized boolean isFollowing(long followerId, long followedId) {
        Set<Long> set = friends.get(followerId);
        return set != null && set.contains(followedId);
    }

    /** Starts on a free port. */
    public void start() throws IOException {
        start(0);
    }

    /** Starts on the given port (0: a free one). */
    public synchronized void start(int port) throws IOException {
        if (server != null) {
            throw new IllegalStateException("already started");
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        HttpServer running;
        synchronized (this) {
            running = server;
            server = null;
        }
        if (running != null) {
            running.stop(0);
        }
    }

    public synchronized int getPort() {
        if (server == null) {
            throw new IllegalStateException("not started");
        }
        return server.getAddress().getPort();
    }

    /** The value for the system property twitter4j.restBaseURL, e.g. http://127.0.0.1:PORT/1.1/ */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/1.1/";
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: TwitterApiServer <usersFile> <followsFile> [port]");
            System.exit(2);
        }
        TwitterApiServer apiServer = load(new File(args[0]), new File(args[1]));
        apiServer.start(args.length > 2 ? Integer.parseInt(args[2]) : 0);
        System.out.println(apiServer.getBaseUrl());
    }

    // ---- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Reply reply;
            try {
                reply = answer(exchange);
            } catch (RuntimeException e) {
                reply = new Reply(500, error(131, "Internal error."));
            }
            byte[] body = reply.body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
            exchange.sendResponseHeaders(reply.status, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        } finally {
            exchange.close();
        }
    }

    private Reply answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        String[] endpoint = null;
        if (path.startsWith("/1.1/") && path.endsWith(".json")) {
            String name = path.substring(5, path.length() - 5);
            for (String[] candidate : ENDPOINTS) {
                if (candidate[1].equals(name) && Arrays.asList(candidate[0].split(" ")).contains(method)) {
                    endpoint = candidate;
                }
            }
        }
        if (endpoint == null) {
            return new Reply(404, error(34, "Sorry, that page does not exist."));
        }
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
        String token = oauthToken(exchange.getRequestHeaders().getFirst("Authorization"));

        synchronized (this) {
            User me = token == null ? null : users.get(tokenUserId(token));
            if (me == null) {
                return new Reply(401, error(89, "Invalid or expired token."));
            }
            int limit = Integer.parseInt(endpoint[3]);
            long[] window = window(token, endpoint[2]);
            boolean over = window[1] >= limit;
            if (!over) {
                window[1]++;
            }
            exchange.getResponseHeaders().set("x-rate-limit-limit", String.valueOf(limit));
            exchange.getResponseHeaders().set("x-rate-limit-remaining", String.valueOf(limit - window[1]));
            exchange.getResponseHeaders().set("x-rate-limit-reset", String.valueOf(resetSeconds(window)));
            if (over) {
                return new Reply(429, error(88, "Rate limit exceeded"));
            }
            switch (endpoint[1]) {
                case "account/verify_credentials":
                    return new Reply(200, userJson(me, me));
                case "users/show":
                    return showUser(me, params);
                case "users/lookup":
                    return lookupUsers(me, params);
                case "followers/ids":
                    return followerIds(me, params);
                case "friendships/create":
                    return createFriendship(me, params);
                default:
                    return new Reply(200, rateLimitStatus(token, params.get("resources")));
            }
        }
    }

    // ---- endpoints (called holding the lock)

    private Reply showUser(User me, Map<String, String> params) {
        User user = find(params);
        return user == null ? new Reply(404, error(50, "User not found.")) : new Reply(200, userJson(user, me));
    }

    private Reply lookupUsers(User me, Map<String, String> params) {
        Set<User> found = new LinkedHashSet<>();
        // No cap on how many ids and names are asked for here, while Twitter's users/lookup
        // answers at most 100 users per request.
        for (String id : split(params.get("user_id"))) {
            found.add(users.get(parseId(id)));
        }
        for (String name : split(params.get("screen_name"))) {
            found.add(byScreenName(name));
        }
        found.remove(null);
        if (found.isEmpty()) {
            return new Reply(404, error(17, "No user matches for specified terms."));
        }
        StringBuilder json = new StringBuilder("[");
        for (User user : found) {
            json.append(json.length() > 1 ? "," : "").append(userJson(user, me));
        }
        return new Reply(200, json.append(']').toString());
    }

    private Reply followerIds(User me, Map<String, String> params) {
        boolean named = params.containsKey("user_id") || params.containsKey("screen_name");
        User user = named ? find(params) : me;
        if (user == null) {
            return new Reply(404, error(50, "User not found."));
        }
        List<Long> ids = new ArrayList<>();
        if (followers.containsKey(user.id)) {
            ids.addAll(followers.get(user.id));
        }
        Collections.reverse(ids);
        long cursor = parseLong(params.get("cursor"), -1);
        int count = (int) Math.max(1, Math.min(5000, parseLong(params.get("count"), 5000)));
        // A positive cursor is the index of the page's first id; -N (N > 1) is the page ending before N.
        long first = cursor >= 0 ? cursor : cursor == -1 ? 0 : Math.max(0, -cursor - count);
        int start = (int) Math.min(first, ids.size());
        int end = Math.min(ids.size(), start + count);
        // Cursors here are list indexes, not Twitter's opaque values: with 12 ids and count 5,
        // cursor -1 gives ids 0 to 4 with next 5 and previous 0; cursor 5 gives ids 5 to 9 with
        // next 10 and previous -5; cursor -5 goes back to index 0; cursor 10 gives the last two
        // ids with next 0.
        long next = end < ids.size() ? end : 0;
        long previous = start > 0 ? -start : 0;
        // Parameters other than user_id, screen_name, cursor and count are ignored, so
        // stringify_ids has no effect and ids are always sent as numbers, unlike Twitter, which
        // then sends them as strings.
        StringBuilder json = new StringBuilder("{\"ids\":[");
        for (int i = start; i < end; i++) {
            json.append(i > start ? "," : "").append(ids.get(i));
        }
        json.append("],\"next_cursor\":").append(next).append(",\"next_cursor_str\":\"").append(next)
                .append("\",\"previous_cursor\":").append(previous).append(",\"previous_cursor_str\":\"")
                .append(previous).append("\"}");
        return new Reply(200, json.toString());
    }

    private Reply createFriendship(User me, Map<String, String> params) {
        User user = find(params);
        if (user == null) {
            return new Reply(404, error(108, "Cannot find specified user."));
        }
        if (user.id == me.id) {
            return new Reply(403, error(158, "You can't follow yourself."));
        }
        addFollow(me.id, user.id);
        return new Reply(200, userJson(user, me));
    }

    private String rateLimitStatus(String token, String resources) {
        List<String> wanted = split(resources);
        StringBuilder json = new StringBuilder("{\"rate_limit_context\":{\"access_token\":").append(q(token))
                .append("},\"resources\":{");
        String family = null;
        // Only the six endpoints served here are listed, each under its family; Twitter's answer
        // covers all of its resources.
        for (String[] endpoint : ENDPOINTS) {
            String next = endpoint[2].split("/")[1];
            if (!wanted.isEmpty() && !wanted.contains(next)) {
                continue;
            }
            json.append(next.equals(family) ? "," : (family == null ? "" : "},") + q(next) + ":{");
            family = next;
            int limit = Integer.parseInt(endpoint[3]);
            long[] window = window(token, endpoint[2]);
            json.append(q(endpoint[2])).append(":{\"limit\":").append(limit).append(",\"remaining\":")
                    .append(Math.max(0, limit - window[1])).append(",\"reset\":").append(resetSeconds(window))
                    .append('}');
        }
        return json.append(family == null ? "" : "}").append("}}").toString();
    }

    // ---- data helpers (called holding the lock)

    private User find(Map<String, String> params) {
        String id = params.get("user_id");
        if (id != null) {
            return users.get(parseId(id));
        }
        String name = params.get("screen_name");
        return name == null ? null : byScreenName(name);
    }

    private User byScreenName(String screenName) {
        for (User user : users.values()) {
            if (user.screenName.equalsIgnoreCase(screenName)) {
                return user;
            }
        }
        return null;
    }

    private long[] window(String token, String resource) {
        String key = token + " " + resource;
        long now = System.currentTimeMillis();
        long[] window = windows.get(key);
        if (window == null || now >= window[0] + WINDOW_MILLIS) {
            window = new long[] {now, 0};
            windows.put(key, window);
        }
        return window;
    }

    private static long resetSeconds(long[] window) {
        return (window[0] + WINDOW_MILLIS + 999) / 1000;
    }

    private String userJson(User user, User me) {
        // Both image fields get this same address, while Twitter gives an http address in one and
        // an https address in the other.
        String image = user.profileImageUrl != null ? user.profileImageUrl
                : "http://127.0.0.1:" + getPort() + "/images/" + user.id + "_normal.png";
        Set<Long> followerIds = followers.get(user.id);
        Set<Long> friendIds = friends.get(user.id);
        SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Fields with no column in the data are fixed here: empty location, no url, zero listed
        // and favourites counts, never protected, default colours and no embedded latest status.
        // Entities are always included whatever include_entities asks. Twitter sends each
        // account's own values for these.
        return "{\"id\":" + user.id + ",\"id_str\":\"" + user.id + "\",\"name\":" + q(user.name)
                + ",\"screen_name\":" + q(user.screenName) + ",\"location\":\"\",\"description\":"
                + q(user.description) + ",\"url\":null,\"entities\":{\"description\":{\"urls\":[]}}"
                + ",\"protected\":false,\"followers_count\":" + (followerIds == null ? 0 : followerIds.size())
                + ",\"friends_count\":" + (friendIds == null ? 0 : friendIds.size())
                + ",\"listed_count\":0,\"created_at\":"
                + q(format.format(user.createdAt))
                + ",\"favourites_count\":0,\"utc_offset\":null,\"time_zone\":null,\"geo_enabled\":false"
                + ",\"verified\":" + user.verified + ",\"statuses_count\":" + user.statusesCount
                + ",\"lang\":" + q(user.lang) + ",\"contributors_enabled\":false,\"is_translator\":false"
                + ",\"profile_background_color\":\"C0DEED\",\"profile_background_image_url\":null"
                + ",\"profile_background_image_url_https\":null,\"profile_background_tile\":false"
                + ",\"profile_image_url\":" + q(image) + ",\"profile_image_url_https\":" + q(image)
                + ",\"profile_link_color\":\"1DA1F2\",\"profile_sidebar_border_color\":\"C0DEED\""
                + ",\"profile_sidebar_fill_color\":\"DDEEF6\",\"profile_text_color\":\"333333\""
                + ",\"profile_use_background_image\":true,\"default_profile\":true"
                + ",\"default_profile_image\":" + (user.profileImageUrl == null)
                + ",\"following\":" + isFollowing(me.id, user.id)
                + ",\"follow_request_sent\":false,\"notifications\":false}";
    }

    // ---- parsing and JSON text

    private static String error(int code, String message) {
        return "{\"errors\":[{\"code\":" + code + ",\"message\":" + q(message) + "}]}";
    }

    /** A JSON string literal (null: the literal null); non-ASCII stays as it is (sent as UTF-8). */
    private static String q(String text) {
        if (text == null) {
            return "null";
        }
        StringBuilder json = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                json.append('\\').append(c);
            } else if (c == '\n') {
                json.append("\\n");
            } else if (c == '\r') {
                json.append("\\r");
            } else if (c == '\t') {
                json.append("\\t");
            } else if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                json.append(String.format("\\u%04x", (int) c));
            } else {
                json.append(c);
            }
        }
        return json.append('"').toString();
    }

    private static String oauthToken(String authorization) {
        String key = "oauth_token=\"";
        int start = authorization == null ? -1 : authorization.indexOf(key);
        int end = start < 0 ? -1 : authorization.indexOf('"', start + key.length());
        return end < 0 ? null : decode(authorization.substring(start + key.length(), end));
    }

    private static Long tokenUserId(String token) {
        int dash = token.indexOf('-');
        return parseId(dash < 0 ? "" : token.substring(0, dash));
    }

    private static Long parseId(String text) {
        try {
            return Long.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static long parseLong(String text, long fallback) {
        Long value = text == null ? null : parseId(text);
        return value == null ? fallback : value;
    }

    private static List<String> split(String commaList) {
        List<String> parts = new ArrayList<>();
        if (commaList != null) {
            for (String part : commaList.split(",")) {
                if (!part.trim().isEmpty()) {
                    parts.add(part.trim());
                }
            }
        }
        return parts;
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                params.put(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
            }
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    /** The rows of a tab-separated text with a header line, each row as column name -> cell. */
    private static List<Map<String, String>> rows(String text) {
        List<Map<String, String>> rows = new ArrayList<>();
        String[] header = null;
        for (String line : text.split("\r?\n")) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] cells = line.split("\t", -1);
            if (header == null) {
                header = cells;
                continue;
            }
            Map<String, String> row = new HashMap<>();
            for (int i = 0; i < header.length && i < cells.length; i++) {
                row.put(header[i].trim(), unescape(cells[i].trim()));
            }
            rows.add(row);
        }
        return rows;
    }

    private static String unescape(String cell) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < cell.length(); i++) {
            char c = cell.charAt(i);
            if (c == '\\' && i + 1 < cell.length()) {
                char next = cell.charAt(++i);
                text.append(next == 't' ? '\t' : next == 'n' ? '\n' : next);
            } else {
                text.append(c);
            }
        }
        return text.toString();
    }

    private Date parseDate(String text) {
        if (text == null || text.isEmpty()) {
            return new Date(loadedAt);
        }
        if (text.startsWith("-") && text.endsWith("d")) {
            return new Date(loadedAt - Long.parseLong(text.substring(1, text.length() - 1)) * DAY_MILLIS);
        }
        SimpleDateFormat format = new SimpleDateFormat(
                text.length() == 10 ? "yyyy-MM-dd" : "yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("bad created_at: " + text, e);
        }
    }

    private static String required(Map<String, String> row, String column) {
        String value = row.get(column);
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("no " + column + " in " + row);
        }
        return value;
    }

    private static String orEmpty(String text) {
        return text == null ? "" : text;
    }
}
