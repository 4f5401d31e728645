// Stand-in of the app's backend (which can't be had): the in-memory state, seeded from /seed.json.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Everything the server knows; callers hold the instance's lock while reading or changing it. */
public class State {
    public static class User { public String cid, phone, password, nickname = "", headicon = "", network = ""; public int battery; public long vipUntil; }
    /** What user cid holds about friend frid: own name for them, whether cid hides its position from frid, special care. */
    public static class Relation { public String cid, frid, nickname = ""; public int hide; public boolean special; }
    public static class Position { public String cid; public double lat, lng; public long time; }
    public static class Contact { public String cid, name, phone; public int notified; public long notifiedAt; }
    public static class Geofence { public int geoId; public String cid, title, desc, address; public double lat, lng; public List<String> friends = new ArrayList<>(); }
    /** An invitation from user "from" to whoever owns toPhone. */
    public static class Apply { public int recid; public String from, toPhone; public long time; }
    public static class Product { public String proId, name, price; public int days; public boolean recommend; }
    public static class Order { public String orderNo, cid, proId, channel, price, status = "unpaid"; public long created; }
    public static class Place { public String name, address; public double lat, lng; }

    public final JSONObject app;
    public final List<User> users = new ArrayList<>();
    public final List<Relation> relations = new ArrayList<>();
    public final List<Position> positions = new ArrayList<>();
    public final List<Contact> contacts = new ArrayList<>();
    public final List<Geofence> geofences = new ArrayList<>();
    public final List<Apply> applies = new ArrayList<>();
    public final List<Product> products = new ArrayList<>();
    public final List<Order> orders = new ArrayList<>();
    public final List<JSONObject> sosLog = new ArrayList<>();
    public final List<Place> places;
    public final Map<String, String> tokens = new HashMap<>();   // token -> cid
    public final Map<String, byte[]> uploads = new HashMap<>();  // file name -> png bytes
    public int nextCid, nextGeoId = 1, nextRecid = 1, nextOrder = 1, nextUpload = 1;

    public State(JSONObject seed, List<Place> places) {
        long now = System.currentTimeMillis();
        this.places = places;
        app = seed.getJSONObject("app") != null ? seed.getJSONObject("app") : new JSONObject();
        for (Object o : arr(seed, "users")) {
            JSONObject j = (JSONObject) o; User u = new User();
            u.cid = j.getString("cid"); u.phone = j.getString("phone"); u.password = j.getString("password");
            u.nickname = str(j, "nickname"); u.headicon = str(j, "headicon"); u.network = str(j, "network");
            u.battery = j.getIntValue("battery"); u.vipUntil = j.getLongValue("vip_expired_at");
            users.add(u); nextCid = Math.max(nextCid, Integer.parseInt(u.cid) + 1);
        }
        for (Object o : arr(seed, "relations")) {
            JSONObject j = (JSONObject) o; Relation r = new Relation();
            r.cid = j.getString("cid"); r.frid = j.getString("frid"); r.nickname = str(j, "nickname");
            r.hide = j.getIntValue("hide"); r.special = j.getIntValue("special") == 1;
            relations.add(r);
        }
        for (Object o : arr(seed, "positions")) {
            JSONObject j = (JSONObject) o; Position p = new Position();
            p.cid = j.getString("cid"); p.lat = j.getDoubleValue("lat"); p.lng = j.getDoubleValue("lng");
            p.time = now - j.getLongValue("minutes_ago") * 60_000L;
            positions.add(p);
        }
        for (Object o : arr(seed, "contacts")) {
            JSONObject j = (JSONObject) o; Contact c = new Contact();
            c.cid = j.getString("cid"); c.name = j.getString("name"); c.phone = j.getString("phone");
            contacts.add(c);
        }
        for (Object o : arr(seed, "geofences")) {
            JSONObject j = (JSONObject) o; Geofence g = new Geofence();
            g.geoId = nextGeoId++; g.cid = j.getString("cid"); g.title = j.getString("title"); g.desc = str(j, "desc");
            g.address = str(j, "address"); g.lat = j.getDoubleValue("lat"); g.lng = j.getDoubleValue("lng");
            g.friends.addAll(j.getJSONArray("friends").toJavaList(String.class));
            geofences.add(g);
        }
        for (Object o : arr(seed, "applies")) {
            JSONObject j = (JSONObject) o; Apply a = new Apply();
            a.recid = nextRecid++; a.from = j.getString("from"); a.toPhone = j.getString("phone");
            a.time = now - j.getLongValue("minutes_ago") * 60_000L;
            applies.add(a);
        }
        for (Object o : arr(seed, "products")) {
            JSONObject j = (JSONObject) o; Product p = new Product();
            p.proId = j.getString("pro_id"); p.name = j.getString("name"); p.price = j.getString("price");
            p.days = j.getIntValue("days"); p.recommend = j.getIntValue("recommend") == 1;
            products.add(p);
        }
    }

