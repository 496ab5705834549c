// Stand-in for the app's web backend (every util.Webservices URL, the SMS gateway, uploaded files and pictures, the reverse geocode Flash_Me asks): JDK HttpServer, data in memory, JSON replies sent as Base64 of their UTF-8 text (the geocode reply plain).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The backend the app calls. Start: Backend.start(port), or main with the port as argument or
 * -Dcalbenor.port (default 8080); it listens on -Dcalbenor.host (default 127.0.0.1) and creates
 * XMPP accounts on Prosody at that host, port 5222. Every request is served under one lock from
 * the maps below, so each reply comes from what earlier requests stored.
 */
public class Backend {

    interface Route {
        Object run(JSONObject p) throws Exception;
    }

    static class Group {
        String id, name = "", img = "", msgId, created;
        final List<String> members = new ArrayList<>(), admins = new ArrayList<>();
    }

    static class Shake {
        String id, data;
        Shake partner;
    }

    static final String[] CONTACT = {"username", "status", "image_url", "lastseen", "profilepic", "statuseen", "read_receipt", "country_code"};
    static final String[] ALIAS = {"userid", "username", "profile_pic", "hashtag", "sex", "status", "age", "city", "latitude", "longitude", "location_setting", "discovery_setting", "datetime"};
    static final String[] FLASH = {"userid", "title", "url", "description", "category", "username", "profile_pic", "type", "lat", "lng", "buddyid", "duration", "currency", "city", "status", "phone_no", "timestamp", "image", "image2", "image3", "image4"};
    static final String[] PRIVACY = {"lastseen", "profilepic", "statuseen", "read_receipt", "alias_lastseen", "alias_profilepic", "alias_statuseen", "alias_read_receipt"};

    /** Each text the SMS gateway was asked to send, as "to: message". */
    public final List<String> sms = new ArrayList<>();
    /** Each push the backend would send through GCM: {to, param3, message}. */
    public final List<JSONObject> pushes = new ArrayList<>();

    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, JSONObject> aliases = new LinkedHashMap<>();
    private final Map<String, JSONObject> flashes = new LinkedHashMap<>();
    private final Map<String, JSONObject> subscriptions = new LinkedHashMap<>();
    private final Map<String, List<JSONObject>> locations = new HashMap<>();
    private final Map<String, Group> groups = new LinkedHashMap<>(), aliasGroups = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<JSONObject> ads = new ArrayList<>();
    private final List<Shake> shakes = new ArrayList<>();
    private final Map<String, Route> routes = new HashMap<>();
    private final HttpServer server;
    private final ExecutorService pool;
    private final SecureRandom random = new SecureRandom();
    private String base;
    private long seq;

    public static Backend start(int port) throws IOException {
        return new Backend(port);
    }

