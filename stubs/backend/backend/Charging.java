/*
 * Stand-in for the app's back end, charging side: payments (balance, Alipay, WeChat orders that stay unpaid
 * until the payment side reports them paid through Backend.markPaid), charge orders that command a gun
 * (ready → charging → stopped, the energy growing with the time charged at the pile's power, priced by the
 * station's billing slots, stopping by itself when the prepaid money is used up or the battery is full),
 * and the charge records.
 */
package backend;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import backend.Backend.Fail;
import backend.Backend.Req;
import backend.Model.Coupon;
import backend.Model.Gun;
import backend.Model.Order;
import backend.Model.Payment;
import backend.Model.Slot;
import backend.Model.Station;
import backend.Model.Usage;
import backend.Model.User;

import static backend.Backend.fmt;
import static backend.Backend.map;
import static backend.Backend.page;
import static backend.Backend.time;

class Charging {
    /** Seconds a pile takes to get ready by itself (a second get_ready_info poll finds it ready sooner). */
    static final long READY_SECONDS = 10;
    static final double BATTERY_KWH = 60;

    private final Backend b;
    final Map<String, Payment> payments = new LinkedHashMap<>();
    final Map<Long, Order> orders = new LinkedHashMap<>();
    private String lastPayment;

    Charging(Backend b) {
        this.b = b;
        b.post("/payment/base_info", true, r -> map("type", r.get("type"), "money", fmt(r.user.balance)));
        b.post("/payment/make_order", true, this::makeOrder);
        b.post("/charge/get_ready_info", true, this::readyInfo);
        b.post("/charge/get_basic_data", true, r -> basicData(order(r.user, r.get("order_id"))));
        b.post("/charge/get_realtime_data", true, r -> realtime(r.user, order(r.user, r.get("order_id"))));
        b.post("/charge/stop", true, this::stop);
        b.post("/charge_record/info_order", true, r -> detail(order(r.user, r.get("id")), true));
        b.post("/charge_record/info", true, r -> detail(order(r.user, r.get("id")), false));
        b.post("/charge_record/get_list", true, this::records);
    }

    // ---------------------------------------------------------------------------------------------- payment

