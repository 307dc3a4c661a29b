package com.app.hpyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.app.hpyx.presenter.LoginPresenter;
import com.app.hpyx.utils.HttpUtils;
import com.app.hpyx.utils.SPUtils;
import com.app.hpyx.utils.UserUtils;
import com.app.hpyx.viewfeatures.BaseView;

import org.junit.Test;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class CoreTest extends AppTestBase {

    @Test
    public void smsCodeLogsInAndStoresTheSession() {
        login("13900000201");
        assertEquals("13900000201", SPUtils.get(app, "tel", ""));
        assertTrue(String.valueOf(SPUtils.get(app, "access_token", "")).length() > 0);
        assertEquals("reg", backend.requests("/sms/send_code").get(0).get("channel"));
    }

    @Test
    public void wrongCodeGetsTheServersMessageAndStoresNothing() {
        final String[] status = {null};
        new LoginPresenter(new BaseView() {
            public void networkError(String tag) { }
            public void responseError(String tag, String message) { }
            public void responseSuccess(String tag, String method, String s, Map<String, String> map) {
                status[0] = s;
            }
        }).login(app, "13900000202", "000000", "test");
        waitFor(() -> status[0] != null);
        assertNotEquals("success", status[0]);
        assertEquals(0, UserUtils.getLoginType(app));
        assertEquals("", SPUtils.get(app, "access_token", ""));
    }

    @Test
    public void startRefreshesATokenNearItsExpiry() {
        login("13900000203");
        String oldToken = (String) SPUtils.get(app, "access_token", "");
        SPUtils.put(app, "expire_date", (HttpUtils.getTimestamp() + 600) + "");
        int refreshes = backend.requests("/user/refresh_token").size();

        ((MyApplication) app).onCreate();
        waitFor(() -> !oldToken.equals(SPUtils.get(app, "access_token", "")));

        assertEquals(refreshes + 1, backend.requests("/user/refresh_token").size());
        assertEquals(oldToken, backend.requests("/user/refresh_token").get(refreshes).get("access_token"));
        assertEquals(3, UserUtils.getLoginType(app));
    }

    @Test
    public void signingRules() {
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
        assertEquals("pile_number=", HttpUtils.buildSignStr(withNull));

        // YXBASIC signs with the app secret and names the app; YXAUTH signs with a secret derived
        // from the user's token and names the token.
        assertNotEquals(HttpUtils.APP_SERCRET, HttpUtils.getAppSecret("token-a"));
        assertNotEquals(HttpUtils.getAppSecret("token-a"), HttpUtils.getAppSecret("token-b"));
        String auth = HttpUtils.getAuthorization("YXAUTH ", "token-a", "sig");
        assertTrue(auth.startsWith("YXAUTH "));
        assertEquals("token-a:sig", new String(Base64.decode(auth.substring(7), Base64.NO_WRAP)));
    }
}
