/*
 * Checks the app's core flows against the test back end: SMS-code login stores a session, a wrong
 * code stores nothing, and a token near its expiry is refreshed when the application starts. It
 * also checks request signing, and points HttpUtils.ROOTURL at a dead address to see every
 * presenter report its failure to the view under its own tag. Two more cases check that an offline
 * favourite list is reported without being sent, and that a null balance from a local HttpServer
 * still updates ConfigData. Tests that change ROOTURL set it back to backend.url() so later tests
 * reach the back end again.
 */
package com.app.hpyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Base64;

import com.app.hpyx.presenter.*;
import com.app.hpyx.utils.HttpUtils;
import com.app.hpyx.utils.SPUtils;
import com.app.hpyx.utils.UserUtils;
import com.app.hpyx.viewfeatures.*;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CoreTest extends AppTestBase {

    @Test
    public void smsCodeLogsInAndStoresTheSession() {
        login("13900000201");
        assertEquals("13900000201", SPUtils.get(app, "tel", ""));
        assertTrue(String.valueOf(SPUtils.get(app, "access_token", "")).length() > 0);
        // backend.requests lists the parameters of each request to a path in arrival order, so
        // get(0) is the code that login asked for.
        assertEquals("reg", backend.requests("/sms/send_code").get(0).get("channel"));
    }

    @Test
    public void wrongCodeGetsTheServersMessageAndStoresNothing() {
        // A one-element array lets the anonymous view hand its result to the test thread; null
        // means no answer has come yet.
        final String[] status = {null};
        new LoginPresenter(new BaseView() {
            public void networkError(String tag) { }
            public void responseError(String tag, String message) { }
            public void responseSuccess(String tag, String method, String s, Map<String, String> map) {
                // The third argument is the server's status text; the test only needs it to differ
                // from "success".
                status[0] = s;
            }
        }).login(app, "13900000202", "000000", "test");
        waitFor(() -> status[0] != null);
        assertNotEquals("success", status[0]);
        // Login type 0 and an empty access_token show that no session was saved.
        assertEquals(0, UserUtils.getLoginType(app));
        assertEquals("", SPUtils.get(app, "access_token", ""));
    }

    @Test
    public void startRefreshesATokenNearItsExpiry() {
        login("13900000203");
        String oldToken = (String) SPUtils.get(app, "access_token", "");
        // Puts the stored expiry only 600 past HttpUtils.getTimestamp(), so the start-up check
        // treats the token as about to expire.
        SPUtils.put(app, "expire_date", (HttpUtils.getTimestamp() + 600) + "");
        // Counts earlier refreshes so the assertions below look at exactly the one that onCreate
        // sends.
        int refreshes = backend.requests("/user/refresh_token").size();

        ((MyApplication) app).onCreate();
        // The refresh runs asynchronously; the stored token changing shows its answer was saved.
        waitFor(() -> !oldToken.equals(SPUtils.get(app, "access_token", "")));

        assertEquals(refreshes + 1, backend.requests("/user/refresh_token").size());
        // The refresh request must carry the token it replaces.
        assertEquals(oldToken, backend.requests("/user/refresh_token").get(refreshes).get("access_token"));
        assertEquals(3, UserUtils.getLoginType(app));
    }

    @Test
    public void signingRules() {
        // The TreeMap iterates keys in sorted order and the LinkedHashMap in reverse insertion
        // order, so equal strings show that buildSignStr orders the keys itself.
        Map<String, String> sorted = new TreeMap<>();
        Map<String, String> reversed = new LinkedHashMap<>();
        String[] keys = {"timestamp", "nonce", "mobile", "device", "code"};
        for (String key : keys) {
            sorted.put(key, key + "-value");
        }
        for (int i = keys.length - 1; i >= 0; i--) {
            reversed.put(keys[i], keys[i] + "-value");
        }
        assertEquals(HttpUtils.buildSignStr(sorted), HttpUtils.buildSignStr(reversed));
        Map<String, String> withNull = new HashMap<>();
        withNull.put("pile_number", null);
        // A null value is signed as the key with an empty value.
        assertEquals("pile_number=", HttpUtils.buildSignStr(withNull));

        // YXBASIC signs with the app secret and names the app; YXAUTH signs with a secret derived
        // from the user's token and names the token.
        assertNotEquals(HttpUtils.APP_SERCRET, HttpUtils.getAppSecret("token-a"));
        // Each token yields its own secret.
        assertNotEquals(HttpUtils.getAppSecret("token-a"), HttpUtils.getAppSecret("token-b"));
        String auth = HttpUtils.getAuthorization("YXAUTH ", "token-a", "sig");
        assertTrue(auth.startsWith("YXAUTH "));
        // substring(7) drops the 7-character "YXAUTH " prefix; the rest is Base64 of
        // token:signature.
        assertEquals("token-a:sig", new String(Base64.decode(auth.substring(7), Base64.NO_WRAP)));
    }

    /** A view of every kind the presenters below take; it notes each callback as "method tag". */
    private static Object recorder(List<String> calls) {
        // One dynamic proxy implements all seven view interfaces so every presenter below can take
        // it; the handler returns null for each call.
        return Proxy.newProxyInstance(CoreTest.class.getClassLoader(), new Class<?>[] {BasePileView.class,
                BaseMapView.class, BaseChargeRecordView.class, BaseMsgView.class, MyFindListView.class,
                BaseListView.class, FavoriteView.class}, (proxy, method, args) -> {
                    // Only the method name and the first argument, the tag, are kept, so calls
                    // compare as "responseError tag".
                    calls.add(method.getName() + " " + args[0]);
                    return null;
                });
    }

    @Test
    public void failedRequestsReachTheViewUnderTheirTags() throws Exception {
        // Every request goes to an address from deadUrl() and fails.
        HttpUtils.ROOTURL = deadUrl();
        List<String> calls = new ArrayList<>();
        Object v = recorder(calls);
        BaseView b = (BaseView) v;
        new AddPilePresenter(b).add(app, "1,2,3,4", "t", "116.4", "39.9", "10", "c", "p", "c", "d", "a", "r");
        new ArticlePublicPresenter(b).public_content(app, "1", "agreement");
        ChargePresenter charge = new ChargePresenter((BasePileView) v);
        charge.getBasicData(app, "1");
        charge.getRealTimeData(app, "1");
        charge.stopCharge(app, "1");
        charge.getReadyInfo(app, "1", "1");
        charge.getInfoOrder(app, "1");
        new CommentPresenter(b).commit(app, "1", "good");
        new EditPresenter(b).edit(app);
        new InfoPresenter(b).info(app);
        new InfoPresenter(b).myInfo(app);
        new LoginPresenter(b).login(app, "13900000204", "123456", "test");
        new MapPresenter((BaseMapView) v).getMapMarkerList(app, "116.4", "39.9", "5", "0", "0", "1", "1", "1");
        new MyChargeRecordPresenter((BaseChargeRecordView) v).getInfo(app, "1");
        new MyFindListPresenter((MyFindListView) v).getMyFindList(app, "0");
        MyMsgListPresenter msg = new MyMsgListPresenter((BaseMsgView) v);
        msg.rmMsg(app, "1");
        msg.readAll(app, "0");
        msg.rmAll(app, "0");
        new OpinionPresenter(b).opinion(app, "13900000204", "good");
        new PilePresenter((BasePileView) v).getPileinfo(app, "1", "1");
        new QuitPresenter(b).quit(app);
        new RefundPresenter(b).applyInfo(app);
        new RefundPresenter(b).applyAdd(app, "1", "a", "a", "1", "1", "0", "n");
        new RegPresenter(b).reg(app, "13900000204", "123456", "test");
        new ServicePresenter((BaseListView) v).service(app);
        new SetPresenter(b).chargeFinishSwitch(app, "1");
        new SetPresenter(b).pushSwitch(app, "1");
        new SmsPresenter(b).sms(app, "13900000204", "reg");
        new TimePresenter(b).getTime(app);
        new TokenPresenter(b).refreshToken(app, "a", "r", "test");
        new UpdateImagePresenter(b).update(app, "x");
        new UpdatePresenter(b).update(app, "n", "n", "1", "2000-01-01", "1", "1", "1");
        new UpgradePresenter(b).upgrade(app, "1.0");
        new UploadKeyPresenter(b).get_upload_key(app, "2");
        List<String> expected = new ArrayList<>();
        // One expected error per request above, 34 in all; "info" appears twice, once from
        // InfoPresenter.info and once from MyChargeRecordPresenter.getInfo.
        for (String tag : new String[] {"find_add", "public_content", "get_basic_data", "get_realtime_data", "stop",
                "get_ready_info", "info_order", "comment", "edit", "info", "my_info", "login", "marker_list", "info",
                "find_list", "rm", "read_all", "rm_all", "opinion", "pile_get_info", "quit", "apply_info", "apply_add",
                "reg", "service", "charge_finish_switch", "push_switch", "sms", "time", "token", "update_images",
                "update", "upgrade", "get_upload_key"}) {
            expected.add("responseError " + tag);
        }
        // Failures arrive asynchronously and in any order, so the test waits for the count and
        // then compares sorted lists.
        waitFor(() -> calls.size() >= expected.size());
        // ROOTURL is restored before the assertion so a failure here does not leave later tests on
        // the dead address.
        HttpUtils.ROOTURL = backend.url();
        Collections.sort(calls);
        Collections.sort(expected);
        assertEquals(expected, calls);
    }

    @Test
    public void offlineFavoriteListIsReportedOnceAndNotSent() {
        // With no active network the presenter should answer networkError without sending.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        List<String> calls = new ArrayList<>();
        int sent = backend.requests("/favorite/my_list").size();
        new CollectionListPresenter((FavoriteView) recorder(calls)).getFavoriteList(app, "0");
        // No callback can prove that none follows, so the test lets one second pass before
        // checking.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(Arrays.asList("networkError favorite_my_list"), calls);
        assertEquals(sent, backend.requests("/favorite/my_list").size());
    }

    @Test
    public void aNullBalanceStillUpdatesTheView() throws Exception {
        // Port 0 lets the system pick a free loopback port, read back below; the handler answers
        // every path with a success body whose money is null.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", x -> {
            byte[] body = "{\"msg\":\"success\",\"data\":{\"money\":null,\"coupon_num\":\"0\"}}".getBytes();
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        server.start();
        try {
            HttpUtils.ROOTURL = "http://127.0.0.1:" + server.getAddress().getPort();
            // Starting at 5 makes reaching 0 show that the null money was applied.
            ConfigData.money = 5;
            call(v -> new InfoPresenter(v).myInfo(app));
            assertEquals(0, ConfigData.money, 0);
        } finally {
            // stop(0) closes at once; the finally block also restores ROOTURL when the assertion
            // fails.
            server.stop(0);
            HttpUtils.ROOTURL = backend.url();
        }
    }
}
