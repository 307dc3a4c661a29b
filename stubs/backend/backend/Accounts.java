/*
 * Stand-in for the app's back end, account side: SMS codes, login and tokens, profile, settings switches,
 * uploads and the user's files, service list, advert, upgrade, feedback, help articles, reported stations
 * ("finds"), money records, refunds, coupons and messages.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Backend.Fail;
import backend.Backend.Raw;
import backend.Backend.Req;
import backend.Model.Coupon;
import backend.Model.Find;
import backend.Model.Fund;
import backend.Model.Message;
import backend.Model.Refund;
import backend.Model.SmsCode;
import backend.Model.Token;
import backend.Model.UploadKey;
import backend.Model.User;

import static backend.Backend.fmt;
import static backend.Backend.map;
import static backend.Backend.page;
import static backend.Backend.time;

class Accounts {
    static final BigDecimal REFUND_RATE = new BigDecimal("0.006");
    static final BigDecimal MIN_FEE = new BigDecimal("0.01");

    private final Backend b;
    private final Map<String, UploadKey> uploadKeys = new HashMap<>();
    final List<Map<String, String>> opinions = new ArrayList<>();

    Accounts(Backend b) {
        this.b = b;
        b.post("/sms/send_code", false, this::sendCode);
        b.post("/user/login", false, this::login);
        b.post("/user/refresh_token", false, this::refreshToken);
        b.post("/user/quit", true, this::quit);
        b.post("/user/info", true, r -> info(r.user));
        b.post("/user/my_info", true, this::myInfo);
        b.post("/user/edit", true, r -> map("edu_list", options("edu"), "occupy_list", options("occupy"),
                "income_list", options("income")));
        b.post("/user/update", true, this::update);
        b.post("/user/update_images", true, this::updateImages);
        b.post("/user/charge_finish_switch", true, r -> map("state", r.user.chargeFinishSwitch = switchState(r)));
        b.post("/user/push_switch", true, r -> map("state", r.user.pushSwitch = switchState(r)));
        b.post("/file/get_upload_key", true, this::uploadKey);
        b.post("/upload", false, this::upload);
        b.post("/service", false, r -> b.seed.getAsJsonArray("services"));
        b.post("/advert/start", false, this::advert);
        b.post("/upgrade", false, this::upgrade);
        b.post("/opinion/add", false, this::opinion);
        b.post("/help", false, this::helpList);
        b.post("/help/content", false, this::helpContent);
        b.post("/find/add", true, this::findAdd);
        b.post("/find/my_list", true, this::findList);
        b.post("/fund/get_list", true, r -> funds(r, "all"));
        b.post("/fund/get_pay_list", true, r -> funds(r, "pay"));
        b.post("/fund/get_recharge_list", true, r -> funds(r, "recharge"));
        b.post("/refund/apply_info", true, this::applyInfo);
        b.post("/refund/apply_add", true, this::applyAdd);
        b.post("/refund/get_list", true, this::refundList);
        b.post("/coupon/my_list", true, r -> coupons(r, false));
        b.post("/coupon/already_list", true, r -> coupons(r, true));
        b.post("/message/get_list", true, this::messages);
        b.post("/message/rm", true, this::removeMessage);
        b.post("/message/read_all", true, r -> {
            for (Message m : upTo(r)) {
                m.read = true;
            }
            return map();
        });
        b.post("/message/rm_all", true, r -> {
            r.user.messages.removeAll(upTo(r));
            return map();
        });
    }

    /** Users named in seed.json: their balance arrives as a promotion credit. */
    void seedUsers() {
        for (JsonElement e : b.seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = user(o.get("mobile").getAsString());
            u.nick = o.get("nick").getAsString();
            BigDecimal balance = new BigDecimal(o.get("balance").getAsString());
            if (balance.signum() > 0) {
                fund(u, "7", balance);
            }
        }
    }

    /** The user with this phone, made (with a welcome message and the new-user coupons) when new. */
    User user(String mobile) {
        User u = b.users.get(mobile);
        if (u == null) {
            u = new User();
            u.mobile = mobile;
            u.created = b.now();
            b.users.put(mobile, u);
            message(u, "欢迎使用", "欢迎加入！您可以在地图上查找附近的充电站，扫码即可充电。");
            for (JsonElement e : b.seed.getAsJsonArray("coupons")) {
                JsonObject t = e.getAsJsonObject();
                if (t.get("new_user").getAsBoolean()) {
                    Coupon c = new Coupon();
                    c.id = b.nextId();
                    c.title = t.get("title").getAsString();
                    c.money = new BigDecimal(t.get("money").getAsString());
                    c.explain = t.get("explain").getAsString();
                    int days = t.get("days").getAsInt();
                    c.stopDate = days > 0 ? LocalDate.ofEpochDay(b.now() / 86400).plusDays(days)
                            .toString() : null;
                    u.coupons.add(c);
                }
            }
        }
        return u;
    }

    /** Adds a money record and moves the balance by the signed amount. */
    void fund(User u, String channel, BigDecimal signed) {
        fund(u, channel, signed, b.now());
    }

    void fund(User u, String channel, BigDecimal signed, long at) {
        Fund f = new Fund();
        f.id = b.nextId();
        f.created = at;
        f.channel = channel;
        f.type = signed.signum() >= 0 ? "1" : "2";
        f.money = signed.setScale(2, RoundingMode.HALF_UP);
        u.funds.add(f);
        u.balance = u.balance.add(f.money);
    }

    void message(User u, String title, String content) {
        message(u, title, content, b.now());
    }

    void message(User u, String title, String content, long at) {
        Message m = new Message();
        m.id = b.nextId();
        m.title = title;
        m.content = content;
        m.created = at;
        u.messages.add(m);
    }

    boolean usable(Coupon c) {
        return !c.used && (c.stopDate == null || !LocalDate.parse(c.stopDate).isBefore(LocalDate.ofEpochDay(b.now() / 86400)));
    }

    // ---------------------------------------------------------------------------------------------- login

    private Object sendCode(Req r) {
        String mobile = r.get("mobile");
        String channel = r.get("channel");
        if (!mobile.matches("1\\d{10}")) {
            throw new Fail(4001, "手机号码格式错误");
        }
        if (!channel.equals("reg") && !channel.equals("refund")) {
            throw new Fail(4005, "短信类型错误");
        }
        if (channel.equals("refund") && !b.users.containsKey(mobile)) {
            throw new Fail(4006, "该手机号尚未注册");
        }
        b.sms(mobile, channel);
        return map();
    }

    /** Login, which also registers: a new phone gets an account. The code must come from the "reg" channel. */
    private Object login(Req r) {
        String mobile = r.get("mobile");
        if (!mobile.matches("1\\d{10}")) {
            throw new Fail(4001, "手机号码格式错误");
        }
        checkCode(b.codes.get(mobile + "|reg"), r.get("code"));
        User u = user(mobile);
        u.deviceName = r.get("device_name");
        return tokens(u);
    }

    void checkCode(SmsCode c, String code) {
        if (c == null || c.used) {
            throw new Fail(4002, "请先获取验证码");
        }
        if (b.now() - c.created > Backend.CODE_LIFE) {
            throw new Fail(4003, "验证码已过期，请重新获取");
        }
        if (!c.code.equals(code)) {
            throw new Fail(4004, "验证码错误");
        }
        c.used = true;
    }

    private Map<String, Object> tokens(User u) {
        Token t = new Token();
        t.mobile = u.mobile;
        t.access = b.hex(16);
        t.refresh = b.hex(16);
        t.accessExpire = b.now() + Backend.ACCESS_LIFE;
        t.refreshExpire = b.now() + Backend.REFRESH_LIFE;
        b.tokensByAccess.put(t.access, t);
        b.tokensByRefresh.put(t.refresh, t);
        return map("access_token", t.access, "refresh_token", t.refresh, "expire_time", Backend.ACCESS_LIFE,
                "refresh_expire_time", Backend.REFRESH_LIFE, "mobile", u.mobile);
    }

    private Object refreshToken(Req r) {
        Token t = b.tokensByRefresh.get(r.get("refresh_token"));
        if (t == null) {
            throw new Fail(4134, "登录信息无效，请重新登录");
        }
        if (!t.access.equals(r.get("access_token"))) {
            throw new Fail(4136, "登录信息不匹配，请重新登录");
        }
        if (b.now() >= t.refreshExpire) {
            throw new Fail(4135, "登录已过期，请重新登录");
        }
        b.tokensByAccess.remove(t.access);
        b.tokensByRefresh.remove(t.refresh);
        User u = b.users.get(t.mobile);
        u.deviceName = r.get("device_name");
        return tokens(u);
    }

    private Object quit(Req r) {
        b.tokensByAccess.values().removeIf(t -> t.mobile.equals(r.user.mobile));
        b.tokensByRefresh.values().removeIf(t -> t.mobile.equals(r.user.mobile));
        return map();
    }

    // ---------------------------------------------------------------------------------------------- profile

    private Map<String, Object> info(User u) {
        return map("mobile", u.mobile, "user_image", b.fileUrl(u.image), "user_real_name", u.realName,
                "user_nick", u.nick, "user_sex", u.sex, "sex_title", u.sex.equals("1") ? "男" : u.sex.equals("2") ? "女" : "",
                "user_birthday", u.birthday, "user_edu_id", u.eduId, "edu_title", optionTitle("edu", u.eduId),
                "user_occupy_id", u.occupyId, "occupy_title", optionTitle("occupy", u.occupyId),
                "user_income_id", u.incomeId, "income_title", optionTitle("income", u.incomeId));
    }

    private Object myInfo(Req r) {
        int coupons = 0;
        for (Coupon c : r.user.coupons) {
            if (usable(c)) {
                coupons++;
            }
        }
        boolean unread = false;
        for (Message m : r.user.messages) {
            unread |= !m.read;
        }
        return map("money", fmt(r.user.balance), "coupon_num", "" + coupons, "sms_state", unread ? "1" : "0");
    }

    private JsonArray options(String kind) {
        return b.seed.getAsJsonObject("profile").getAsJsonArray(kind);
    }

    private String optionTitle(String kind, String id) {
        for (JsonElement e : options(kind)) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject().get("title").getAsString();
            }
        }
        return "";
    }

    private String optionId(String kind, String id) {
        return optionTitle(kind, id).isEmpty() ? "0" : id;
    }

    private Object update(Req r) {
        User u = r.user;
        u.realName = r.get("user_real_name");
        u.nick = r.get("user_nick");
        String sex = r.get("user_sex");
        u.sex = sex.equals("1") || sex.equals("2") ? sex : "0";
        String birthday = r.get("user_birthday");
        if (birthday.matches("\\d{4}-\\d{2}-\\d{2}")) {
            u.birthday = birthday;      // a label that is not a date (e.g. the picker's placeholder) keeps the old one
        }
        u.eduId = optionId("edu", r.get("user_edu_id"));
        u.occupyId = optionId("occupy", r.get("user_occupy_id"));
        u.incomeId = optionId("income", r.get("user_income_id"));
        return map();
    }

    /** A path of a file on this server, from a path or a full URL of it. */
    private String localPath(String s) {
        String p = s.trim();
        if (p.startsWith(b.url())) {
            p = p.substring(b.url().length());
        }
        return p;
    }

    private Object updateImages(Req r) {
        String path = localPath(r.get("images"));
        if (!b.files.containsKey(path)) {
            throw new Fail(4401, "图片不存在，请重新上传");
        }
        r.user.image = path;
        return map("image", path);
    }

    private String switchState(Req r) {
        String s = r.get("state");
        if (!s.equals("0") && !s.equals("1")) {
            throw new Fail(4007, "参数错误");
        }
        return s;
    }

    // ---------------------------------------------------------------------------------------------- uploads

    private Object uploadKey(Req r) {
        String type = r.get("type");
        if (!type.equals("1") && !type.equals("2")) {
            throw new Fail(4007, "参数错误");
        }
        UploadKey k = new UploadKey();
        k.type = type;
        k.mobile = r.user.mobile;
        k.expire = b.now() + 1800;
        k.authorization = b.hex(16);
        String dir = type.equals("1") ? "/files/avatar/" : "/files/find/";
        k.policy = Base64.getEncoder().encodeToString(b.gson.toJson(map("save-key", dir + "{random32}{.suffix}",
                "expiration", k.expire)).getBytes(StandardCharsets.UTF_8));
        uploadKeys.put(k.authorization, k);
        return map("form_url", b.url() + "/upload", "authorization", k.authorization, "policy", k.policy);
    }

    /** The form upload: multipart policy, authorization, file. Answers in the storage style (code/message/url). */
    private Object upload(Req r) {
        UploadKey k = uploadKeys.get(r.get("authorization"));
        if (k == null || !k.policy.equals(r.get("policy")) || b.now() >= k.expire) {
            return new Raw(map("code", 401, "message", "authorization failed", "msg", "上传凭证无效", "errcode", 4402));
        }
        byte[] data = r.files.get("file");
        if (data == null || data.length == 0) {
            return new Raw(map("code", 400, "message", "file missing", "msg", "请选择图片", "errcode", 4403));
        }
        String name = r.get("file").toLowerCase();
        int dot = name.lastIndexOf('.');
        String suffix = dot >= 0 && name.length() - dot <= 5 ? name.substring(dot) : ".jpg";
        String path = (k.type.equals("1") ? "/files/avatar/" : "/files/find/") + b.hex(16) + suffix;
        b.files.put(path, data);
        return new Raw(map("code", 200, "message", "ok", "url", path, "msg", "success", "errcode", 0,
                "data", map("url", path)));
    }

    private Object findAdd(Req r) {
        String title = r.get("title");
        if (title.isEmpty()) {
            throw new Fail(4501, "请输入电站名称");
        }
        Find f = new Find();
        f.id = b.nextId();
        f.created = b.now();
        f.title = title;
        f.address = r.get("address");
        f.remark = r.get("remark");
        for (String s : r.get("imgs").split(",")) {
            if (!s.trim().isEmpty()) {
                f.imgs.add(localPath(s));
            }
        }
        for (String k : new String[]{"lon", "lat", "acc", "country", "province", "city", "district"}) {
            f.place.put(k, r.get(k));
        }
        r.user.finds.add(f);
        return map("id", "" + f.id);
    }

    private Object findList(Req r) {
        List<Object> list = new ArrayList<>();
        for (Find f : page(r.user.finds, r.get("last_id"), x -> x.id)) {
            List<Object> imgs = new ArrayList<>();
            for (String p : f.imgs) {
                imgs.add(map("url", b.fileUrl(p)));
            }
            list.add(map("id", "" + f.id, "title", f.title, "address", f.address, "remark", f.remark, "state", f.state,
                    "create_time", time(f.created, "yyyy-MM-dd HH:mm"), "imgs", imgs));
        }
        return map("list", list);
    }

    // ---------------------------------------------------------------------------------------------- public content

    private Object advert(Req r) {
        JsonObject a = b.seed.getAsJsonObject("advert");
        return map("title", a.get("title").getAsString(), "pic_url", b.url() + "/files/advert.png",
                "stop_time", a.get("stop_time").getAsString());
    }

    private Object upgrade(Req r) {
        JsonObject u = b.seed.getAsJsonObject("upgrade");
        String latest = u.get("version").getAsString();
        String code = newer(latest, r.get("version")) ? "1" : "0";
        return map("code", code, "info", map("code", code, "version", latest, "content", u.get("content").getAsString(),
                "download_url", b.url() + "/download/hpyx-" + latest + ".apk"));
    }

    /** Whether version a is above version b, by their numeric parts. */
    static boolean newer(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? Backend.parseLong(x[i].replaceAll("\\D", ""), 0) : 0;
            long q = i < y.length ? Backend.parseLong(y[i].replaceAll("\\D", ""), 0) : 0;
            if (p != q) {
                return p > q;
            }
        }
        return false;
    }

    private Object opinion(Req r) {
        if (r.get("content").isEmpty()) {
            throw new Fail(4601, "请输入反馈内容");
        }
        Map<String, String> o = new HashMap<>();
        o.put("mobile", r.get("mobile"));
        o.put("content", r.get("content"));
        o.put("time", time(b.now(), "yyyy-MM-dd HH:mm:ss"));
        opinions.add(o);
        return map();
    }

    private Object helpList(Req r) {
        List<JsonObject> type = new ArrayList<>();
        for (JsonElement e : b.seed.getAsJsonArray("help")) {
            if (e.getAsJsonObject().get("type").getAsString().equals(r.get("type"))) {
                type.add(e.getAsJsonObject());
            }
        }
        List<Object> list = new ArrayList<>();
        for (JsonObject h : page(type, r.get("last_id"), x -> x.get("id").getAsLong())) {
            list.add(map("id", h.get("id").getAsString(), "title", h.get("title").getAsString(),
                    "type", h.get("type").getAsString()));
        }
        return map("list", list);
    }

    private Object helpContent(Req r) {
        for (JsonElement e : b.seed.getAsJsonArray("help")) {
            JsonObject h = e.getAsJsonObject();
            if (h.get("id").getAsString().equals(r.get("id"))) {
                return map("id", h.get("id").getAsString(), "title", h.get("title").getAsString(),
                        "content", h.get("content").getAsString());
            }
        }
        throw new Fail(4701, "文章不存在");
    }

    /** The service web page (invoices). */
    String invoicePage() {
        StringBuilder rows = new StringBuilder();
        for (JsonElement e : b.seed.getAsJsonArray("services")) {
            for (JsonElement s : e.getAsJsonObject().getAsJsonArray("list")) {
                JsonObject o = s.getAsJsonObject();
                rows.append("<li><b>").append(o.get("title").getAsString()).append("</b>：")
                        .append(o.get("content").getAsString()).append("</li>");
            }
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>发票服务</title></head>"
                + "<body><h2>发票服务</h2><p>充电订单完成后可申请开具电子发票。请在“我的 - 充电记录”中核对订单，"
                + "然后联系客服，提供订单编号、发票抬头和税号，电子发票将发送到您的邮箱。</p><ul>" + rows
                + "</ul></body></html>";
    }

    // ---------------------------------------------------------------------------------------------- money

    private Object funds(Req r, String which) {
        List<Fund> chosen = new ArrayList<>();
        for (Fund f : r.user.funds) {
            if (which.equals("all") || (which.equals("pay") && f.type.equals("2"))
                    || (which.equals("recharge") && (f.channel.equals("1") || f.channel.equals("2")))) {
                chosen.add(f);
            }
        }
        List<Object> list = new ArrayList<>();
        for (Fund f : page(chosen, r.get("last_id"), x -> x.id)) {
            list.add(map("id", "" + f.id, "create_date", time(f.created, "yyyy-MM-dd HH:mm"), "channel", f.channel,
                    "type", f.type, "money", fmt(f.money)));
        }
        return map("list", list);
    }

    private Object applyInfo(Req r) {
        return map("surplus_money", fmt(r.user.balance), "mobile_format", Backend.mask(r.user.mobile),
                "mobile", r.user.mobile, "service", REFUND_RATE.toPlainString(), "min_service", fmt(MIN_FEE));
    }

    /** Refund to Alipay: the fee is the rate of the amount, rounded up to cents, at least 0.01. */
    private Object applyAdd(Req r) {
        User u = r.user;
        checkCode(b.codes.get(u.mobile + "|refund"), r.get("code"));
        String alipay = r.get("alipay");
        if (alipay.isEmpty()) {
            throw new Fail(4801, "请输入支付宝账号");
        }
        if (!alipay.equals(r.get("alipay_confirm"))) {
            throw new Fail(4802, "两次输入的支付宝账号不一致");
        }
        if (r.get("user_name").isEmpty()) {
            throw new Fail(4803, "请输入支付宝实名");
        }
        BigDecimal total = Backend.money(r.get("total"));
        if (total == null || total.signum() <= 0) {
            throw new Fail(4804, "请输入退款金额");
        }
        if (total.compareTo(u.balance) > 0) {
            throw new Fail(4805, "退款金额超出可退余额");
        }
        BigDecimal fee = total.multiply(REFUND_RATE).setScale(2, RoundingMode.UP).max(MIN_FEE);
        BigDecimal refund = total.subtract(fee);
        if (refund.signum() <= 0) {
            throw new Fail(4806, "退款金额过小");
        }
        Refund f = new Refund();
        f.id = b.nextId();
        f.tradeNo = "R" + time(b.now(), "yyyyMMddHHmmss") + f.id;
        f.created = b.now();
        f.alipay = alipay;
        f.userName = r.get("user_name");
        f.total = total;
        f.refund = refund;
        f.service = fee;
        u.refunds.add(f);
        fund(u, "5", refund.negate());
        fund(u, "4", fee.negate());
        message(u, "退费申请已提交", "您申请退费" + fmt(total) + "元，手续费" + fmt(fee) + "元，实际到账" + fmt(refund)
                + "元，将退至支付宝账号" + alipay + "。");
        return map("id", "" + f.id, "refund", fmt(refund), "service", fmt(fee));
    }

    private Object refundList(Req r) {
        List<Object> list = new ArrayList<>();
        for (Refund f : page(r.user.refunds, r.get("last_id"), x -> x.id)) {
            list.add(map("id", "" + f.id, "refund_trade_no", f.tradeNo, "user_id", r.user.mobile,
                    "create_time", "" + f.created, "alipay_account", f.alipay, "alipay_user_name", f.userName,
                    "total_money", fmt(f.total), "refund_money", fmt(f.refund), "service_money", fmt(f.service),
                    "time_end", f.timeEnd > 0 ? "" + f.timeEnd : "", "state", f.state, "fail_text", f.failText,
                    "create_date", time(f.created, "yyyy-MM-dd"), "create_datetime", time(f.created, "yyyy-MM-dd HH:mm:ss"),
                    "time_end_date", f.timeEnd > 0 ? time(f.timeEnd, "yyyy-MM-dd") : "",
                    "time_end_datetime", f.timeEnd > 0 ? time(f.timeEnd, "yyyy-MM-dd HH:mm:ss") : ""));
        }
        return map("list", list);
    }

    /** Coupons: not used (state 0 valid, 2 expired), or used (state 1). */
    private Object coupons(Req r, boolean used) {
        List<Coupon> chosen = new ArrayList<>();
        for (Coupon c : r.user.coupons) {
            if (c.used == used) {
                chosen.add(c);
            }
        }
        List<Object> list = new ArrayList<>();
        for (Coupon c : page(chosen, r.get("last_id"), x -> x.id)) {
            list.add(map("id", "" + c.id, "money", fmt(c.money), "title", c.title, "explain", c.explain,
                    "state", c.used ? "1" : usable(c) ? "0" : "2", "stop_date", c.stopDate == null ? "永不过期" : c.stopDate,
                    "use_time", c.used ? time(c.usedTime, "yyyy-MM-dd HH:mm") : ""));
        }
        return map("list", list);
    }

    // ---------------------------------------------------------------------------------------------- messages

    private Object messages(Req r) {
        List<Object> list = new ArrayList<>();
        for (Message m : page(r.user.messages, r.get("last_id"), x -> x.id)) {
            list.add(map("id", "" + m.id, "title", m.title, "content", m.content,
                    "create_time", time(m.created, "yyyy-MM-dd HH:mm"), "state", m.read ? "1" : "0"));
        }
        return map("list", list);
    }

    private Object removeMessage(Req r) {
        boolean removed = r.user.messages.removeIf(m -> ("" + m.id).equals(r.get("message_id")));
        if (!removed) {
            throw new Fail(4901, "消息不存在");
        }
        return map("state", "1");
    }

    /** The user's messages up to last_id ("0" = all of them). */
    private List<Message> upTo(Req r) {
        long last = Backend.parseLong(r.get("last_id"), 0);
        List<Message> out = new ArrayList<>();
        for (Message m : r.user.messages) {
            if (last <= 0 || m.id <= last) {
                out.add(m);
            }
        }
        return out;
    }
}