    private Object makeOrder(Req r) {
        User u = r.user;
        String type = r.get("type");
        String mode = r.get("pay_mode");
        BigDecimal money = Backend.money(r.get("money"));
        if (!type.equals("1") && !type.equals("2")) {
            throw new Fail(5301, "订单类型错误");
        }
        if (!mode.equals("account") && !mode.equals("alipay") && !mode.equals("wxpay")) {
            throw new Fail(5302, "请选择支付方式");
        }
        if (money == null || money.signum() <= 0) {
            throw new Fail(5303, "请选择金额");
        }
        Payment p = new Payment();
        p.id = "P" + b.nextId();
        p.mobile = u.mobile;
        p.type = type;
        p.payMode = mode;
        p.money = money;
        p.created = b.now();
        Map<String, Object> data = map("pay_mode", mode, "payment_id", p.id, "money", fmt(money));
        if (type.equals("1")) {
            if (mode.equals("account")) {
                throw new Fail(5304, "余额不能用于充值");
            }
        } else {
            Gun g = b.stations.guns.get(r.get("gun_id"));
            if (g == null || !g.pile.id.equals(r.get("pile_id")) || !g.pile.station.id.equals(r.get("station_id"))) {
                throw new Fail(5305, "充电桩信息有误，请重新扫码");
            }
            String state = b.stations.gunState(g);
            if (!state.equals("1")) {
                throw new Fail(5306, state.equals("2") ? "该充电枪正在使用中" : "该充电枪暂不可用");
            }
            p.gunId = g.id;
            if (mode.equals("account")) {
                if (u.balance.compareTo(money) < 0) {
                    throw new Fail(5307, "余额不足，请先充值");
                }
                b.accounts.fund(u, "6", money.negate());
                p.paid = true;
                Order o = newOrder(u, g, p);
                data.put("charge_order_id", "" + o.id);
                data.put("account", map("charge_order_id", "" + o.id, "money", fmt(u.balance)));
            }
        }
        JsonObject pay = b.seed.getAsJsonObject("pay");
        String subject = type.equals("1") ? "账户充值" : "充电预付款";
        if (mode.equals("wxpay")) {
            Map<String, String> w = new TreeMap<>();
            w.put("appid", pay.get("wx_appid").getAsString());
            w.put("partnerid", pay.get("wx_partnerid").getAsString());
            // In WeChat Pay's app flow the prepayid is returned by WeChat's unified-order API;
            // this stub makes one up from the clock and random hex without calling WeChat.
            w.put("prepayid", "wx" + time(b.now(), "ddHHmmss") + b.hex(8));
            w.put("package", "Sign=WXPay");
            w.put("noncestr", b.hex(16));
            w.put("timestamp", "" + b.now());
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> e : w.entrySet()) {
                sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
            sb.append("key=").append(pay.get("wx_key").getAsString());
            w.put("sign", digest("MD5", sb.toString()).toUpperCase());
            data.put("wxpay", w);
        } else if (mode.equals("alipay")) {
            Map<String, String> a = new TreeMap<>();
            a.put("app_id", pay.get("alipay_app_id").getAsString());
            a.put("biz_content", b.gson.toJson(map("out_trade_no", p.id, "total_amount", fmt(money), "subject", subject,
                    "product_code", "QUICK_MSECURITY_PAY")));
            a.put("charset", "utf-8");
            a.put("method", "alipay.trade.app.pay");
            a.put("notify_url", b.url() + "/payment/notify");
            a.put("sign_type", "RSA2");
            a.put("timestamp", time(b.now(), "yyyy-MM-dd HH:mm:ss"));
            a.put("version", "1.0");
            StringBuilder content = new StringBuilder();
            StringBuilder encoded = new StringBuilder();
            for (Map.Entry<String, String> e : a.entrySet()) {
                content.append(content.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
                encoded.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8))
                        .append('&');
            }
            // For Alipay, sign_type RSA2 means an SHA256withRSA signature over the sorted,
            // unencoded key=value string, made with the merchant's private key; this stub sends
            // the Base64 of a plain SHA-256 hash of that string, with no key involved.
            String sign = Base64.getEncoder().encodeToString(hash("SHA-256", content.toString()));
            data.put("alipay", map("bizcontent", encoded + "sign=" + URLEncoder.encode(sign, StandardCharsets.UTF_8)));
        }
        payments.put(p.id, p);
        lastPayment = p.id;
        return data;
    }

    private static byte[] hash(String algorithm, String s) {
        try {
            return MessageDigest.getInstance(algorithm).digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String digest(String algorithm, String s) {
        StringBuilder sb = new StringBuilder();
        for (byte x : hash(algorithm, s)) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    String lastPaymentId() {
        return lastPayment;
    }

    /** Alipay/WeChat reported the payment paid: the money comes in; a charge payment is spent on its order. */
    boolean markPaid(String paymentId) {
        Payment p = payments.get(paymentId);
        if (p == null || p.paid) {
            return false;
        }
        p.paid = true;
        User u = b.users.get(p.mobile);
        b.accounts.fund(u, p.payMode.equals("wxpay") ? "1" : "2", p.money);
        if (p.type.equals("1")) {
            b.accounts.message(u, "充值成功", "您已成功充值" + fmt(p.money) + "元，当前余额" + fmt(u.balance) + "元。");
            return true;
        }
        Gun g = b.stations.guns.get(p.gunId);
        if (!b.stations.gunState(g).equals("1")) {
            b.accounts.message(u, "充电未能开始", "充电枪已被占用，您支付的" + fmt(p.money) + "元已存入账户余额。");
            return true;
        }
        b.accounts.fund(u, "6", p.money.negate());
        newOrder(u, g, p);
        return true;
    }

    private Order newOrder(User u, Gun g, Payment p) {
        Order o = new Order();
        o.id = b.nextId();
        o.number = "C" + time(b.now(), "yyyyMMddHHmmss") + o.id;
        o.mobile = u.mobile;
        o.gun = g;
        o.prepaid = p.money;
        o.paymentId = p.id;
        o.payMode = p.payMode;
        o.created = b.now();
        o.startSoc = 15 + b.random.nextInt(40);
        o.battery = BATTERY_KWH;
        o.usage = new Usage();
        g.order = o;
        p.orderId = "" + o.id;
        orders.put(o.id, o);
        return o;
    }

    // ---------------------------------------------------------------------------------------------- progress

    /** Brings an order up to this server's clock: the pile gets ready, the charge runs, and may end by itself. */
    void touch(Order o) {
        if (o == null || o.stopped > 0) {
            return;
        }
        if (o.started == 0 && b.now() >= o.created + READY_SECONDS) {
            o.started = o.created + READY_SECONDS;
        }
        if (o.started > 0) {
            Usage u = usage(o, b.now());
            if (u.end > 0) {
                finish(o, u.end, u.reason);
            } else {
                o.usage = u;
            }
        }
    }

    /** What the order used from its start to the given moment, slot by slot, stopping at its limits. */
    private Usage usage(Order o, long to) {
        Usage u = new Usage();
        Station s = o.gun.pile.station;
        double power = o.gun.pile.power;
        double cap = o.prepaid.doubleValue();
        double room = (100 - o.startSoc) / 100 * o.battery;
        long t = o.started;
        while (t < to) {
            long next = Math.min(to, (t / 60 + 1) * 60);
            Slot slot = Stations.slotAt(s, t);
            double elty = slot.eltyPrice.doubleValue();
            double service = slot.servicePrice.doubleValue();
            double energy = power * (next - t) / 3600;
            double left = Math.min((cap - u.money) / (elty + service), room - u.energy);
            boolean limit = energy >= left;
            if (limit) {
                energy = Math.max(left, 0);
            }
            double[] line = u.bySlot.computeIfAbsent(slot.title, k -> new double[3]);
            line[0] += energy;
            line[1] += energy * elty;
            line[2] += energy * service;
            u.energy += energy;
            u.money += energy * (elty + service);
            if (limit) {
                u.end = t + (long) Math.ceil(energy / power * 3600);
                u.reason = cap - u.money <= 0.005 ? "预付金额已用完" : "电池已充满";
                break;
            }
            t = next;
        }
        return u;
    }

    /** Ends a charge: prices it, takes the best coupon for its service money, refunds the rest of the prepaid money. */
    private void finish(Order o, long at, String reason) {
        o.stopped = at;
        o.stopReason = reason;
        o.usage = o.started > 0 && o.started < at ? usage(o, at) : new Usage();
        User u = b.users.get(o.mobile);
        BigDecimal sum = eltyMoney(o).add(serviceMoney(o)).min(o.prepaid);
        Coupon best = null;
        for (Coupon c : u.coupons) {
            if (b.accounts.usable(c) && c.money.compareTo(serviceMoney(o)) <= 0
                    && (best == null || c.money.compareTo(best.money) > 0)) {
                best = c;
            }
        }
        if (best != null) {
            best.used = true;
            best.usedTime = at;
            best.orderId = "" + o.id;
            o.couponMoney = best.money;
        }
        o.totalMoney = sum.subtract(o.couponMoney);
        BigDecimal back = o.prepaid.subtract(o.totalMoney);
        if (back.signum() > 0) {
            b.accounts.fund(u, "3", back, at);
        }
        o.gun.order = null;
        b.accounts.message(u, "充电完成", "您在" + o.gun.pile.station.title + "的充电已结束（" + reason + "），充电"
                + kwh(o.usage.energy) + "度，消费" + fmt(o.totalMoney) + "元，" + fmt(back) + "元已退回余额。", at);
    }

    private BigDecimal eltyMoney(Order o) {
        BigDecimal sum = BigDecimal.ZERO.setScale(2);
        for (double[] line : o.usage.bySlot.values()) {
            sum = sum.add(BigDecimal.valueOf(line[1]).setScale(2, RoundingMode.HALF_UP));
        }
        return sum;
    }

    private BigDecimal serviceMoney(Order o) {
        BigDecimal sum = BigDecimal.ZERO.setScale(2);
        for (double[] line : o.usage.bySlot.values()) {
            sum = sum.add(BigDecimal.valueOf(line[2]).setScale(2, RoundingMode.HALF_UP));
        }
        return sum;
    }

    private static String kwh(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String duration(long seconds) {
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        return h > 0 ? h + "小时" + m + "分" : m + "分" + s + "秒";
    }

    private static String clock(long seconds) {
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    private long usedSeconds(Order o) {
        if (o.started == 0) {
            return 0;
        }
        return (o.stopped > 0 ? o.stopped : b.now()) - o.started;
    }

    // ---------------------------------------------------------------------------------------------- charge

    /** The user's order by its id or by the payment id it was paid with. */
    private Order order(User u, String id) {
        Order o;
        if (id.startsWith("P")) {
            Payment p = payments.get(id);
            if (p != null && p.mobile.equals(u.mobile) && !p.paid) {
                throw new Fail(5308, "等待支付结果，请稍候");
            }
            o = p == null || p.orderId == null ? null : orders.get(Long.parseLong(p.orderId));
        } else {
            o = orders.get(Backend.parseLong(id, -1));
        }
        if (o == null || !o.mobile.equals(u.mobile)) {
            throw new Fail(5309, "订单不存在");
        }
        touch(o);
        return o;
    }

    private Object readyInfo(Req r) {
        Order o = order(r.user, r.get("id"));
        o.polls++;
        if (o.polls >= 2 && o.started == 0 && o.stopped == 0) {
            o.started = b.now();
        }
        if (o.state().equals("ready")) {
            throw new Fail(5310, "充电桩准备中，请稍候");
        }
        return map("charge_order_id", "" + o.id, "state", o.state());
    }

    private Object basicData(Order o) {
        Station s = o.gun.pile.station;
        Slot now = Stations.slotAt(s, b.now());
        return map("charge_order_id", "" + o.id, "state", o.state(), "station_title", s.title,
                "pile_title", o.gun.pile.title, "gun_title", o.gun.title, "elty_price", fmt(now.eltyPrice),
                "service_price", fmt(now.servicePrice),
                "interface_type_title", o.gun.pile.speed.equals("3") ? "国标交流" : "国标直流",
                "order_time", time(o.created, "yyyy-MM-dd HH:mm:ss"), "parking_price", s.parking,
                "billing_slot", b.stations.slots(s));
    }

    private Object realtime(User u, Order o) {
        boolean charging = o.state().equals("charging");
        double soc = o.startSoc + o.usage.energy / o.battery * 100;
        boolean ac = o.gun.pile.speed.equals("3");
        double voltage = charging ? (ac ? 220 : 350 + 1.5 * soc) : 0;
        double current = charging ? o.gun.pile.power * 1000 / voltage : 0;
        long surplus = 0;
        if (charging) {
            Slot slot = Stations.slotAt(o.gun.pile.station, b.now());
            double price = slot.eltyPrice.doubleValue() + slot.servicePrice.doubleValue();
            double byMoney = (o.prepaid.doubleValue() - o.usage.money) / price;
            double byBattery = (100 - soc) / 100 * o.battery;
            surplus = (long) Math.ceil(Math.max(0, Math.min(byMoney, byBattery)) / o.gun.pile.power * 3600);
        }
        BigDecimal money = o.totalMoney != null ? o.totalMoney : BigDecimal.valueOf(o.usage.money).setScale(2, RoundingMode.HALF_UP);
        return map("charge_order_id", "" + o.id, "state", o.state(), "soc", "" + (int) Math.floor(soc),
                "current", String.format("%.1f", current), "voltage", String.format("%.0f", voltage),
                "used_time", clock(usedSeconds(o)), "surplus_time", clock(surplus), "amount", kwh(o.usage.energy),
                "account_balance", fmt(u.balance), "money", fmt(money));
    }

    private Object stop(Req r) {
        Order o = order(r.user, r.get("order_id"));
        if (o.stopped > 0) {
            throw new Fail(5311, "充电已结束");
        }
        finish(o, b.now(), "手动停止");
        return map("charge_order_id", "" + o.id, "total_money", fmt(o.totalMoney));
    }

    private Map<String, Object> detail(Order o, boolean billing) {
        Station s = o.gun.pile.station;
        BigDecimal elty = eltyMoney(o);
        BigDecimal service = serviceMoney(o);
        BigDecimal total = o.totalMoney != null ? o.totalMoney : elty.add(service);
        Map<String, Object> d = map("id", "" + o.id, "state", o.state(), "station_id", s.id, "station_title", s.title,
                "order_number", o.number, "pile_number", o.gun.pile.number,
                "pile_title", o.gun.pile.title, "gun_title", o.gun.title, "amount", kwh(o.usage.energy),
                "use_time_format", duration(usedSeconds(o)),
                "begin_time_datetime", o.started > 0 ? time(o.started, "yyyy-MM-dd HH:mm:ss") : "",
                "stop_time_datetime", o.stopped > 0 ? time(o.stopped, "yyyy-MM-dd HH:mm:ss") : "",
                "elty_money", fmt(elty), "service_money", fmt(service), "coupon_money", fmt(o.couponMoney),
                "total_money", fmt(total), "pay_money", fmt(o.prepaid), "pay_mode", o.payMode,
                "stop_reason", o.stopReason);
        if (billing) {
            List<Object> list = new ArrayList<>();
            for (Map.Entry<String, double[]> e : o.usage.bySlot.entrySet()) {
                BigDecimal le = BigDecimal.valueOf(e.getValue()[1]).setScale(2, RoundingMode.HALF_UP);
                BigDecimal ls = BigDecimal.valueOf(e.getValue()[2]).setScale(2, RoundingMode.HALF_UP);
                list.add(map("title", e.getKey(), "amount", kwh(e.getValue()[0]), "elty_money", fmt(le),
                        "service_money", fmt(ls), "sum_money", fmt(le.add(ls))));
            }
            d.put("billing", map("list", list));
        }
        return d;
    }

    private Object records(Req r) {
        List<Order> mine = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.mobile.equals(r.user.mobile)) {
                touch(o);
                mine.add(o);
            }
        }
        List<Object> list = new ArrayList<>();
        for (Order o : page(mine, r.get("last_id"), x -> x.id)) {
            list.add(detail(o, false));
        }
        return map("list", list);
    }
}
