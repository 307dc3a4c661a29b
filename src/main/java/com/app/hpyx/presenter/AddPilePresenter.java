/*
 * Posts a found-point entry with images, title, coordinates and address fields to "/find/add" and
 * reports the outcome to a BaseView under the tag "find_add". add reads the stored access token
 * and derives a secret from it. It signs the request fields together with the path, method and
 * secret, and puts the signature in an Authorization header. The network check comes only after
 * signing, and the reply arrives later on a StringCallback. The fields hold the values of the most
 * recent call and are overwritten each time.
 */
package com.app.hpyx.presenter;

import android.content.Context;

import com.app.hpyx.utils.HttpUtils;
import com.app.hpyx.utils.L;
import com.app.hpyx.utils.NetUtils;
import com.app.hpyx.utils.SPUtils;
import com.app.hpyx.viewfeatures.BaseView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 异步调用
 */
public class AddPilePresenter {

    private String nonce = null;
    private long timestamp = 0;
    private String sign = "";
    private String authorization = "";
    private String parameter = "";

    private String secret = "";
    private String access_token = "";
    private BaseView view;


    public AddPilePresenter(BaseView view) {
        this.view = view;
    }

    /**
     * 添加发现桩点
     */
    public void add(final Context context, String imgs, String title, String lon, String lat, String acc, String country, String province,
                    String city, String district, String address, String remark) {
        final String uri = "/find/add";
        timestamp = HttpUtils.getServiceTimestamp(context);
        nonce = HttpUtils.getNonce(timestamp + "");
        // A missing token reads as the default "", and the "" + prefix turns any stored value into
        // a string; when connected, the request is still signed and sent with it.
        access_token = "" + SPUtils.get(context, "access_token", "");
        secret = HttpUtils.getAppSecret(access_token);
        Map<String, String> params = new HashMap<>();
        params.put("nonce", nonce);
        params.put("timestamp", timestamp + "");
        params.put("device", HttpUtils.DEVICE);
        params.put("imei", HttpUtils.getIMEI(context));
        // The + "" turns each argument into a string, so a null lon is signed and sent as the text
        // "null", while "116.4" stays "116.4".
        params.put("imgs", imgs + "");
        params.put("title", title + "");
        params.put("lon", lon + "");
        params.put("lat", lat + "");
        params.put("acc", acc + "");
        params.put("country", country + "");
        params.put("province", province + "");
        params.put("city", city + "");
        params.put("district", district + "");
        params.put("address", address + "");
        params.put("remark", remark + "");
        // The sign covers exactly this map, and the form fields below repeat it entry by entry. A
        // field added to or renamed in only one place makes the sign describe data that is not the
        // data sent.
        parameter = HttpUtils.buildSignStr(params);
        // The signed text is the parameter string, the path, HttpUtils.METHOD and the
        // token-derived secret, joined by dots and hashed with md5.
        sign = HttpUtils.md5(parameter + "." + uri + "." + HttpUtils.METHOD + "." + secret);

        authorization = HttpUtils.getAuthorization("YXAUTH ", access_token, sign);
        // When offline, the view gets networkError and no request is made, though nonce, sign and
        // authorization have already been computed and stored.
        if (!NetUtils.isConnected(context)) {
            view.networkError("find_add");
            return;
        }
        String url = HttpUtils.ROOTURL + uri;
        PostFormBuilder builder = OkHttpUtils.post();
        builder.url(url);
        builder.addParams("device", HttpUtils.DEVICE);
        builder.addParams("imei", HttpUtils.getIMEI(context));
        builder.addParams("nonce", nonce);
        builder.addParams("timestamp", timestamp + "");
        builder.addParams("imgs", imgs + "");
        builder.addParams("title", title + "");
        builder.addParams("lon", lon + "");
        builder.addParams("lat", lat + "");
        builder.addParams("acc", acc + "");
        builder.addParams("country", country + "");
        builder.addParams("province", province + "");
        builder.addParams("city", city + "");
        builder.addParams("district", district + "");
        builder.addParams("address", address + "");
        builder.addParams("remark", remark + "");
        builder.addHeader("Authorization", authorization);
        builder.addHeader("User-Agent", HttpUtils.getUSERAGENT(context));

        builder
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The view gets the callback id as text, not the exception, so the cause
                        // of the failure is not passed on.
                        view.responseError("find_add", id + "");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // A body that is not JSON or lacks "msg" throws JSONException, which is
                        // caught, so the view gets no callback. The map is always empty for this
                        // call.
                        L.e(response);
                        try {
                            JSONObject json = new JSONObject(response);
                            Map<String, String> map = new HashMap<>();
                            if (!"success".equals(json.getString("msg"))) {
                                view.responseSuccess("find_add", response, json.getString("msg"), map);
                            } else {
                                view.responseSuccess("find_add", response, json.getString("msg"), map);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }
}
