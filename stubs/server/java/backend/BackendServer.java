// Stand-in of the app's backend (which can't be had): the /api/v5 paths the app calls, plus regeo, uploaded icons and the
// web pages the app shows.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import backend.State.*;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Envelope {code, msg, data}: code 1 is success; an error has its own code, msg, and the same text as data.
 * Every path but login, regeo, /upload/ and /html/ needs header "token" from a login (else 1002).
 */
public class BackendServer {
    static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final int MAX_CONTACTS = 3, MAX_GEOFENCES = 5, GEOFENCE_RADIUS = 200;

    static class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        ApiError(int code, String msg) { super(msg); this.code = code; }
    }

    /** One request: merged query and body params, the signed-in user (null on open paths). */
    static class Call {
        HttpExchange ex; JSONObject p = new JSONObject(); byte[] body; User me; String token;
        String s(String k) { String v = p.getString(k); return v == null ? "" : v.trim(); }
        String need(String k) { String v = s(k); if (v.isEmpty()) throw new ApiError(1001, "missing " + k); return v; }
        double d(String k) {
            try { return Double.parseDouble(need(k)); } catch (NumberFormatException e) { throw new ApiError(1001, "bad " + k); }
        }
        int flag(String k) {
            String v = need(k);
            if (!v.equals("0") && !v.equals("1")) throw new ApiError(1001, k + " must be 0 or 1");
            return Integer.parseInt(v);
        }
    }

    interface Route { Object handle(Call c) throws Exception; }

    private final State state;
    private final HttpServer server;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final Map<String, Route> routes = new HashMap<>();
    private final Set<String> open = Set.of("/api/v5/user/login", "/v3/geocode/regeo");
    /** The web pages (WebActivity) by file name, with their titles. */
    private static final Map<String, String> PAGES = Map.of("user_guide.html", "User guide", "user_service.html", "Terms of service",
            "user_protocal.html", "User agreement", "privacy_agreement.html", "Privacy policy", "payment_agreement.html", "Payment agreement");
    private final String signKey = Long.toHexString(new SecureRandom().nextLong());
    private final int port;

    private BackendServer(State state, int port) throws IOException {
        this.state = state;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.port = server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        String v5 = "/api/v5/";
        routes.put(v5 + "user/login", this::login);
        routes.put(v5 + "user/info", c -> userJson(c.me));
        routes.put(v5 + "user/profile", this::profile);
        routes.put(v5 + "user/checkver", this::checkver);
        routes.put(v5 + "center/logout", c -> { state.tokens.remove(c.token); return null; });
        routes.put(v5 + "center/contact", c -> contactList(c.me));
        routes.put(v5 + "center/contact_add", this::contactAdd);
        routes.put(v5 + "center/contact_del", c -> { state.contacts.remove(contact(c)); return null; });
        routes.put(v5 + "center/contact_msg", this::contactMsg);
        routes.put(v5 + "center/sos", this::sos);
        routes.put(v5 + "center/care_list", this::careList);
        routes.put(v5 + "center/friends", this::friends);
        routes.put(v5 + "center/my_care", c -> people(c.me, false, true));
        routes.put(v5 + "center/geofence", c -> people(c.me, true, false));
        routes.put(v5 + "center/friend_del", this::friendDel);
        routes.put(v5 + "center/nickname", c -> { mine(c.me, c.need("frid")).nickname = c.s("name"); return null; });
        routes.put(v5 + "center/spec_care", c -> { mine(c.me, c.need("frid")).special = c.flag("special") == 1; return null; });
        routes.put(v5 + "center/my_apply", this::myApply);
        routes.put(v5 + "center/apply_del", this::applyDel);
        routes.put(v5 + "center/invite", this::invite);
        routes.put(v5 + "track/positions", this::positions);
        routes.put(v5 + "track/timeline", this::timeline);
        routes.put(v5 + "track/upload", this::upload);
        routes.put(v5 + "track/lookfor", this::lookfor);
        routes.put(v5 + "track/geofence", this::geofence);
        routes.put(v5 + "track/geofence_del", this::geofenceDel);
        routes.put(v5 + "payment", c -> products());
        routes.put(v5 + "alipay/create_trade", c -> createTrade(c, "alipay"));
        routes.put(v5 + "wxpay/create_trade", c -> createTrade(c, "wxpay"));
        routes.put("/v3/geocode/regeo", this::regeo);
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer s = new BackendServer(State.load(), port);
        s.server.start();
        return s;
    }

    public void stop() { server.stop(0); pool.shutdownNow(); }

    public int port() { return port; }

    public static void main(String[] args) throws IOException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18765);
        System.out.println("backend stand-in listening on http://127.0.0.1:" + s.port);
    }

    // ---- transport ----
    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] out;
        try {
            String path = ex.getRequestURI().getPath();
            Call c = new Call();
            c.ex = ex;
            c.body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/upload/")) {
                byte[] png;
                synchronized (state) { png = state.uploads.get(path.substring("/upload/".length())); }
                if (png != null) { send(ex, 200, "image/png", png); return; }
                throw new ApiError(1404, "no such file");
            }
            if (path.startsWith("/html/")) {
                String title = PAGES.get(path.substring("/html/".length()));
                if (title == null) throw new ApiError(1404, "no such page");
                send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><title>" + title + "</title><h1>" + title
                        + "</h1><p>The " + title.toLowerCase() + " of aProtect (stand-in page).</p>").getBytes(StandardCharsets.UTF_8));
                return;
            }
            Route route = routes.get(path);
            if (route == null) { status = 404; throw new ApiError(1404, "no such path: " + path); }
            readParams(c);
            Object data;
            synchronized (state) {
                if (!open.contains(path)) {
                    c.token = ex.getRequestHeaders().getFirst("token");
                    String cid = c.token == null ? null : state.tokens.get(c.token);
                    if (cid == null) throw new ApiError(1002, "please log in");
                    c.me = state.user(cid);
                }
                data = route.handle(c);
            }
            out = envelope(1, "ok", data);
        } catch (ApiError e) {
            if (e.code == 1404) status = 404;
            out = envelope(e.code, e.getMessage(), e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = envelope(1500, "server error: " + e, null);
        }
        send(ex, status, "application/json; charset=utf-8", out);
    }

    private static void readParams(Call c) {
        String query = c.ex.getRequestURI().getRawQuery();
        if (query != null) formInto(query, c.p);
        String type = String.valueOf(c.ex.getRequestHeaders().getFirst("Content-Type"));
        String text = new String(c.body, StandardCharsets.UTF_8).trim();
        if (text.isEmpty() || type.startsWith("multipart/")) return;
        if (text.startsWith("{")) {
            try { c.p.putAll(JSON.parseObject(text)); } catch (Exception e) { throw new ApiError(1001, "body is not a JSON object"); }
        } else if (type.startsWith("application/x-www-form-urlencoded")) formInto(text, c.p);
        else throw new ApiError(1001, "body is not a JSON object");
    }

    private static void formInto(String form, JSONObject into) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static byte[] envelope(int code, String msg, Object data) {
        JSONObject o = new JSONObject(true);
        o.put("code", code); o.put("msg", msg); o.put("data", data);
        return JSON.toJSONString(o, SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect)
                .getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + port : host);
    }

    // ---- helpers ----
    private static String fmt(long millis) { return FMT.format(LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault())); }

    /** "" = open; digits = epoch seconds (or millis when that large); else yyyy-MM-dd HH:mm:ss (or without seconds). */
    private static long time(String s, String name) {
        if (s.isEmpty()) return 0;
        if (s.matches("\\d+")) { long v = Long.parseLong(s); return v < 100_000_000_000L ? v * 1000 : v; }
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"}) {
            try { return LocalDateTime.parse(s, DateTimeFormatter.ofPattern(pattern)).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(); }
            catch (DateTimeParseException e) { /* next pattern */ }
        }
        throw new ApiError(1001, "bad " + name + ", want yyyy-MM-dd HH:mm:ss");
    }

    private Relation mine(User me, String frid) {
        Relation r = state.relation(me.cid, frid);
        if (r == null) throw new ApiError(1005, "not in your care list");
        return r;
    }

    private static String name(Relation r, User u) { return r.nickname.isEmpty() ? u.nickname : r.nickname; }

    private JSONObject userJson(User u) {
        JSONObject o = new JSONObject(true);
        boolean vip = u.vipUntil * 1000 > System.currentTimeMillis();
        o.put("cid", u.cid); o.put("nickname", u.nickname); o.put("phone", u.phone); o.put("headicon", u.headicon);
        o.put("isvip", vip); o.put("vip", vip ? 1 : 0); o.put("vip_expired_at", u.vipUntil);
        return o;
    }

    /** A person the viewer cares for, with the newest position the viewer may see (0, 0 when none). */
    private JSONObject person(User viewer, Relation r) {
        User u = state.user(r.frid);
        Position p = state.visibleTo(u.cid, viewer.cid) ? state.last(u.cid) : null;
        JSONObject o = new JSONObject(true);
        o.put("cid", u.cid); o.put("nickname", name(r, u)); o.put("phone", u.phone); o.put("headicon", u.headicon);
        o.put("lat", p == null ? 0 : p.lat); o.put("lng", p == null ? 0 : p.lng); o.put("time", p == null ? "" : fmt(p.time));
        o.put("battery", u.battery); o.put("network", u.network); o.put("special", r.special);
        return o;
    }

    private List<JSONObject> people(User me, boolean withPositionOnly, boolean specialFirst) {
        List<JSONObject> out = new ArrayList<>();
        for (Relation r : state.relationsOf(me.cid)) {
            JSONObject o = person(me, r);
            if (!withPositionOnly || o.getDoubleValue("lat") != 0 || o.getDoubleValue("lng") != 0) out.add(o);
        }
        if (specialFirst) out.sort((a, b) -> Boolean.compare(b.getBooleanValue("special"), a.getBooleanValue("special")));
        return out;
    }

    private JSONObject point(Position p, boolean withAddress) {
        JSONObject o = new JSONObject(true);
        o.put("lat", p.lat); o.put("lng", p.lng); o.put("time", fmt(p.time)); o.put("timestamp", p.time / 1000);
        if (withAddress) o.put("address", state.addressAt(p.lat, p.lng));
        return o;
    }

    // ---- user ----
    private Object login(Call c) {
        User u = state.byPhone(c.need("phone"));
        if (u == null) throw new ApiError(1004, "no account for this phone");
        if (!u.password.equals(c.s("password"))) throw new ApiError(1003, "wrong password");
        String token = UUID.randomUUID().toString().replace("-", "");
        state.tokens.put(token, u.cid);
        JSONObject o = userJson(u);
        o.put("token", token);
        return o;
    }

    private Object profile(Call c) {
        String type = String.valueOf(c.ex.getRequestHeaders().getFirst("Content-Type"));
        Map<String, byte[]> parts = type.startsWith("multipart/") ? multipart(c.body, type) : new HashMap<>();
        if (parts.isEmpty() && !c.s("nickname").isEmpty()) parts.put("nickname", c.s("nickname").getBytes(StandardCharsets.UTF_8));
        if (parts.isEmpty()) throw new ApiError(1001, "nothing to update: send icon and/or nickname");
        byte[] icon = parts.get("icon");
        if (icon != null && icon.length > 0) {
            String prefix = base(c.ex) + "/upload/";
            if (c.me.headicon.contains("/upload/")) state.uploads.remove(c.me.headicon.substring(c.me.headicon.lastIndexOf('/') + 1));
            String file = c.me.cid + "-" + state.nextUpload++ + ".png";
            state.uploads.put(file, icon);
            c.me.headicon = prefix + file;
        }
        if (parts.containsKey("nickname")) c.me.nickname = new String(parts.get("nickname"), StandardCharsets.UTF_8).trim();
        return userJson(c.me);
    }

    /** Parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> multipart(byte[] body, String type) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!bm.find()) throw new ApiError(1001, "multipart without boundary");
        String delim = "--" + bm.group(1), s = new String(body, StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("(?<![a-zA-Z])name=\"([^\"]*)\"");
        Map<String, byte[]> parts = new HashMap<>();
        int pos = s.indexOf(delim);
        while (pos >= 0 && !s.startsWith("--", pos + delim.length())) {
            int head = pos + delim.length(), headEnd = s.indexOf("\r\n\r\n", head);
            int next = headEnd < 0 ? -1 : s.indexOf("\r\n" + delim, headEnd + 4);
            if (next < 0) throw new ApiError(1001, "broken multipart body");
            Matcher m = name.matcher(s.substring(head, headEnd));
            if (m.find()) parts.put(m.group(1), Arrays.copyOfRange(body, headEnd + 4, next));
            pos = next + 2;
        }
        return parts;
    }

    private Object checkver(Call c) {
        JSONObject o = new JSONObject(true);
        String who = c.me.nickname.isEmpty() ? c.me.phone : c.me.nickname;
        o.put("sms_msg", state.app.getString("sms_msg").replace("{name}", who));
        o.put("share_url", state.app.getString("share_url") + "?inviter=" + c.me.phone);
        o.put("version", state.app.getString("version"));
        o.put("version_code", state.app.getIntValue("version_code"));
        String have = c.s("version_code");
        o.put("need_update", !have.isEmpty() && have.matches("\\d+") && Integer.parseInt(have) < state.app.getIntValue("version_code"));
        return o;
    }

    // ---- emergency contacts and SOS ----
    private List<JSONObject> contactList(User me) {
        List<JSONObject> out = new ArrayList<>();
        for (Contact k : state.contactsOf(me.cid)) {
            JSONObject o = new JSONObject(true);
            o.put("name", k.name); o.put("phone", k.phone); o.put("notified", k.notified);
            o.put("notified_at", k.notified == 1 ? fmt(k.notifiedAt) : "");
            out.add(o);
        }
        return out;
    }

    private Contact contact(Call c) {
        String phone = c.need("phone");
        for (Contact k : state.contactsOf(c.me.cid)) if (k.phone.equals(phone)) return k;
        throw new ApiError(1010, "no such emergency contact");
    }

    private Object contactAdd(Call c) {
        String name = c.need("name"), phone = c.need("phone").replace(" ", "");
        if (!phone.matches("\\+?\\d{3,20}")) throw new ApiError(1001, "bad phone");
        List<Contact> mine = state.contactsOf(c.me.cid);
        for (Contact k : mine) if (k.phone.equals(phone)) throw new ApiError(1012, "this phone is already an emergency contact");
        if (mine.size() >= MAX_CONTACTS) throw new ApiError(1011, "at most " + MAX_CONTACTS + " emergency contacts");
        Contact k = new Contact();
        k.cid = c.me.cid; k.name = name; k.phone = phone;
        state.contacts.add(k);
        return contactList(c.me);
    }

    private Object contactMsg(Call c) {
        Contact k = contact(c);
        k.notified = 1; k.notifiedAt = System.currentTimeMillis();
        return "notice sent to " + k.name;
    }

    private Object sos(Call c) {
        List<Contact> mine = state.contactsOf(c.me.cid);
        if (mine.isEmpty()) throw new ApiError(1013, "no emergency contacts, add one first");
        Position p = state.last(c.me.cid);
        JSONObject event = new JSONObject(true);
        List<String> names = new ArrayList<>(), phones = new ArrayList<>();
        for (Contact k : mine) { names.add(k.name); phones.add(k.phone); }
        event.put("cid", c.me.cid); event.put("time", fmt(System.currentTimeMillis())); event.put("to", phones);
        String where = p == null ? "" : state.addressAt(p.lat, p.lng);
        if (p != null) { event.put("lat", p.lat); event.put("lng", p.lng); event.put("address", where); }
        state.sosLog.add(event);
        return "SOS sent to " + String.join(", ", names) + (where.isEmpty() ? "" : " (near " + where + ")");
    }

    // ---- care relations ----
    private Object careList(Call c) {
        List<JSONObject> out = new ArrayList<>();
        for (Relation r : state.relationsOf(c.me.cid)) {
            User u = state.user(r.frid);
            JSONObject o = new JSONObject(true);
            o.put("cid", u.cid); o.put("nickname", name(r, u)); o.put("phone", u.phone); o.put("headicon", u.headicon); o.put("hide", r.hide);
            out.add(o);
        }
        return out;
    }

    /** With frid (and hide): whether the user hides its position from that friend. Without: the friends. */
    private Object friends(Call c) {
        if (c.s("frid").isEmpty() && c.s("hide").isEmpty()) return people(c.me, false, false);
        mine(c.me, c.need("frid")).hide = c.flag("hide");
        return null;
    }

    private Object friendDel(Call c) {
        String frid = mine(c.me, c.need("frid")).frid, me = c.me.cid;
        state.relations.removeIf(r -> r.cid.equals(me) && r.frid.equals(frid) || r.cid.equals(frid) && r.frid.equals(me));
        for (Geofence g : state.geofences) {
            if (g.cid.equals(me)) g.friends.remove(frid);
            if (g.cid.equals(frid)) g.friends.remove(me);
        }
        return null;
    }

    // ---- invitations ----
    private JSONObject applyJson(Apply a, boolean incoming) {
        JSONObject o = new JSONObject(true);
        User from = state.user(a.from);
        o.put("recid", a.recid); o.put("phone", incoming ? from.phone : a.toPhone);
        o.put("nickname", incoming ? from.nickname : ""); o.put("incoming", incoming ? 1 : 0); o.put("time", fmt(a.time));
        return o;
    }

    /** Invitations the user sent (phone = invitee) and received (phone = inviter, incoming 1), newest first. */
    private Object myApply(Call c) {
        List<Apply> list = new ArrayList<>(state.applies);
        list.sort((a, b) -> Long.compare(b.time, a.time));
        List<JSONObject> out = new ArrayList<>();
        for (Apply a : list) {
            if (a.from.equals(c.me.cid)) out.add(applyJson(a, false));
            else if (a.toPhone.equals(c.me.phone)) out.add(applyJson(a, true));
        }
        return out;
    }

    private Object applyDel(Call c) {
        String recid = c.need("recid");
        for (Apply a : state.applies)
            if (String.valueOf(a.recid).equals(recid) && (a.from.equals(c.me.cid) || a.toPhone.equals(c.me.phone))) {
                state.applies.remove(a);
                return null;
            }
        throw new ApiError(1017, "no such invitation");
    }

    /** Invites the owner of a phone; inviting someone who invited you makes you care for each other. */
    private Object invite(Call c) {
        String phone = c.need("phone").replace(" ", "");
        if (phone.equals(c.me.phone)) throw new ApiError(1007, "you cannot invite yourself");
        User them = state.byPhone(phone);
        if (them == null) throw new ApiError(1006, "no account for this phone, invite by SMS");
        if (state.relation(c.me.cid, them.cid) != null) throw new ApiError(1008, "already in your care list");
        String me = c.me.cid;
        boolean invitedMe = state.applies.stream().anyMatch(a -> a.from.equals(them.cid) && a.toPhone.equals(c.me.phone));
        JSONObject o = new JSONObject(true);
        if (invitedMe) {
            state.applies.removeIf(a -> a.from.equals(them.cid) && a.toPhone.equals(c.me.phone) || a.from.equals(me) && a.toPhone.equals(phone));
            for (String[] pair : new String[][]{{me, them.cid}, {them.cid, me}}) {
                if (state.relation(pair[0], pair[1]) != null) continue;
                Relation r = new Relation();
                r.cid = pair[0]; r.frid = pair[1];
                state.relations.add(r);
            }
            o.put("status", "friends"); o.put("frid", them.cid);
            return o;
        }
        Apply a = state.applies.stream().filter(x -> x.from.equals(me) && x.toPhone.equals(phone)).findFirst().orElse(null);
        if (a == null) {
            a = new Apply();
            a.recid = state.nextRecid++; a.from = me; a.toPhone = phone;
            state.applies.add(a);
        }
        a.time = System.currentTimeMillis();
        o.put("status", "invited"); o.put("recid", a.recid);
        return o;
    }

    // ---- positions ----
    /** The person whose track is asked for: no frid or the own cid = oneself, else someone in the care list. */
    private String target(Call c) {
        String frid = c.s("frid");
        if (frid.isEmpty() || frid.equals(c.me.cid)) return c.me.cid;
        return mine(c.me, frid).frid;
    }

    private List<Position> window(Call c) {
        String who = target(c);
        long from = time(c.s("start"), "start"), to = time(c.s("end"), "end");
        if (from != 0 && to != 0 && from > to) throw new ApiError(1001, "start is after end");
        return state.visibleTo(who, c.me.cid) ? state.track(who, from, to) : new ArrayList<>();
    }

    private Object positions(Call c) {
        List<JSONObject> out = new ArrayList<>();
        for (Position p : window(c)) out.add(point(p, false));
        return out;
    }

    /** The fixes in the window, oldest first, each with the address of the nearest place. */
    private Object timeline(Call c) {
        List<Position> list = window(c);
        Collections.reverse(list);
        List<JSONObject> out = new ArrayList<>();
        for (Position p : list) out.add(point(p, true));
        return out;
    }

    private Object upload(Call c) {
        double lat = c.d("lat"), lng = c.d("lng");
        if (Math.abs(lat) > 90 || Math.abs(lng) > 180) throw new ApiError(1001, "position out of range");
        Position p = new Position();
        p.cid = c.me.cid; p.lat = lat; p.lng = lng; p.time = System.currentTimeMillis();
        state.positions.add(p);
        if (!c.s("battery").isEmpty()) {
            try { c.me.battery = (int) Double.parseDouble(c.s("battery")); } catch (NumberFormatException e) { throw new ApiError(1001, "bad battery"); }
        }
        if (!c.s("network").isEmpty()) c.me.network = c.s("network");
        return null;
    }

    /** Looks a phone up: friends (and oneself) with the position they let one see; others only near a 0.01 degree grid. */
    private Object lookfor(Call c) {
        String phone = c.need("phone").replace(" ", "");
        User u = state.byPhone(phone);
        JSONObject o = new JSONObject(true);
        o.put("phone", phone); o.put("frid", u == null ? "" : u.cid);
        o.put("nickname", u == null ? "" : u.nickname);
        Relation r = u == null ? null : state.relation(c.me.cid, u.cid);
        boolean friend = u != null && (u == c.me || r != null);
        if (r != null) o.put("nickname", name(r, u));
        o.put("is_friend", friend);
        Position p = u == null || !state.visibleTo(u.cid, c.me.cid) ? null : state.last(u.cid);
        double lat = p == null ? 0 : p.lat, lng = p == null ? 0 : p.lng;
        if (p != null && !friend) { lat = Math.round(lat * 100) / 100.0; lng = Math.round(lng * 100) / 100.0; }
        o.put("lat", lat); o.put("lng", lng);
        o.put("time", p == null ? "" : fmt(p.time));
        o.put("address", p == null ? "" : state.addressAt(lat, lng));
        return o;
    }

    // ---- reminders (geofences) ----
    private JSONObject geofenceJson(User me, Geofence g) {
        JSONObject o = new JSONObject(true);
        o.put("geo_id", g.geoId); o.put("title", g.title); o.put("desc", g.desc); o.put("address", g.address);
        o.put("lng", g.lng); o.put("lat", g.lat); o.put("friends", new ArrayList<>(g.friends)); o.put("radius", GEOFENCE_RADIUS);
        List<String> inside = new ArrayList<>();
        for (String f : g.friends) {
            Position p = state.visibleTo(f, me.cid) ? state.last(f) : null;
            if (p != null && State.distance(p.lat, p.lng, g.lat, g.lng) <= GEOFENCE_RADIUS) inside.add(f);
        }
        o.put("inside", inside);
        return o;
    }

    /** GET: the user's reminders. POST {geo_id (0 = new), title, desc, address, lng, lat, friends[]}: saves one. */
    private Object geofence(Call c) {
        List<JSONObject> out = new ArrayList<>();
        if (c.ex.getRequestMethod().equals("GET")) {
            for (Geofence g : state.geofences) if (g.cid.equals(c.me.cid)) out.add(geofenceJson(c.me, g));
            return out;
        }
        int id = c.p.getIntValue("geo_id");
        String title = c.need("title");
        double lat = c.d("lat"), lng = c.d("lng");
        JSONArray fa = c.p.getJSONArray("friends");
        if (fa == null || fa.isEmpty()) throw new ApiError(1001, "choose at least one friend");
        List<String> friends = new ArrayList<>();
        for (String f : fa.toJavaList(String.class)) if (!friends.contains(f)) friends.add(mine(c.me, f).frid);
        Geofence g;
        if (id == 0) {
            if (state.geofences.stream().filter(x -> x.cid.equals(c.me.cid)).count() >= MAX_GEOFENCES)
                throw new ApiError(1015, "at most " + MAX_GEOFENCES + " reminders");
            g = new Geofence();
            g.geoId = state.nextGeoId++; g.cid = c.me.cid;
            state.geofences.add(g);
        } else g = ownGeofence(c.me, id);
        g.title = title; g.desc = c.s("desc"); g.address = c.s("address"); g.lat = lat; g.lng = lng; g.friends = friends;
        return geofenceJson(c.me, g);
    }

    private Geofence ownGeofence(User me, int id) {
        for (Geofence g : state.geofences) if (g.geoId == id && g.cid.equals(me.cid)) return g;
        throw new ApiError(1016, "no such reminder");
    }

    private Object geofenceDel(Call c) {
        String id = c.s("id").isEmpty() ? c.need("geo_id") : c.s("id");
        if (!id.matches("\\d+")) throw new ApiError(1001, "bad id");
        state.geofences.remove(ownGeofence(c.me, Integer.parseInt(id)));
        return null;
    }

    // ---- VIP purchase ----
    private Object products() {
        List<JSONObject> out = new ArrayList<>();
        for (Product p : state.products) {
            JSONObject o = new JSONObject(true);
            o.put("pro_id", p.proId); o.put("name", p.name); o.put("price", p.price); o.put("days", p.days); o.put("recommend", p.recommend);
            out.add(o);
        }
        return out;
    }

    /** Records an unpaid order; Alipay gets an order string, WeChat the prepay fields. Nothing here makes anyone VIP. */
    private Object createTrade(Call c, String channel) {
        String pid = c.s("pid").isEmpty() ? c.need("pro_id") : c.s("pid");
        Product p = state.products.stream().filter(x -> x.proId.equals(pid)).findFirst()
                .orElseThrow(() -> new ApiError(1014, "no such product"));
        Order o = new Order();
        o.orderNo = "SO" + DateTimeFormatter.ofPattern("yyyyMMddHHmmss").format(LocalDateTime.now()) + String.format("%04d", state.nextOrder++);
        o.cid = c.me.cid; o.proId = p.proId; o.channel = channel; o.price = p.price; o.created = System.currentTimeMillis();
        state.orders.add(o);
        String ts = String.valueOf(o.created / 1000);
        Map<String, String> f = new TreeMap<>();
        if (channel.equals("alipay")) {
            JSONObject biz = new JSONObject(true);
            biz.put("out_trade_no", o.orderNo); biz.put("total_amount", p.price); biz.put("subject", p.name); biz.put("product_code", "QUICK_MSECURITY_PAY");
            f.put("app_id", "stand-in"); f.put("method", "alipay.trade.app.pay"); f.put("charset", "utf-8");
            f.put("sign_type", "MD5"); f.put("timestamp", fmt(o.created)); f.put("version", "1.0"); f.put("biz_content", biz.toJSONString());
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> e : f.entrySet())
                sb.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8)).append('&');
            return sb.append("sign=").append(sign(f)).toString();
        }
        f.put("appid", "stand-in"); f.put("partnerid", "1900000001"); f.put("prepayid", "wx" + o.orderNo);
        f.put("package", "Sign=WXPay"); f.put("noncestr", UUID.randomUUID().toString().replace("-", "")); f.put("timestamp", ts);
        JSONObject out = new JSONObject(true);
        out.putAll(f);
        out.put("sign", sign(f));
        out.put("order_no", o.orderNo);
        return out;
    }

    /** MD5 of the sorted fields and the server's key, upper-case hex. */
    private String sign(Map<String, String> sorted) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        sb.append("key=").append(signKey);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02X", b));
            return hex.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    // ---- reverse geocoding ----
    /** location=lng,lat|lng,lat|...: the nearest place of each point, in input order. */
    private Object regeo(Call c) {
        // Unlike the AMap web service's regeo, this stub ignores any key parameter and takes
        // several points without a batch flag. It answers inside this server's code/msg/data
        // envelope, with one nearest bundled place per point, rather than with status, info and a
        // regeocode object holding a real address.
        if (state.places.isEmpty()) throw new ApiError(1020, "no places: /places.json is not on the class path");
        List<JSONObject> out = new ArrayList<>();
        for (String point : c.need("location").split("\\|")) {
            String[] ll = point.split(",");
            double lng, lat;
            try { lng = Double.parseDouble(ll[0].trim()); lat = Double.parseDouble(ll[1].trim()); }
            catch (RuntimeException e) { throw new ApiError(1001, "bad location: " + point); }
            Place p = state.nearest(lat, lng);
            JSONObject o = new JSONObject(true);
            o.put("formatted_address", p.address); o.put("name", p.name);
            o.put("distance", Math.round(State.distance(lat, lng, p.lat, p.lng)));
            out.add(o);
        }
        return out;
    }
}