    /** Reads /seed.json and /places.json (the POI stand-in's file; empty when it isn't on the class path). */
    public static State load() throws IOException {
        JSONObject seed = JSON.parseObject(read("/seed.json"));
        if (seed == null) throw new IOException("/seed.json is not on the class path");
        String placesText = read("/places.json");
        List<Place> places = new ArrayList<>();
        if (placesText != null) {
            for (Object o : JSON.parseArray(placesText)) {
                JSONObject j = (JSONObject) o; Place p = new Place();
                p.name = str(j, "name"); p.address = str(j, "address"); p.lat = j.getDoubleValue("lat"); p.lng = j.getDoubleValue("lng");
                places.add(p);
            }
        }
        return new State(seed, places);
    }

    private static String read(String resource) throws IOException {
        try (InputStream in = State.class.getResourceAsStream(resource)) {
            return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static JSONArray arr(JSONObject o, String key) { return o.getJSONArray(key) != null ? o.getJSONArray(key) : new JSONArray(); }
    private static String str(JSONObject o, String key) { return o.getString(key) == null ? "" : o.getString(key); }

    // ---- queries ----
    public User user(String cid) { for (User u : users) if (u.cid.equals(cid)) return u; return null; }
    public User byPhone(String phone) { for (User u : users) if (u.phone.equals(phone)) return u; return null; }
    public Relation relation(String cid, String frid) {
        for (Relation r : relations) if (r.cid.equals(cid) && r.frid.equals(frid)) return r;
        return null;
    }
    /** The people cid cares for, in the order the relations were made. */
    public List<Relation> relationsOf(String cid) {
        List<Relation> out = new ArrayList<>();
        for (Relation r : relations) if (r.cid.equals(cid)) out.add(r);
        return out;
    }
    /** Whether viewer may see target's position: itself, or target does not hide from viewer. */
    public boolean visibleTo(String target, String viewer) {
        if (target.equals(viewer)) return true;
        Relation back = relation(target, viewer);
        return back == null || back.hide == 0;
    }
    /** Positions of cid within [from, to] (millis, 0 = open), newest first. */
    public List<Position> track(String cid, long from, long to) {
        List<Position> out = new ArrayList<>();
        for (Position p : positions)
            if (p.cid.equals(cid) && (from == 0 || p.time >= from) && (to == 0 || p.time <= to)) out.add(p);
        out.sort((a, b) -> Long.compare(b.time, a.time));
        return out;
    }
    public Position last(String cid) { List<Position> t = track(cid, 0, 0); return t.isEmpty() ? null : t.get(0); }
    public List<Contact> contactsOf(String cid) {
        List<Contact> out = new ArrayList<>();
        for (Contact c : contacts) if (c.cid.equals(cid)) out.add(c);
        return out;
    }

    /** Great-circle distance in metres. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
    /** The place nearest to the point, or null when there are no places. */
    public Place nearest(double lat, double lng) {
        Place best = null; double bestD = Double.MAX_VALUE;
        for (Place p : places) {
            double d = distance(lat, lng, p.lat, p.lng);
            if (d < bestD) { bestD = d; best = p; }
        }
        return best;
    }
    public String addressAt(double lat, double lng) { Place p = nearest(lat, lng); return p == null ? "" : p.address; }
}
