/*
 * Stand-in for the app's back end, station side: stations with their piles and guns (seeded from seed.json),
 * the nearby list and map markers (distances computed from coordinates), station and pile details with the
 * price of the current billing slot, favourites and comments.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import backend.Backend.Fail;
import backend.Backend.Req;
import backend.Model.Comment;
import backend.Model.Favorite;
import backend.Model.Gun;
import backend.Model.Pile;
import backend.Model.Slot;
import backend.Model.Station;
import backend.Model.User;

import static backend.Backend.fmt;
import static backend.Backend.map;
import static backend.Backend.page;
import static backend.Backend.time;

class Stations {
    static final String[] SPEED_TITLES = {"", "闪充", "快充", "慢充"};
    static final double NEARBY_KM = 50;
    static final int NEARBY_MAX = 10;

    private final Backend b;
    final Map<String, Station> stations = new LinkedHashMap<>();
    final Map<String, Gun> guns = new LinkedHashMap<>();
    final List<Comment> comments = new ArrayList<>();

    Stations(Backend b) {
        this.b = b;
        load();
        b.post("/smart/get_list", false, this::nearby);
        b.post("/map/get_list", false, this::markers);
        b.post("/station/get_info", false, r -> stationInfo(station(r.get("station_id"))));
        b.post("/pile/get_info", true, this::pileInfo);
        b.post("/favorite/is_favorite", true, r -> map("is_favorite", favorite(r) == null ? "0" : "1"));
        b.post("/favorite/add", true, this::favoriteAdd);
        b.post("/favorite/rm", true, this::favoriteRemove);
        b.post("/favorite/my_list", true, this::favoriteList);
        b.post("/comment/station_list", false, this::stationComments);
        b.post("/comment/my_list", true, this::myComments);
        b.post("/comment/add", true, this::commentAdd);
    }

    private void load() {
        JsonObject tariffs = b.seed.getAsJsonObject("tariffs");
        for (JsonElement e : b.seed.getAsJsonArray("stations")) {
            JsonObject o = e.getAsJsonObject();
            Station s = new Station();
            s.id = o.get("id").getAsString();
            s.title = o.get("title").getAsString();
            s.city = o.get("city").getAsString();
            s.address = o.get("address").getAsString();
            s.lat = o.get("lat").getAsDouble();
            s.lng = o.get("lng").getAsDouble();
            s.operator = o.get("operator").getAsString();
            s.phone = o.get("phone").getAsString();
            s.parking = o.get("parking").getAsString();
            for (JsonElement t : tariffs.getAsJsonArray(o.get("tariff").getAsString())) {
                JsonObject to = t.getAsJsonObject();
                Slot slot = new Slot();
                slot.title = to.get("title").getAsString();
                slot.timeSlot = to.get("time_slot").getAsString();
                slot.eltyPrice = new BigDecimal(to.get("elty_price").getAsString());
                slot.servicePrice = new BigDecimal(to.get("service_price").getAsString());
                String[] range = slot.timeSlot.split("-");
                slot.fromMinute = minutes(range[0]);
                slot.toMinute = minutes(range[1]);
                s.slots.add(slot);
            }
            int n = 0;
            for (JsonElement p : o.getAsJsonArray("piles")) {
                JsonObject po = p.getAsJsonObject();
                Pile pile = new Pile();
                n++;
                pile.id = "" + (Integer.parseInt(s.id) * 100 + n);
                pile.number = String.format("HP%05d", Integer.parseInt(pile.id));
                pile.title = "" + n;
                pile.speed = po.get("speed").getAsString();
                pile.power = po.get("power").getAsDouble();
                pile.station = s;
                String states = po.get("guns").getAsString();
                for (int g = 0; g < states.length(); g++) {
                    Gun gun = new Gun();
                    gun.id = pile.id + (g + 1);
                    gun.title = "" + (char) ('A' + g);
                    gun.fixedState = "" + states.charAt(g);
                    gun.pile = pile;
                    pile.guns.add(gun);
                    guns.put(gun.id, gun);
                }
                s.piles.add(pile);
            }
            if (o.has("comments")) {
                List<JsonObject> seeded = new ArrayList<>();
                for (JsonElement c : o.getAsJsonArray("comments")) {
                    seeded.add(c.getAsJsonObject());
                }
                seeded.sort((x, y) -> Integer.compare(y.get("hours_ago").getAsInt(), x.get("hours_ago").getAsInt()));
                for (JsonObject co : seeded) {
                    Comment c = new Comment();
                    c.id = b.nextId();
                    c.stationId = s.id;
                    c.nick = co.get("nick").getAsString();
                    c.content = co.get("content").getAsString();
                    c.created = b.now() - co.get("hours_ago").getAsLong() * 3600;
                    comments.add(c);
                }
            }
            stations.put(s.id, s);
        }
    }

    private static int minutes(String hhmm) {
        String[] p = hhmm.trim().split(":");
        return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
    }

    /** The billing slot in force at this moment (station's local time). */
    static Slot slotAt(Station s, long seconds) {
        LocalTime t = Instant.ofEpochSecond(seconds).atZone(Backend.ZONE).toLocalTime();
        int minute = t.getHour() * 60 + t.getMinute();
        for (Slot slot : s.slots) {
            if (slot.covers(minute)) {
                return slot;
            }
        }
        return s.slots.get(0);
    }

    Station station(String id) {
        Station s = stations.get(id);
        if (s == null) {
            throw new Fail(5001, "电站不存在");
        }
        return s;
    }

    /** "1" free, "2" in use, "3" offline, "4" fault. */
    String gunState(Gun g) {
        b.charging.touch(g.order);
        if (g.order != null) {
            return "2";
        }
        return g.fixedState;
    }

    private List<Object> speeds(Station s) {
        List<Object> out = new ArrayList<>();
        for (int speed = 1; speed <= 3; speed++) {
            int free = 0;
            int total = 0;
            for (Pile p : s.piles) {
                if (p.speed.equals("" + speed)) {
                    for (Gun g : p.guns) {
                        total++;
                        if (gunState(g).equals("1")) {
                            free++;
                        }
                    }
                }
            }
            if (total > 0) {
                out.add(map("title", SPEED_TITLES[speed], "icon", "" + speed, "free", "" + free, "total", "" + total));
            }
        }
        return out;
    }

    List<Object> slots(Station s) {
        List<Object> out = new ArrayList<>();
        for (Slot slot : s.slots) {
            out.add(map("title", slot.title, "time_slot", slot.timeSlot, "elty_price", fmt(slot.eltyPrice),
                    "service_price", fmt(slot.servicePrice)));
        }
        return out;
    }

    private Map<String, Object> stationInfo(Station s) {
        Slot now = slotAt(s, b.now());
        return map("station_id", s.id, "station_title", s.title, "address", s.address, "city", s.city,
                "lat", "" + s.lat, "lng", "" + s.lng, "operator_title", s.operator, "master_phone", s.phone,
                "elty_price", fmt(now.eltyPrice), "service_price", fmt(now.servicePrice),
                "parking_price", s.parking, "billing_slot", slots(s), "speed", speeds(s));
    }

    private double[] position(Req r) {
        double lng = Backend.parseDouble(r.get("lng"), Double.NaN);
        double lat = Backend.parseDouble(r.get("lat"), Double.NaN);
        if (Double.isNaN(lng) || Double.isNaN(lat)) {
            throw new Fail(5002, "无法获取您的位置");
        }
        return new double[]{lat, lng};
    }

    private List<Station> byDistance(double[] at, double km) {
        List<Station> out = new ArrayList<>();
        for (Station s : stations.values()) {
            if (Backend.distance(at[0], at[1], s.lat, s.lng) <= km) {
                out.add(s);
            }
        }
        out.sort((x, y) -> Double.compare(Backend.distance(at[0], at[1], x.lat, x.lng),
                Backend.distance(at[0], at[1], y.lat, y.lng)));
        return out;
    }

    /** The nearest stations, nearest first. */
    private Object nearby(Req r) {
        double[] at = position(r);
        List<Object> list = new ArrayList<>();
        for (Station s : byDistance(at, NEARBY_KM)) {
            if (list.size() < NEARBY_MAX) {
                list.add(map("station_id", s.id, "title", s.title, "address", s.address,
                        "distance", String.format("%.2f", Backend.distance(at[0], at[1], s.lat, s.lng)),
                        "lat", "" + s.lat, "lng", "" + s.lng, "speed", speeds(s)));
            }
        }
        return map("list", list);
    }

    /** Markers within the radius, filtered: free parking, a free gun, pile speeds (none chosen = any speed). */
    private Object markers(Req r) {
        double[] at = position(r);
        double km = Backend.parseDouble(r.get("distance"), 20);
        boolean freeParking = r.get("free_parking").equals("1");
        boolean hasFree = r.get("has_free").equals("1");
        boolean[] wanted = {false, r.get("flash").equals("1"), r.get("quick").equals("1"), r.get("slow").equals("1")};
        boolean anySpeed = !wanted[1] && !wanted[2] && !wanted[3];
        List<Object> list = new ArrayList<>();
        for (Station s : byDistance(at, km)) {
            if (freeParking && !s.parking.equals("0")) {
                continue;
            }
            boolean speedOk = false;
            boolean free = false;
            for (Pile p : s.piles) {
                if (anySpeed || wanted[Integer.parseInt(p.speed)]) {
                    speedOk = true;
                    for (Gun g : p.guns) {
                        free |= gunState(g).equals("1");
                    }
                }
            }
            if (speedOk && (!hasFree || free)) {
                list.add(map("station_id", s.id, "title", s.title, "lat", "" + s.lat, "lng", "" + s.lng));
            }
        }
        return map("list", list);
    }

    private Object pileInfo(Req r) {
        Pile pile = null;
        for (Station s : stations.values()) {
            for (Pile p : s.piles) {
                if (p.number.equalsIgnoreCase(r.get("pile_number"))) {
                    pile = p;
                }
            }
        }
        if (pile == null) {
            throw new Fail(5003, "未找到该充电桩，请确认二维码");
        }
        Station s = pile.station;
        Slot now = slotAt(s, b.now());
        List<Object> gunList = new ArrayList<>();
        for (Gun g : pile.guns) {
            gunList.add(map("id", g.id, "title", g.title, "state", gunState(g)));
        }
        return map("pile_id", pile.id, "pile_number", pile.number, "pile_title", pile.title, "station_id", s.id,
                "station_title", s.title, "charge_speed_icon", pile.speed, "power", fmt(pile.power),
                "elty_price", fmt(now.eltyPrice), "service_price", fmt(now.servicePrice), "parking_price", s.parking,
                "billing_slot", slots(s), "gun", gunList);
    }

    // ---------------------------------------------------------------------------------------------- favourites

    private Favorite favorite(Req r) {
        station(r.get("station_id"));
        for (Favorite f : r.user.favorites) {
            if (f.stationId.equals(r.get("station_id"))) {
                return f;
            }
        }
        return null;
    }

    private Object favoriteAdd(Req r) {
        if (favorite(r) != null) {
            throw new Fail(5101, "已收藏该电站");
        }
        Favorite f = new Favorite();
        f.id = b.nextId();
        f.stationId = r.get("station_id");
        r.user.favorites.add(f);
        return map("is_favorite", "1");
    }

    private Object favoriteRemove(Req r) {
        Favorite f = favorite(r);
        if (f == null) {
            throw new Fail(5102, "尚未收藏该电站");
        }
        r.user.favorites.remove(f);
        return map("is_favorite", "0");
    }

    private Object favoriteList(Req r) {
        List<Object> list = new ArrayList<>();
        for (Favorite f : page(r.user.favorites, r.get("last_id"), x -> x.id)) {
            Station s = stations.get(f.stationId);
            Slot now = slotAt(s, b.now());
            list.add(map("id", "" + f.id, "station_id", s.id, "station_info", map("station_id", s.id,
                    "station_title", s.title, "address", s.address, "operator", map("title", s.operator),
                    "service_price", fmt(now.servicePrice), "elty_price", fmt(now.eltyPrice), "lat", "" + s.lat,
                    "lng", "" + s.lng, "parking_price", s.parking, "speed", speeds(s))));
        }
        return map("list", list);
    }

    // ---------------------------------------------------------------------------------------------- comments

    private Map<String, Object> comment(Comment c) {
        User u = c.mobile == null ? null : b.users.get(c.mobile);
        String nick = u == null ? c.nick : u.nick.isEmpty() ? Backend.mask(u.mobile) : u.nick;
        return map("id", "" + c.id, "station_id", c.stationId, "station_title", stations.get(c.stationId).title,
                "content", c.content, "create_time", time(c.created, "yyyy-MM-dd HH:mm"), "user_nick", nick,
                "user_image", u == null ? "" : b.fileUrl(u.image));
    }

    private Object stationComments(Req r) {
        Station s = station(r.get("station_id"));
        return comments(r, c -> c.stationId.equals(s.id));
    }

    private Object myComments(Req r) {
        return comments(r, c -> r.user.mobile.equals(c.mobile));
    }

    /** A page of the comments that pass the filter. */
    private Object comments(Req r, Predicate<Comment> filter) {
        List<Comment> of = new ArrayList<>();
        for (Comment c : comments) {
            if (filter.test(c)) {
                of.add(c);
            }
        }
        List<Object> list = new ArrayList<>();
        for (Comment c : page(of, r.get("last_id"), x -> x.id)) {
            list.add(comment(c));
        }
        return map("list", list);
    }

    private Object commentAdd(Req r) {
        Station s = station(r.get("station_id"));
        if (r.get("content").isEmpty()) {
            throw new Fail(5201, "请输入评论内容");
        }
        Comment c = new Comment();
        c.id = b.nextId();
        c.stationId = s.id;
        c.mobile = r.user.mobile;
        c.content = r.get("content");
        c.created = b.now();
        comments.add(c);
        return map("id", "" + c.id);
    }
}
