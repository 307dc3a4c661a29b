/*
 * Logs the user out on the server through a signed, asynchronous POST that carries only the common
 * signing fields. The signature is built from the stored token and a derived secret, like the
 * other presenters. Only after the server answers "success" is UserUtils.quitInfo run, and then
 * the view is told under the tag "quit". A reply that is not a success reports the server's
 * errcode in place of the message.
 */
package com.app.hpyx.presenter;

import android.content.Context;

import com.app.hpyx.utils.HttpUtils;
import com.app.hpyx.utils.L;
import com.app.hpyx.utils.NetUtils;
import com.app.hpyx.utils.SPUtils;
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

public class QuitPresenter {

    /**
     * Signing state overwritten by each call to quit and never read by the callbacks.
     */
    private String nonce = null;
    private long timestamp = 0;
    private String sign = "";
    private String authorization = "";
    private String parameter = "";
    private String secret = "";
    private String access_token = "";

    private BaseView view;

    public QuitPresenter(BaseView view) {
        this.view = view;
    }

    /**
     * 退出登录
     */
    public void quit(Context context){
        // quit sends no parameters beyond nonce, timestamp, device and imei, so only those four
        // are signed.
        String uri = "/user/quit";
        timestamp = HttpUtils.getServiceTimestamp(context);
        nonce = HttpUtils.getNonce(timestamp + "");
        access_token = SPUtils.get(context, "access_token", "") + "";
        secret = HttpUtils.getAppSecret(access_token);
        Map<String, String> params = new HashMap<>();
        params.put("nonce", nonce);
        params.put("timestamp", timestamp + "");
        params.put("device", HttpUtils.DEVICE);
        params.put("imei", HttpUtils.getIMEI(context));
        parameter = HttpUtils.buildSignStr(params);
        sign = HttpUtils.md5(parameter + "." + uri + "." + HttpUtils.METHOD + "." + secret);
        authorization = HttpUtils.getAuthorization("YXAUTH ",access_token,sign);
        if (!NetUtils.isConnected(context)) {
            view.networkError("quit");
            return;
        }

        String url = HttpUtils.ROOTURL + uri;

        OkHttpUtils.post()
                .url(url)
                .addParams("device", HttpUtils.DEVICE)
                .addParams("imei", HttpUtils.getIMEI(context))
                .addParams("nonce", nonce)
                .addParams("timestamp", timestamp + "")
                .addHeader("Authorization", authorization)
                .addHeader("User-Agent",HttpUtils.getUSERAGENT(context))
                .build()
                .execute(new StringCallback() {
                    // Request failures reach the view as responseError, and local login data is
                    // kept.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        view.responseError("quit", id + "");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        L.e(response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Map<String,String> map = new HashMap<>();
                            // A success reply must still contain a "data" object. Without it,
                            // getJSONObject throws, and neither quitInfo nor the view callback
                            // runs.
                            if ("success".equals(jsonObject.getString("msg"))) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                Iterator<?> iterator = data.keys();
                                while (iterator.hasNext()) {
                                    String key = String.valueOf(iterator.next());
                                    String value = data.optString(key);
                                    map.put(key, value.equals("null") ? "" : value + "");
                                }
                                // quitInfo runs before the view is notified, so the view handles
                                // the success with that call already done.
                                UserUtils.quitInfo(context);
                                view.responseSuccess("quit", response, jsonObject.getString("msg"), map);
                            } else {
                                // On failure the errcode value, not msg, goes in the message
                                // argument. If the reply lacks errcode, getString throws and the
                                // view receives nothing.
                                view.responseSuccess("quit", response, jsonObject.getString("errcode"), map);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }
}