    public static void main(String[] args) throws IOException {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("calbenor.port", 8080));
        System.out.println("[backend] listening on " + host() + ":" + b.port());
    }

    private Backend(int port) throws IOException {
        routes.put("register.json", this::register);
        routes.put("contacts.json", this::contacts);
        routes.put("profile.json", this::profile);
        routes.put("privacy.json", this::privacy);
        routes.put("privacylocation.json", this::privacyLocation);
        routes.put("lastseen.json", this::lastSeen);
        routes.put("deleteaccount.json", this::deleteAccount);
        routes.put("upload.json", this::upload);
        routes.put("group_create.json", this::createGroup);
        routes.put("groups.json", p -> groupList(p, false));
        routes.put("aliasgroups.json", p -> groupList(p, true));
        for (String op : new String[]{"add", "remove", "admin", "dismiss", "subject"}) {
            routes.put("group_" + op + ".json", p -> groupOp(p, false, op));
            routes.put("aliasgroup_" + op + ".json", p -> groupOp(p, true, op));
        }
        routes.put("savelocation.json", this::saveLocation);
        routes.put("snapshots.json", this::snapshots);
        routes.put("track.json", this::track);
        routes.put("alert.json", this::alert);
        routes.put("updatealias.json", this::updateAlias);
        routes.put("aroundme.json", this::aroundMe);
        routes.put("shakeme.json", this::shakeMe);
        routes.put("saveflash.json", this::saveFlash);
        routes.put("off_flash.json", this::offFlash);
        routes.put("nearbyFlashes.json", this::nearbyFlashes);
        routes.put("flashdetails.json", this::flashDetails);
        routes.put("flasher_profile.json", this::flasherProfile);
        routes.put("subscribe_flash.json", this::subscribe);
        routes.put("getsubscription.json", this::getSubscription);
        routes.put("deletesubscription.json", this::deleteSubscription);
        routes.put("ads.json", this::ads);

        server = HttpServer.create(new InetSocketAddress(host(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    static String host() {
        return System.getProperty("calbenor.host", "127.0.0.1");
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = path(ex);
            String method = ex.getRequestMethod();
            byte[] body = ex.getRequestBody().readAllBytes();
            System.out.println("[backend] " + method + " /" + path);
            JSONObject p = params(ex, body);
            String type = "text/plain; charset=utf-8";
            byte[] out;
            int code = 200;
            synchronized (this) {
                String hostHeader = ex.getRequestHeaders().getFirst("Host");
                base = "http://" + (hostHeader != null ? hostHeader : host() + ":" + port()) + "/";
                Route route = routes.get(path);
                if (path.equals("sms")) {
                    sms.add(s(p, "to") + ": " + s(p, "message"));
                    System.out.println("[sms] to " + s(p, "to") + ": " + s(p, "message"));
                    out = "sent".getBytes(StandardCharsets.UTF_8);
                } else if ((path.startsWith("files/") || path.startsWith("pics/")) && method.equals("GET")) {
                    out = files.get(path);
                    String guess = URLConnection.guessContentTypeFromName(path);
                    type = guess != null ? guess : "application/octet-stream";
                    if (out == null) {
                        code = 404;
                        out = new byte[0];
                    }
                } else if (path.startsWith("files/")) {
                    files.put(path, body);
                    out = encode(new JSONObject().put("status", 1).put("image_url", base + path));
                } else if (path.equals("maps/api/geocode/json")) {
                    type = "application/json; charset=utf-8";
                    out = geocode(p).toString().getBytes(StandardCharsets.UTF_8);
                } else if (route != null) {
                    out = encode(route.run(p));
                } else {
                    code = 404;
                    out = ("no such endpoint: /" + path).getBytes(StandardCharsets.UTF_8);
                }
            }
            send(ex, code, type, out);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static byte[] encode(Object reply) {
        return Base64.getEncoder().encode(reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
    }

    /** Query parameters, then the body: a JSON object, form fields, or multipart fields and file. */
    private static JSONObject params(HttpExchange ex, byte[] body) throws JSONException {
        JSONObject p = new JSONObject();
        form(p, ex.getRequestURI().getRawQuery());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (type != null && type.startsWith("multipart/")) {
            multipart(p, body, type);
        } else if (text.startsWith("{")) {
            JSONObject json = new JSONObject(text);
            for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String k = keys.next();
                p.put(k, json.get(k));
            }
        } else if (!path(ex).startsWith("files/")) {
            form(p, text);
        }
        return p;
    }

    private static String path(HttpExchange ex) {
        return ex.getRequestURI().getPath().replaceAll("/+", "/").substring(1);
    }

    private static void form(JSONObject p, String text) throws JSONException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(decodeUrl(pair.substring(0, eq)), decodeUrl(pair.substring(eq + 1)));
            }
        }
    }

    private static String decodeUrl(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** A file part becomes image_url (Base64) and name (its extension), as upload.json takes them. */
    private static void multipart(JSONObject p, byte[] body, String type) throws JSONException {
        String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String data = part.substring(split + 4);
            if (data.endsWith("\r\n")) {
                data = data.substring(0, data.length() - 2);
            }
            byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(head);
            if (file.find()) {
                String f = file.group(1);
                p.put("image_url", Base64.getEncoder().encodeToString(bytes));
                p.put("name", f.contains(".") ? f.substring(f.lastIndexOf('.') + 1) : "bin");
            } else if (name.find()) {
                p.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    // ---- helpers ----

    private static String s(JSONObject o, String key) {
        return o.has(key) && !o.isNull(key) ? String.valueOf(o.opt(key)) : "";
    }

    private static double d(JSONObject o, String key) {
        try {
            return Double.parseDouble(s(o, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JSONObject pick(JSONObject src, String... keys) throws JSONException {
        JSONObject o = new JSONObject();
        for (String k : keys) {
            if (src.has(k)) {
                o.put(k, src.get(k));
            }
        }
        return o;
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("status", 1);
    }

    private static JSONObject fail(String why) throws JSONException {
        return new JSONObject().put("status", 0).put("message", why);
    }

    private static JSONObject none(String key) throws JSONException {
        return new JSONObject().put(key, JSONObject.NULL);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Epoch ms from digits or "yyyy-MM-dd HH:mm:ss"; otherwise the time of arrival. */
    private static long time(String value) {
        try {
            return value.matches("\\d+") ? Long.parseLong(value) : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(value).getTime();
        } catch (Exception e) {
            return System.currentTimeMillis();
        }
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** True when lat/lng lie in the box lat1..lat2, lon1..lon2 of p. */
    private static boolean inBox(JSONObject p, double lat, double lng) {
        double la1 = d(p, "lat1"), la2 = d(p, "lat2"), lo1 = d(p, "lon1"), lo2 = d(p, "lon2");
        return lat >= Math.min(la1, la2) && lat <= Math.max(la1, la2) && lng >= Math.min(lo1, lo2) && lng <= Math.max(lo1, lo2);
    }

    /** The phone username behind an alias id ("<username>a<n>"), or the name itself. */
    private static String userOf(String id) {
        int a = id.indexOf('a');
        return a > 0 ? id.substring(0, a) : id;
    }

    private static String last10(String number) {
        String digits = number.replaceAll("\\D", "");
        return digits.length() > 10 ? digits.substring(digits.length() - 10) : digits;
    }

    /** Stores a Base64 picture at path and gives its URL; a URL is kept, "" gives keep. */
    private String image(String value, String path, String keep) {
        if (value.isEmpty()) {
            return keep;
        }
        if (value.startsWith("http")) {
            return value;
        }
        files.put(path, Base64.getMimeDecoder().decode(value));
        return base + path;
    }

    private void push(String to, String param3, JSONObject message) throws JSONException {
        pushes.add(new JSONObject().put("to", to).put("param3", param3).put("message", message.toString()));
        System.out.println("[push] " + param3 + " to " + to + ": " + message);
    }

    /** The XMPP password the backend gives a user: the same for a number every time. */
    static String xmppPassword(String username) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest((System.getProperty("calbenor.secret", "calbenor") + ":" + username).getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            sb.append(Character.forDigit((hash[i] & 0xff) % 36, 36));
        }
        return sb.toString();
    }

    /** In-band registration on Prosody; an existing account (conflict) is the same one. */
    private static void createXmppAccount(String username, String password) throws XMPPException {
        ConnectionConfiguration config = new ConnectionConfiguration(host(), 5222, "localhost");
        config.setReconnectionAllowed(false);
        XMPPConnection connection = new XMPPConnection(config);
        try {
            connection.connect();
            connection.getAccountManager().createAccount(username, password);
        } catch (XMPPException e) {
            if (e.getXMPPError() == null || !("conflict".equals(e.getXMPPError().getCondition()) || e.getXMPPError().getCode() == 409)) {
                throw e;
            }
        } finally {
            connection.disconnect();
        }
    }

    // ---- users ----

    private Object register(JSONObject p) throws Exception {
        String username = s(p, "username").replaceAll("\\s", "");
        if (username.isEmpty()) {
            return fail("username missing");
        }
        String password = xmppPassword(username);
        createXmppAccount(username, password);
        JSONObject u = users.get(username);
        if (u == null) {
            u = new JSONObject().put("username", username).put("name", "").put("status", "").put("image_url", "")
                    .put("flash_id", username + "f").put("alias_id", username + "a" + (++seq)).put("type", "");
            for (String k : PRIVACY) {
                u.put(k, k.endsWith("read_receipt") ? 1 : 0);
            }
            users.put(username, u);
        } else if (!s(u, "buddy_id").equalsIgnoreCase(s(p, "buddy_id")) && !s(u, "token").isEmpty()) {
            push(s(u, "token"), "DuplicateAccount", new JSONObject().put("username", username).put("android_id", s(u, "buddy_id")));
        }
        u.put("buddy_id", s(p, "buddy_id")).put("token", s(p, "token")).put("country_code", s(p, "country_code"));
        return pick(u, "username", "status", "name", "buddy_id", "flash_id", "alias_id", "image_url", "type",
                "lastseen", "profilepic", "statuseen", "read_receipt", "country_code")
                .put("password", password).put("buddyid_flash", u.get("flash_id"));
    }

    private Object contacts(JSONObject p) throws JSONException {
        Set<String> numbers = new LinkedHashSet<>();
        for (String n : s(p, "type").split(",")) {
            if (!last10(n).isEmpty()) {
                numbers.add(last10(n));
            }
        }
        JSONArray out = new JSONArray();
        for (JSONObject u : users.values()) {
            if (numbers.contains(last10(s(u, "username")))) {
                out.put(pick(u, CONTACT));
            }
        }
        return out;
    }

    private Object profile(JSONObject p) throws JSONException {
        String username = s(p, "username");
        JSONObject u = users.get(username);
        if (u == null) {
            return fail("unknown user");
        }
        for (String k : new String[]{"name", "status", "token"}) {
            if (p.has(k)) {
                u.put(k, s(p, k));
            }
        }
        if (!s(p, "image_url").isEmpty()) {
            image(s(p, "image_url"), "pics/" + username + ".jpg", "");
            u.put("image_url", username + ".jpg");
        }
        return pick(u, "username", "name", "status", "image_url");
    }

    private Object privacy(JSONObject p) throws JSONException {
        JSONObject u = users.get(s(p, "username"));
        String key = s(p, "name").replace("statusseen", "statuseen");
        if (u == null || !java.util.Arrays.asList(PRIVACY).contains(key)) {
            return fail("unknown user or setting");
        }
        u.put(key, p.optInt("status"));
        return new JSONObject().put("username", s(u, "username")).put("name", s(p, "name")).put("status", u.get(key));
    }

    private Object lastSeen(JSONObject p) throws JSONException {
        JSONObject u = users.get(s(p, "username"));
        if (u == null) {
            return fail("unknown user");
        }
        u.put("lastseendatetime", s(p, "lastseendatetime"));
        return ok();
    }

    private Object deleteAccount(JSONObject p) throws JSONException {
        String username = s(p, "username");
        JSONObject u = users.remove(username);
        if (u == null) {
            return fail("unknown user");
        }
        aliases.remove(s(u, "alias_id"));
        flashes.remove(s(u, "flash_id"));
        subscriptions.remove(s(u, "flash_id"));
        locations.remove(username);
        files.remove("pics/" + username + ".jpg");
        for (Group g : new ArrayList<>(groups.values())) {
            leave(groups, g, username);
        }
        for (Group g : new ArrayList<>(aliasGroups.values())) {
            leave(aliasGroups, g, s(u, "alias_id"));
        }
        return ok();
    }

    private Object upload(JSONObject p) throws JSONException {
        if (s(p, "image_url").isEmpty()) {
            return fail("no file");
        }
        String ext = s(p, "name").isEmpty() ? "bin" : s(p, "name");
        String path = "files/" + Long.toHexString(random.nextLong() & Long.MAX_VALUE) + "." + ext;
        return ok().put("image_url", image(s(p, "image_url"), path, ""));
    }

    // ---- groups (normal: members are usernames; alias: members are alias ids) ----

    private Object groupOp(JSONObject p, boolean alias, String op) throws JSONException {
        Map<String, Group> all = alias ? aliasGroups : groups;
        String id = s(p, "groupid"), who = s(p, "username"), owner = s(p, "owner");
        Group g = all.get(id);
        // Alias groups have no create call: the first add by an owner makes the group.
        if (g == null && alias && op.equals("add") && !id.isEmpty() && !owner.isEmpty()) {
            g = newGroup(all, id, owner, s(p, "msg_id"));
        }
        if (g == null) {
            return fail("no such group");
        }
        boolean admin = g.admins.contains(owner);
        switch (op) {
            case "add":
                if (!admin || who.isEmpty()) {
                    return fail("only an admin adds members");
                }
                if (!g.members.contains(who)) {
                    g.members.add(who);
                }
                break;
            case "remove":
                if (!g.members.contains(who) || !(admin || who.equals(owner))) {
                    return fail("not a member, or not an admin");
                }
                leave(all, g, who);
                break;
            case "admin":
                if (!admin || !g.members.contains(who)) {
                    return fail("only an admin makes admins of members");
                }
                if (!g.admins.contains(who)) {
                    g.admins.add(who);
                }
                break;
            case "dismiss":
                if (!admin || !g.admins.remove(who)) {
                    return fail("only an admin dismisses admins");
                }
                break;
            default:
                if (!g.members.contains(owner) || s(p, "groupname").trim().isEmpty()) {
                    return fail("not a member, or no subject");
                }
                g.name = s(p, "groupname");
        }
        return ok().put("groupid", id).put("msg_id", s(p, "msg_id"));
    }

    private static Group newGroup(Map<String, Group> all, String id, String owner, String msgId) {
        Group g = new Group();
        g.id = id;
        g.msgId = msgId;
        g.created = now();
        g.members.add(owner);
        g.admins.add(owner);
        all.put(id, g);
        return g;
    }

    /** A normal group: the owner (its admin) and the comma-separated members. */
    private Object createGroup(JSONObject p) throws JSONException {
        String id = s(p, "groupid"), owner = s(p, "owner");
        if (id.isEmpty() || owner.isEmpty() || groups.containsKey(id)) {
            return fail("no group id or owner, or the group exists");
        }
        Group g = newGroup(groups, id, owner, s(p, "msg_id"));
        g.name = s(p, "groupname");
        g.img = s(p, "groupimg");
        for (String m : s(p, "groupmembers").split(",")) {
            if (!m.trim().isEmpty() && !g.members.contains(m.trim())) {
                g.members.add(m.trim());
            }
        }
        return ok().put("groupid", id).put("msg_id", g.msgId);
    }

    private static void leave(Map<String, Group> all, Group g, String who) {
        g.members.remove(who);
        g.admins.remove(who);
        if (g.members.isEmpty()) {
            all.remove(g.id);
        } else if (g.admins.isEmpty()) {
            g.admins.add(g.members.get(0));
        }
    }

    private Object groupList(JSONObject p, boolean alias) throws JSONException {
        String who = s(p, "username");
        JSONArray out = new JSONArray();
        for (Group g : (alias ? aliasGroups : groups).values()) {
            if (!g.members.contains(who)) {
                continue;
            }
            if (!alias) {
                out.put(new JSONObject().put("groupid", g.id).put("groupname", g.name).put("groupmembers", String.join(",", g.members))
                        .put("groupstatus", String.join(",", g.admins)).put("groupimg", g.img).put("msg_id", g.msgId).put("createat", g.created));
                continue;
            }
            JSONArray members = new JSONArray();
            for (String m : g.members) {
                JSONObject a = aliases.containsKey(m) ? aliases.get(m) : new JSONObject();
                members.put(new JSONObject().put("username", userOf(m)).put("aliasId", m).put("aliasName", s(a, "username"))
                        .put("status", s(a, "status")).put("image_url", s(a, "profile_pic")).put("hashTag", s(a, "hashtag"))
                        .put("isAdmin", g.admins.contains(m)).put("selected", false));
            }
            out.put(new JSONObject().put("groupid", g.id).put("subject", g.name).put("image_url", "").put("members", members.toString()));
        }
        return out;
    }

    // ---- locations ----

    private Object saveLocation(JSONObject p) throws JSONException {
        String user = s(p, "user_id");
        if (user.isEmpty()) {
            return fail("user_id missing");
        }
        List<JSONObject> points = locations.computeIfAbsent(user, k -> new ArrayList<>());
        JSONObject point = null;
        for (JSONObject x : points) {
            if (s(x, "id").equals(s(p, "id"))) {
                point = x;
            }
        }
        if (point == null) {
            point = new JSONObject().put("id", String.valueOf(++seq)).put("user_id", user);
            points.add(point);
        }
        point.put("latitude", d(p, "latitude")).put("longitude", d(p, "longitude")).put("alias_id", s(p, "alias_id"))
                .put("datetime", time(s(p, "datetime")));
        return new JSONObject(point.toString());
    }

    private JSONObject lastPoint(String name) {
        JSONObject last = null;
        for (JSONObject x : locations.getOrDefault(userOf(name.trim()), new ArrayList<>())) {
            if (last == null || x.optLong("datetime") >= last.optLong("datetime")) {
                last = x;
            }
        }
        return last;
    }

    private Object snapshots(JSONObject p) throws JSONException {
        JSONArray out = new JSONArray();
        for (String name : s(p, "username").split(",")) {
            JSONObject last = lastPoint(name);
            if (last != null) {
                out.put(pick(last, "user_id", "latitude", "longitude", "datetime").put("distance", String.valueOf(last.optLong("datetime"))));
            }
        }
        return out;
    }

    private Object track(JSONObject p) throws JSONException {
        JSONArray out = new JSONArray();
        long from = time(s(p, "time"));
        for (JSONObject x : locations.getOrDefault(userOf(s(p, "username")), new ArrayList<>())) {
            if (x.optLong("datetime") >= from) {
                out.put(new JSONObject().put("latitude", s(x, "latitude")).put("longitude", s(x, "longitude")).put("datetime", x.optLong("datetime")));
            }
        }
        return out;
    }

    private Object alert(JSONObject p) throws JSONException {
        JSONObject last = lastPoint(s(p, "username"));
        return last == null ? none("latitude") : pick(last, "user_id", "latitude", "longitude", "datetime");
    }

    // ---- alias mode ----

    private Object updateAlias(JSONObject p) throws JSONException {
        String id = s(p, "userid");
        JSONObject u = users.get(userOf(id));
        if (u == null || !id.equals(s(u, "alias_id"))) {
            return none("userid");
        }
        JSONObject a = aliases.get(id);
        if (a == null) {
            a = new JSONObject().put("userid", id).put("age", 0).put("latitude", 0).put("longitude", 0).put("datetime", "")
                    .put("location_setting", "1").put("discovery_setting", "1");
            aliases.put(id, a);
        }
        for (String k : new String[]{"username", "hashtag", "sex", "status", "city", "location_setting", "discovery_setting"}) {
            if (p.has(k)) {
                a.put(k, s(p, k));
            }
        }
        a.put("age", p.has("age") ? p.optInt("age") : a.optInt("age"));
        if (p.has("latitude") && p.has("longitude")) {
            a.put("latitude", d(p, "latitude")).put("longitude", d(p, "longitude")).put("datetime", String.valueOf(System.currentTimeMillis()));
        }
        a.put("profile_pic", image(s(p, "profile_pic"), "pics/" + id + ".jpg", s(a, "profile_pic")));
        return aliasView(a);
    }

    private static JSONObject aliasView(JSONObject a) throws JSONException {
        JSONObject v = pick(a, ALIAS);
        for (String k : ALIAS) {
            if (!v.has(k)) {
                v.put(k, "");
            }
        }
        return v;
    }

    private Object privacyLocation(JSONObject p) throws JSONException {
        JSONObject a = aliases.get(s(p, "userid"));
        if (a == null) {
            return none("userid");
        }
        a.put("location_setting", s(p, "location_setting")).put("discovery_setting", s(p, "discovery_setting"));
        return aliasView(a);
    }

    private Object aroundMe(JSONObject p) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject a : aliases.values()) {
            if (!s(a, "datetime").isEmpty() && !"0".equals(s(a, "discovery_setting")) && inBox(p, d(a, "latitude"), d(a, "longitude"))) {
                out.put(aliasView(a));
            }
        }
        return out;
    }

    /** Pairs two aliases shaking within -Dcalbenor.shakeWaitMs (default 10000) of each other. */
    private Object shakeMe(JSONObject p) throws Exception {
        Shake me = new Shake();
        me.id = s(p, "userid");
        me.data = s(p, "data");
        for (Shake other : shakes) {
            if (other.partner == null && !other.id.equals(me.id)) {
                other.partner = me;
                shakes.remove(other);
                notifyAll();
                return new JSONObject().put("userid", other.id).put("data", other.data);
            }
        }
        shakes.add(me);
        // Counted 100 ms waits rather than a clock: under Robolectric the clock of this code is the paused one.
        for (long i = Long.getLong("calbenor.shakeWaitMs", 10000) / 100; me.partner == null && i > 0; i--) {
            wait(100);
        }
        shakes.remove(me);
        return me.partner == null ? none("userid") : new JSONObject().put("userid", me.partner.id).put("data", me.partner.data);
    }

    // ---- flasher mode ----

    /** The user whose flash id ("<username>f") this is, or null. */
    private JSONObject flasher(String id) {
        JSONObject u = users.get(id.endsWith("f") ? id.substring(0, id.length() - 1) : "");
        return u != null && id.equals(s(u, "flash_id")) ? u : null;
    }

    private Object saveFlash(JSONObject p) throws JSONException {
        String id = s(p, "userid");
        JSONObject u = flasher(id);
        if (u == null) {
            return none("userid");
        }
        JSONObject f = flashes.get(id);
        if (f == null) {
            f = new JSONObject();
            for (String k : FLASH) {
                f.put(k, "");
            }
            flashes.put(id, f);
        }
        for (String k : FLASH) {
            if (p.has(k) && !k.startsWith("image")) {
                f.put(k, s(p, k));
            } else if (p.has(k)) {
                f.put(k, image(s(p, k), "files/" + id + "_" + k + "_" + (++seq) + ".jpg", ""));
            }
        }
        f.put("userid", id).put("timestamp", String.valueOf(System.currentTimeMillis()));
        u.put("type", s(f, "type"));
        if ("true".equals(s(f, "status")) && !s(p, "old_category").equals(s(f, "category"))) {
            notifySubscribers(f);
        }
        return new JSONObject(f.toString());
    }

    /** A new flash, or one moved to another category, is pushed to the subscriptions it matches. */
    private void notifySubscribers(JSONObject f) throws JSONException {
        String text = (s(f, "title") + " " + s(f, "description") + " " + s(f, "url")).toLowerCase();
        for (JSONObject sub : subscriptions.values()) {
            if (s(sub, "userid").equals(s(f, "userid")) || !s(sub, "category").equalsIgnoreCase(s(f, "category"))
                    || km(d(sub, "lat"), d(sub, "lng"), d(f, "lat"), d(f, "lng")) > d(sub, "url")) {
                continue;
            }
            boolean match = s(sub, "description").trim().isEmpty();
            for (String word : s(sub, "description").toLowerCase().split("\\s+")) {
                match |= !word.isEmpty() && text.contains(word);
            }
            if (match) {
                push(s(sub, "gcm_id"), "FlasherMode", f);
            }
        }
    }

    /** The flasher name (kept in the user's flash) and picture, served at pic_url + flash id + ".jpg". */
    private Object flasherProfile(JSONObject p) throws JSONException {
        String id = s(p, "userid"), name = s(p, "username").trim();
        if (flasher(id) == null || name.isEmpty()) {
            return fail("unknown flasher, or no name");
        }
        image(s(p, "image"), "pics/" + id + ".jpg", "");
        if (flashes.containsKey(id)) {
            flashes.get(id).put("username", name);
        }
        return new JSONObject().put("userid", id).put("username", name);
    }

    /** Reverse geocoding, answered in plain JSON as a maps service does: the point written out. */
    private static JSONObject geocode(JSONObject p) throws JSONException {
        JSONArray results = new JSONArray();
        try {
            String[] point = s(p, "latlng").split(",");
            double lat = Double.parseDouble(point[0].trim()), lng = Double.parseDouble(point[1].trim());
            if (point.length == 2 && Math.abs(lat) <= 90 && Math.abs(lng) <= 180) {
                results.put(new JSONObject().put("formatted_address", String.format(java.util.Locale.US, "%.5f %s, %.5f %s",
                        Math.abs(lat), lat < 0 ? "S" : "N", Math.abs(lng), lng < 0 ? "W" : "E")));
            }
        } catch (RuntimeException e) {
            // Not a point: no result.
        }
        return new JSONObject().put("status", results.length() > 0 ? "OK" : "INVALID_REQUEST").put("results", results);
    }

    private Object offFlash(JSONObject p) throws JSONException {
        JSONObject f = flashes.get(s(p, "userid"));
        if (f == null) {
            return new JSONObject().put("category", "0");
        }
        f.put("status", String.valueOf(Boolean.parseBoolean(s(p, "status"))));
        return new JSONObject().put("category", "1").put("status", s(f, "status"));
    }

    private static boolean expired(JSONObject f) {
        try {
            return new SimpleDateFormat("dd/MM/yyyy HH:mm").parse(s(f, "duration")).before(new Date());
        } catch (Exception e) {
            return false;
        }
    }

    private Object nearbyFlashes(JSONObject p) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject f : flashes.values()) {
            if ("true".equals(s(f, "status")) && !expired(f) && inBox(p, d(f, "lat"), d(f, "lng"))) {
                out.put(new JSONObject(f.toString()));
            }
        }
        return out;
    }

    private Object flashDetails(JSONObject p) throws JSONException {
        JSONObject f = flashes.get(s(p, "userid"));
        return f == null ? new JSONObject() : new JSONObject(f.toString());
    }

    private Object subscribe(JSONObject p) throws JSONException {
        if (s(p, "userid").isEmpty()) {
            return fail("userid missing");
        }
        subscriptions.put(s(p, "userid"), pick(p, "userid", "category", "url", "lat", "lng", "description", "gcm_id", "timestamp", "city"));
        return ok();
    }

    private Object getSubscription(JSONObject p) throws JSONException {
        JSONObject sub = subscriptions.get(s(p, "username"));
        if (sub == null) {
            return none("userid");
        }
        return new JSONObject().put("userid", s(sub, "userid")).put("category", s(sub, "category")).put("profile_pic", s(sub, "url"))
                .put("description", s(sub, "description")).put("duration", s(sub, "timestamp"));
    }

    private Object deleteSubscription(JSONObject p) throws JSONException {
        return subscriptions.remove(s(p, "username")) != null ? ok() : fail("no subscription");
    }

    /** GET: the ads whose radius (km, default 50) covers lat/lon. With an image: stores a new ad. */
    private Object ads(JSONObject p) throws JSONException {
        if (p.has("image")) {
            JSONObject ad = pick(p, "lat", "lon", "radius").put("image", image(s(p, "image"), "files/ad" + (++seq) + ".jpg", ""));
            ads.add(ad);
            return ad;
        }
        JSONArray out = new JSONArray();
        for (JSONObject ad : ads) {
            if (km(d(p, "lat"), d(p, "lon"), d(ad, "lat"), d(ad, "lon")) <= (ad.has("radius") ? d(ad, "radius") : 50)) {
                out.put(new JSONObject().put("image", s(ad, "image")));
            }
        }
        return out;
    }
}
