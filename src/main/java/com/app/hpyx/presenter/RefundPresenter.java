/*
 * Posts the two refund requests, both of which need a login token: one loads the refund
 * application page data and one submits an application. Each method writes fresh signing values
 * into the instance fields and signs the parameter map with a secret derived from the stored
 * access token. If the device is offline, it stops with view.networkError and sends no request. A
 * reply is parsed as JSON and flattened into a string map that goes to view.responseSuccess
 * whether or not msg is "success", while transport failures go to view.responseError. Each method
 * reports under its own tag, so one BaseView can tell the results apart.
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
import com.zhy.http.okhttp.request.RequestCall;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 退款模块接口
 */
public class RefundPresenter {
    // 请求所需参数
    private String nonce = null;
    /**
     * The signing values are overwritten at the start of every call and are never read by the
     * callbacks, so they only need to stay consistent within a single method run.
     */
    private long timestamp = 0 ;
    private String sign = "" ;
    private String authorization = "" ;
    private String parameter = "";
    private String secret = "" ;
    private String access_token = "" ;
    // 请求的回调接口
    private BaseView view;


    public RefundPresenter(BaseView view) {
        this.view = view;
    }

    /**
     * 退款申请页
     */
    public void applyInfo(final Context context) {
        final String path = "/refund/apply_info";
        // The timestamp and nonce come first because both go into the signed map and into the form
        // body; the nonce is derived from the timestamp's decimal text.
        this.timestamp = HttpUtils.getServiceTimestamp(context);
        this.nonce = HttpUtils.getNonce(timestamp + "");
        // The stored "access_token" value is read with a default of "", and appending "" turns it
        // into a String. With no stored token, the request is still signed and sent with an empty
        // token.
        this.access_token = SPUtils.get(context, "access_token", "") + "";
        this.secret = HttpUtils.getAppSecret(access_token);

        // The signed map holds the same keys the form posts below; for this page those are nonce,
        // timestamp, device and imei.
        Map<String, String> map = new HashMap<>();
        map.put("nonce", nonce);
        map.put("timestamp", timestamp + "");
        map.put("device", HttpUtils.DEVICE);
        map.put("imei", HttpUtils.getIMEI(context));

        parameter = HttpUtils.buildSignStr(map);
        // The signature is an md5 of four parts joined by dots: the built parameter string, then
        // "/refund/apply_info", then METHOD, then the token-derived secret.
        sign = HttpUtils.md5(parameter + "." + path + "." + HttpUtils.METHOD + "." + secret);
        // YXAUTH pairs the access token with the signature, whereas the presenters for register,
        // service list and SMS use YXBASIC with the app id.
        authorization = HttpUtils.getAuthorization("YXAUTH ", access_token, sign);

        // The connectivity check runs after signing, so the fields are updated even when nothing
        // is sent. When offline, the view gets networkError("apply_info") and no other callback.
        if (!NetUtils.isConnected(context)) {
            view.networkError("apply_info");
            return;
        }
        // 配置访问的URL禁止在这里写Http
        String url = HttpUtils.ROOTURL + path;

        // 仅用于Post方式时使用，这里列出常用的一些方式，其他的暂不写出，如有需要一定要在定义一个
        PostFormBuilder mBuilder = OkHttpUtils.post();
        // The form fields repeat the signed map's entries. If a key is added to only one side, the
        // posted body and the signature input no longer match.
        mBuilder
                .url(url)
                .addParams("device", HttpUtils.DEVICE)
                .addParams("imei", HttpUtils.getIMEI(context))
                .addParams("nonce", nonce)
                .addParams("timestamp", timestamp + "")
                .addHeader("Authorization", authorization)
                .addHeader("User-Agent", HttpUtils.getUSERAGENT(context));

        RequestCall request = mBuilder.build();
        request.execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                // Only the request id reaches the view, as text; the exception itself is not
                // passed on.
                view.responseError("apply_info", id + "");
            }

