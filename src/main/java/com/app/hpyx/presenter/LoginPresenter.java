/*
 * Logs a user in with a mobile number, a code and a device name, and reports the outcome to a
 * BaseView under the tag "login". login signs the parameters with the fixed app id and secret and
 * posts them. On a "success" reply it flattens data into a string map, hands it to UserUtils to
 * record the login, and then notifies the view.
 */
package com.app.hpyx.presenter;

import android.content.Context;

import com.app.hpyx.utils.HttpUtils;
import com.app.hpyx.utils.L;
import com.app.hpyx.utils.NetUtils;
import com.app.hpyx.utils.UserUtils;
import com.app.hpyx.viewfeatures.BaseView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPresenter {
    private String nonce = null;

    private long timestamp = 0;
    private String sign = "";
    private String authorization = "";
    private String parameter = "";
    private String secret = "";

    private BaseView view;

    public LoginPresenter(BaseView view) {
        this.view = view;
    }

    /**
     * mobile and context are final because the response callback reads them after this method has
     * returned.
     */
    public void login(final Context context, final String mobile, String code, String device_name) {
        String uri = "/user/login";

        timestamp = HttpUtils.getServiceTimestamp(context);
        nonce = HttpUtils.getNonce(timestamp + "");


//        拼接参数字符串
        Map<String, String> map = new HashMap<>();
        map.put("nonce", nonce);
        map.put("timestamp", timestamp + "");
        map.put("device", HttpUtils.DEVICE);
        map.put("imei", HttpUtils.getIMEI(context));
        map.put("mobile", mobile);
        map.put("code", code);
        map.put("device_name", device_name);
        // All seven body fields, including device_name, are in the signed map; the post below must
        // send the same set.
        parameter = HttpUtils.buildSignStr(map);
        sign = HttpUtils.md5(parameter + "." + uri + "." + HttpUtils.METHOD + "." + HttpUtils.APP_SERCRET);
        authorization = HttpUtils.getAuthorization("YXBASIC ", HttpUtils.APP_ID, sign);

        // The signature is built before this check; offline, only networkError("login") is
        // reported and nothing is sent.
        if (!NetUtils.isConnected(context)) {
            view.networkError("login");
            return;
        }

        String url = HttpUtils.ROOTURL + uri;

        OkHttpUtils.post()
                .url(url)
                .addParams("device", HttpUtils.DEVICE)
                .addParams("imei", HttpUtils.getIMEI(context))
                .addParams("nonce", nonce)
                .addParams("timestamp", timestamp + "")
                .addParams("mobile", mobile)
                .addParams("code", code)
                .addParams("device_name", device_name)
                .addHeader("Authorization", authorization)
                .addHeader("User-Agent", HttpUtils.getUSERAGENT(context))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        view.responseError("login", id + "");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        L.e(response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Map<String, String> map = new HashMap<>();
                            // A msg other than "success" still goes to responseSuccess with an
                            // empty map, and UserUtils is not called.
                            if ("success".equals(jsonObject.getString("msg"))) {
                                JSONObject retData = jsonObject.getJSONObject("data");

                                // A JSON null, or the string "null", becomes "", and every other
                                // value becomes its string form, one level deep.
                                for (Iterator iterator = retData.keys(); iterator.hasNext(); ) {
                                    String key = String.valueOf(iterator.next());
                                    String value = retData.optString(key);
                                    if (value.equals("null")) {
                                        value = "";
                                    }
                                    map.put(key, value + "");
                                }

                                // The login data is recorded, together with the mobile number the
                                // caller passed in, before the view is told of the success.
                                UserUtils.setUserLoginInfo(context, map, mobile);

                                view.responseSuccess("login", response, jsonObject.getString("msg"), map);
                            } else {
                                view.responseSuccess("login", response, jsonObject.getString("msg"), map);
                            }
                        } catch (JSONException e) {
                            // Bad JSON or a missing msg or data leaves the login unrecorded and
                            // gives the view no callback.
                            e.printStackTrace();
                        }
                    }
                });
    }

}
