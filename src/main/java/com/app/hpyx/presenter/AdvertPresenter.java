/*
 * Fetches the startup advert from "/advert/start" and hands its data to a BaseView under the tag
 * "advert". getAdvert signs only the nonce, timestamp, device and imei with the app-wide
 * HttpUtils.APP_SERCRET. It sends HttpUtils.APP_ID under the "YXBASIC " scheme, so no stored
 * access token is read. On a "success" reply the data object's entries are flattened into a string
 * map; any other msg reaches the view with an empty map.
 */
package com.app.hpyx.presenter;

import android.content.Context;

import com.app.hpyx.utils.HttpUtils;
import com.app.hpyx.utils.L;
import com.app.hpyx.utils.NetUtils;
import com.app.hpyx.viewfeatures.BaseView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动广告
 * 异步调用
 */
public class AdvertPresenter {
    private String nonce = null;
    private long timestamp = 0;
    private String sign = "";
    private String authorization = "";
    private String parameter = "";

    private String secret = "";
    private BaseView view;

    public AdvertPresenter(BaseView view) {
        this.view = view;
    }

    /**
     * 获取启动广告
     */
    public void getAdvert(final Context context) {
        final String uri = "/advert/start";
        timestamp = HttpUtils.getServiceTimestamp(context);
        // The nonce is made from the server timestamp fetched just before, and both go into the
        // sign and into the form.
        nonce = HttpUtils.getNonce(timestamp + "");
        Map<String, String> params = new HashMap<>();
        params.put("nonce", nonce);
        params.put("timestamp", timestamp + "");
        params.put("device", HttpUtils.DEVICE);
        params.put("imei", HttpUtils.getIMEI(context));

        parameter = HttpUtils.buildSignStr(params);
        sign = HttpUtils.md5(parameter + "." + uri + "." + HttpUtils.METHOD + "." + HttpUtils.APP_SERCRET);
        authorization = HttpUtils.getAuthorization("YXBASIC ", HttpUtils.APP_ID, sign);
        // Offline, networkError("advert") is reported and nothing is sent; the signing values
        // above stay in the fields regardless.
        if (!NetUtils.isConnected(context)) {
            view.networkError("advert");
            return;
        }
        String url = HttpUtils.ROOTURL + uri;
        PostFormBuilder builder = OkHttpUtils.post();
        builder.url(url);
        builder.addParams("device", HttpUtils.DEVICE);
        builder.addParams("imei", HttpUtils.getIMEI(context));
        builder.addParams("nonce", nonce);
        builder.addParams("timestamp", timestamp + "");
        builder.addHeader("Authorization", authorization);
        builder.addHeader("User-Agent", HttpUtils.getUSERAGENT(context));
        builder
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Unlike the other presenters here, the second argument is the exception's
                        // text rather than the callback id.
                        view.responseError("advert",e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        L.e(response);
                        try {
                            JSONObject json = new JSONObject(response);
                            Map<String, String> map = new HashMap<>();
                            if (!"success".equals(json.getString("msg"))) {
                                view.responseSuccess("advert", response, json.getString("msg"), map);
                            } else {
                                // A missing or non-object data value throws JSONException, which
                                // is caught below, so the view gets no callback at all.
                                JSONObject data_json = json.getJSONObject("data");
                                Iterator<?> iterator = data_json.keys();
                                while (iterator.hasNext()) {
                                    String key = String.valueOf(iterator.next());
                                    // optString yields "null" for a JSON null, which is mapped to
                                    // "" next, and a real string "null" is emptied too. Nested
                                    // objects or arrays arrive as their JSON text; for example,
                                    // {"url":null,"time":3} gives url "" and time "3".
                                    String value = data_json.optString(key);
                                    map.put(key, value.equals("null") ? "" : value + "");
                                }
                                view.responseSuccess("advert", response, json.getString("msg"), map);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