            @Override
            public void onResponse(String response, int id) {
                L.e(response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Map<String,String> map1 = new HashMap<>();
                    // Any msg other than "success" skips reading data, so the view gets that msg
                    // with an empty map.
                    if("success".equals(jsonObject.getString("msg"))){
                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                        Iterator it = jsonObject1.keys();
                        String key = "";
                        // 遍历jsonObject数据
                        while(it.hasNext()){
                            key = String.valueOf(it.next());
                            String value = jsonObject1.optString(key);
                            // optString returns the text "null" for a JSON null, which is stored
                            // as "". For example, data {"id":5,"note":null} gives {id="5",
                            // note=""}. A literal string value "null" also becomes "".
                            map1.put(key , value.equals("null")? "" : "" + value);
                        }
                        view.responseSuccess("apply_info" , response , jsonObject.getString("msg") , map1);
                    }else{
                        view.responseSuccess("apply_info" , response , jsonObject.getString("msg") , map1);
                    }
                } catch (JSONException e) {
                    // Ending up here means the body was not a JSON object, lacked msg, or had a
                    // success reply whose data was not an object. In all these cases the view
                    // receives no callback at all.
                    e.printStackTrace();
                }
            }

        });
    }


    /**
     * 退款申请提交
     */
    public void applyAdd(final Context context ,String code ,String alipay ,String alipay_confirm ,
                         String total ,String refund ,String service ,String user_name) {
        // The seven caller values join the four common fields in the signed map, and the form
        // below posts the same eleven keys.
        final String path = "/refund/apply_add";
        this.timestamp = HttpUtils.getServiceTimestamp(context);
        this.nonce = HttpUtils.getNonce(timestamp + "");
        this.access_token = SPUtils.get(context, "access_token", "") + "";
        this.secret = HttpUtils.getAppSecret(access_token);

        Map<String, String> map = new HashMap<>();
        map.put("nonce", nonce);
        map.put("timestamp", timestamp + "");
        map.put("device", HttpUtils.DEVICE);
        map.put("imei", HttpUtils.getIMEI(context));
        map.put("code", code);
        map.put("alipay", alipay);
        map.put("alipay_confirm", alipay_confirm);
        map.put("total", total);
        map.put("refund", refund);
        map.put("service", service);
        map.put("user_name", user_name);

        parameter = HttpUtils.buildSignStr(map);
        // This is the same dot-joined md5 as applyInfo, with path "/refund/apply_add" and the
        // token-derived secret.
        sign = HttpUtils.md5(parameter + "." + path + "." + HttpUtils.METHOD + "." + secret);
        authorization = HttpUtils.getAuthorization("YXAUTH ", access_token, sign);

        if (!NetUtils.isConnected(context)) {
            // When offline, the view gets networkError("apply_add") only after the signing fields
            // have already been rewritten.
            view.networkError("apply_add");
            return;
        }
        // 配置访问的URL禁止在这里写Http
        String url = HttpUtils.ROOTURL + path;

        // 仅用于Post方式时使用，这里列出常用的一些方式，其他的暂不写出，如有需要一定要在定义一个
        PostFormBuilder mBuilder = OkHttpUtils.post();
        mBuilder
                .url(url)
                .addParams("device", HttpUtils.DEVICE)
                .addParams("imei", HttpUtils.getIMEI(context))
                .addParams("nonce", nonce)
                .addParams("timestamp", timestamp + "")
                .addParams("code", code)
                .addParams("alipay", alipay)
                .addParams("alipay_confirm", alipay_confirm)
                .addParams("total", total)
                .addParams("refund", refund)
                .addParams("service", service)
                .addParams("user_name", user_name)
                .addHeader("Authorization", authorization)
                .addHeader("User-Agent", HttpUtils.getUSERAGENT(context));

        RequestCall request = mBuilder.build();
        request.execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                // As in applyInfo, only the id is forwarded, as text, under tag apply_add.
                view.responseError("apply_add", id + "");
            }

            @Override
            public void onResponse(String response, int id) {
                L.e(response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Map<String,String> map1 = new HashMap<>();
                    // Both branches call responseSuccess, so the view must check msg itself to
                    // know whether the map holds data.
                    if("success".equals(jsonObject.getString("msg"))){
                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                        Iterator it = jsonObject1.keys();
                        String key = "";
                        // 遍历jsonObject数据
                        while(it.hasNext()){
                            key = String.valueOf(it.next());
                            String value = jsonObject1.optString(key);
                            // A JSON null read through optString arrives as "null" and is stored
                            // as "".
                            map1.put(key , value.equals("null")? "" : "" + value);
                        }
                        view.responseSuccess("apply_add" , response , jsonObject.getString("msg") , map1);
                    }else{
                        view.responseSuccess("apply_add" , response , jsonObject.getString("msg") , map1);
                    }
                } catch (JSONException e) {
                    // If parsing fails or success data is not an object, the view hears nothing
                    // for apply_add.
                    e.printStackTrace();
                }
            }

        });
    }

}
