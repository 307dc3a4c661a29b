/*
 * Renews the user's session tokens. refreshToken signs access_token, refresh_token and device_name
 * together with the common fields, using the app-level APP_ID and APP_SERCRET under a "YXBASIC "
 * header. It posts them to /user/refresh_token. On a success reply the data object is flattened
 * into a string map and handed to UserUtils.setRefreshTokenInfo, which decides what to keep.
 */
package com.app.hpyx.presenter;

import android.content.Context;

import com.app.hpyx.utils.HttpUtils;
import com.app.hpyx.utils.NetUtils;
import com.app.hpyx.utils.UserUtils;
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
 * Exchanges the refresh token for new token info and stores it through UserUtils. Apart from
 * networkError and responseError, the view is never called.
 */
public class TokenPresenter {
    private BaseView view;

    private String nonce = null;
    private long timestamp = 0;
    private String sign = "";
    private String authorization = "";// Authorization认证串
    private String parameter = "";
    private String secret = "";

    public TokenPresenter(BaseView baseView) {
        view = baseView;
    }


    /**
     * The access token here travels only as a signed form field; it is not used to derive the
     * signing secret as in the user-update presenters.
     */
    public void refreshToken(final Context context, final String access_token, String refresh_token, String device_name) {
        final String method = "/user/refresh_token";
        //请求公共参数
        timestamp = HttpUtils.getServiceTimestamp(context);
        nonce = HttpUtils.getNonce("" + timestamp);

        // Same key set as the form below; the signature covers all seven fields.
        Map<String, String> datas = new HashMap<>();
        datas.put("nonce", nonce);
        datas.put("timestamp", "" + timestamp);
        datas.put("device", HttpUtils.DEVICE);
        datas.put("imei", HttpUtils.getIMEI(context));
        //提交数据
        datas.put("access_token", access_token);
        datas.put("refresh_token", refresh_token);
        datas.put("device_name", device_name);

        parameter = HttpUtils.buildSignStr(datas);
        // Dot-joined signature over the parameter string, method path, HttpUtils.METHOD and
        // APP_SERCRET.
        sign = HttpUtils.md5(parameter + "." + method + "." + HttpUtils.METHOD + "." + HttpUtils.APP_SERCRET);
        authorization = HttpUtils.getAuthorization("YXBASIC ", HttpUtils.APP_ID, sign);

        // The connectivity check follows signing, so an offline call still overwrites nonce,
        // timestamp, sign and authorization but sends nothing.
        if (!NetUtils.isConnected(context)) {
            view.networkError("token");
            return;
        }

        String url = HttpUtils.ROOTURL + method;

        PostFormBuilder builder = OkHttpUtils.post()
                .url(url)
                .addParams("device", HttpUtils.DEVICE)
                .addParams("imei", HttpUtils.getIMEI(context))
                .addParams("nonce", nonce)
                .addParams("timestamp", "" + timestamp)
                //提交数据
                .addParams("access_token", access_token)
                .addParams("refresh_token", refresh_token)
                .addParams("device_name", device_name)

                .addHeader("Authorization", authorization);
        builder.addHeader("User-Agent", HttpUtils.getUSERAGENT(context));
        builder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A transport failure reaches the view with the tag "token" and the request id as
                // text.
                view.responseError("token", id + "");
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    Map<String, String> map = new HashMap<>();
                    // Success is judged only by msg; data must then be present, or getJSONObject
                    // throws into the catch below.
                    if ("success".equals(jsonObject.getString("msg"))) {
                        JSONObject datas = jsonObject.getJSONObject("data");
                        Iterator<?> iterator = datas.keys();

                        while (iterator.hasNext()) {
                            String key = String.valueOf(iterator.next()); // 获取key
                            String value = datas.optString(key); // 获得value
                            // A JSON null, or the text null, is stored as an empty string so later
                            // readers never see the literal word.
                            if (value.equals("null")) {
                                value = "";
                            }
                            map.put(key, "" + value);
                        }

                        // The whole flattened map is passed on, including any keys this code does
                        // not know about.
                        UserUtils.setRefreshTokenInfo(context, map);

                    } else {
                        // error codes are read but not handled here
                        String errcode = jsonObject.getString("errcode");

                        // getString above throws if a failure reply has no errcode, which sends
                        // control to the catch. For every code, listed or not, the view receives
                        // nothing.
                        if ("4135".equals(errcode)) {
                        } else if ("4134".equals(errcode)) {
                        } else if ("4136".equals(errcode)) {
                        } else if ("4012".equals(errcode)) {
                        } else if ("4013".equals(errcode)) {
                        } else if ("4014".equals(errcode)) {
                        } else if ("4021".equals(errcode)) {
                        }

                    }

                } catch (JSONException e) {
                    // Parse failures leave the stored token info unchanged and only print a stack
                    // trace.
                    e.printStackTrace();
                }
            }
        });
    }
}
