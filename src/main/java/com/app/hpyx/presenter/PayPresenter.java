/*
 * Sends signed payment requests to the server and passes the parsed replies to a BaseView. Each
 * public method follows the same path. It takes a timestamp and nonce, reads the stored access
 * token, derives a secret from that token, and signs the parameters together with the URI and HTTP
 * method. It then checks connectivity and posts the form asynchronously. Replies are flattened
 * from the JSON "data" object into a string map and delivered under a fixed tag ("base_info" or
 * "make_order") so that one view can tell the calls apart. The signing fields are instance state
 * that every call overwrites.
 */
package com.app.hpyx.presenter;

import android.content.Context;

import com.app.hpyx.utils.HttpUtils;
import com.app.hpyx.utils.L;
import com.app.hpyx.utils.NetUtils;
import com.app.hpyx.utils.SPUtils;
import com.app.hpyx.viewfeatures.BaseView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class PayPresenter {

    /**
     * Signing state for the latest request. Each public method reassigns all of these before
     * posting, so they hold only the last call's values, and the callbacks never read them.
     */
    private String nonce = null;
    private long timestamp = 0;
    private String sign = "";
    private String authorization = "";
    private String parameter = "";
    private String secret = "";
    private String access_token = "";

    /**
     * Receives every outcome: networkError when offline, responseError on a transport failure, and
     * responseSuccess for any parsed reply.
     */
    private BaseView view;

    public PayPresenter(BaseView view) {
        this.view = view;
    }

    /**
     * 获取支付基础信息
     */
    public void payBaseInfo(Context context, String type){
        // The same URI string goes into the signature and, prefixed with ROOTURL, into the request
        // URL, so both uses must stay identical.
        String uri = "/payment/base_info";
        timestamp = HttpUtils.getServiceTimestamp(context);
        // The nonce is derived from this timestamp's text, so the timestamp must be set first.
        nonce = HttpUtils.getNonce(timestamp + "");
        // SPUtils.get returns an Object, and appending "" makes it a String. The token then feeds
        // both the secret and the Authorization header.
        access_token = SPUtils.get(context, "access_token", "") + "";
        secret = HttpUtils.getAppSecret(access_token);
        // The signed map must hold exactly the fields posted below. A field added to one and not
        // the other produces a signature over different values from those sent.
        Map<String, String> params = new HashMap<>();
        params.put("nonce", nonce);
        params.put("timestamp", timestamp + "");
        params.put("device", HttpUtils.DEVICE);
        params.put("imei", HttpUtils.getIMEI(context));
        params.put("type", type);
        parameter = HttpUtils.buildSignStr(params);
        // The signature input joins the parameter string, URI, HTTP method and secret with dots,
        // then hashes the result with MD5. For base_info the input is buildSignStr(params) +
        // "./payment/base_info." + METHOD + "." + secret.
        sign = HttpUtils.md5(parameter + "." + uri + "." + HttpUtils.METHOD + "." + secret);
        // The header is built by HttpUtils.getAuthorization from the "YXAUTH " prefix, the token
        // and the signature.
        authorization = HttpUtils.getAuthorization("YXAUTH ",access_token,sign);
        // With no connection the view is told and the request is not sent.
        if (!NetUtils.isConnected(context)) {
            // Signing has already run, so the fields above are updated even when nothing is sent.
            view.networkError("base_info");
            return;
        }

        String url = HttpUtils.ROOTURL + uri;

        // The post is asynchronous: the method returns at once, and the StringCallback runs later
        // with the reply.
        OkHttpUtils.post()
                .url(url)
                .addParams("device", HttpUtils.DEVICE)
                .addParams("imei", HttpUtils.getIMEI(context))
                .addParams("nonce", nonce)
                .addParams("timestamp", timestamp + "")
                .addParams("type", type + "")
                .addHeader("Authorization", authorization)
                .addHeader("User-Agent",HttpUtils.getUSERAGENT(context))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Only the request id reaches the view; the exception itself is dropped.
                        view.responseError("base_info", id + "");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        L.e(response);
                        try {
                            // A body that is not JSON, or that lacks "msg", throws JSONException.
                            // The exception is printed and the view gets no callback at all.
                            JSONObject jsonObject = new JSONObject(response);
                            Map<String,String> map = new HashMap<>();
                            // Success is decided by the "msg" text alone. Any other value still
                            // goes to responseSuccess, but with an empty map, so the view must
                            // check the message argument.
                            if ("success".equals(jsonObject.getString("msg"))) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                Iterator<?> iterator = data.keys();
                                while (iterator.hasNext()) {
                                    String key = String.valueOf(iterator.next());
                                    // optString yields "null" for a JSON null, which is stored as
                                    // "". Nested objects and arrays are stored as their JSON text.
                                    // For {"a":null,"b":5} the map holds a="" and b="5".
                                    String value = data.optString(key);
                                    map.put(key, value.equals("null") ? "" : value + "");
                                }
                                view.responseSuccess("base_info", response, jsonObject.getString("msg"), map);
                            } else {
                                view.responseSuccess("base_info", response, jsonObject.getString("msg"), map);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * 创建订单（指定站点、桩、枪）
     */
    public void makeOrder(Context context, String type, String pay_mode, String money, String station_id, String pile_id, String gun_id){
        // This overload adds station_id, pile_id and gun_id to both the signed map and the post.
        // Otherwise it signs and sends exactly like the four-argument makeOrder.
        String uri = "/payment/make_order";
        timestamp = HttpUtils.getServiceTimestamp(context);
        nonce = HttpUtils.getNonce(timestamp + "");
        access_token = SPUtils.get(context, "access_token", "") + "";
        secret = HttpUtils.getAppSecret(access_token);
        Map<String, String> params = new HashMap<>();
        params.put("nonce", nonce);
        params.put("timestamp", timestamp + "");
        params.put("device", HttpUtils.DEVICE);
        params.put("imei", HttpUtils.getIMEI(context));
        params.put("type", type);
        params.put("pay_mode", pay_mode);
        params.put("money", money);
        params.put("station_id", station_id);
        params.put("pile_id", pile_id);
        params.put("gun_id", gun_id);
        parameter = HttpUtils.buildSignStr(params);
        sign = HttpUtils.md5(parameter + "." + uri + "." + HttpUtils.METHOD + "." + secret);
        authorization = HttpUtils.getAuthorization("YXAUTH ",access_token,sign);
        if (!NetUtils.isConnected(context)) {
            view.networkError("make_order");
            return;
        }

        String url = HttpUtils.ROOTURL + uri;

        OkHttpUtils.post()
                .url(url)
                .addParams("device", HttpUtils.DEVICE)
                .addParams("imei", HttpUtils.getIMEI(context))
                .addParams("nonce", nonce)
                .addParams("timestamp", timestamp + "")
                .addParams("type", type + "")
                .addParams("pay_mode", pay_mode + "")
                .addParams("money", money + "")
                .addParams("station_id", station_id + "")
                .addParams("pile_id", pile_id + "")
                .addParams("gun_id", gun_id + "")
                .addHeader("Authorization", authorization)
                .addHeader("User-Agent",HttpUtils.getUSERAGENT(context))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        view.responseError("make_order", id + "");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        L.e("=====" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Map<String,String> map = new HashMap<>();
                            // Top-level fields are flattened first, as in payBaseInfo, so the
                            // reply's own pay_mode is in the map before it selects which nested
                            // block to merge.
                            if ("success".equals(jsonObject.getString("msg"))) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                Iterator<?> iterator = data.keys();
                                while (iterator.hasNext()) {
                                    String key = String.valueOf(iterator.next());
                                    String value = data.optString(key);
                                    map.put(key, value.equals("null") ? "" : value + "");
                                }

                                // 将对应支付方式的参数合并到结果中
                                if("wxpay".equals(map.get("pay_mode") + "")){
                                    // For data {"pay_mode":"wxpay","wxpay":{"k":"v"}} the map ends
                                    // up with pay_mode, the wxpay object as text, and k="v".
                                    // Nested keys overwrite top-level keys with the same name. If
                                    // the named object is absent from data, getJSONObject throws
                                    // and no callback follows.
                                    JSONObject data2 = data.getJSONObject("wxpay");
                                    Iterator<?> iterator2 = data2.keys();
                                    while (iterator2.hasNext()) {
                                        String key2 = String.valueOf(iterator2.next());
                                        String value2 = data2.optString(key2);
                                        map.put(key2, value2.equals("null") ? "" : value2 + "");
                                    }
                                }else if("alipay".equals(map.get("pay_mode") + "")){
                                    JSONObject data2 = data.getJSONObject("alipay");
                                    Iterator<?> iterator3 = data2.keys();
                                    while (iterator3.hasNext()) {
                                        String key3 = String.valueOf(iterator3.next());
                                        String value3 = data2.optString(key3);
                                        map.put(key3, value3.equals("null") ? "" : value3 + "");
                                    }
                                }else if("account".equals(map.get("pay_mode") + "")){
                                    // The "account" block is merged only by this overload; the
                                    // four-argument makeOrder handles only wxpay and alipay.
                                    JSONObject data2 = data.getJSONObject("account");
                                    Iterator<?> iterator3 = data2.keys();
                                    while (iterator3.hasNext()) {
                                        String key3 = String.valueOf(iterator3.next());
                                        String value3 = data2.optString(key3);
                                        map.put(key3, value3.equals("null") ? "" : value3 + "");
                                    }
                                }

                                // If pay_mode is missing, map.get returns null, and the
                                // concatenation above turns it into "null". That matches no
                                // branch, so the map keeps only the top-level fields.
                                view.responseSuccess("make_order", response, jsonObject.getString("msg"), map);
                            } else {
                                view.responseSuccess("make_order", response, jsonObject.getString("msg"), map);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * 创建订单
     */
    public void makeOrder(Context context, String type, String pay_mode, String money){
        // Follows the same flow as the seven-argument makeOrder, but only type, pay_mode and money
        // are added to the signed map and the post.
        String uri = "/payment/make_order";
        timestamp = HttpUtils.getServiceTimestamp(context);
        nonce = HttpUtils.getNonce(timestamp + "");
        access_token = SPUtils.get(context, "access_token", "") + "";
        secret = HttpUtils.getAppSecret(access_token);
        Map<String, String> params = new HashMap<>();
        params.put("nonce", nonce);
        params.put("timestamp", timestamp + "");
        params.put("device", HttpUtils.DEVICE);
        params.put("imei", HttpUtils.getIMEI(context));
        params.put("type", type);
        params.put("pay_mode", pay_mode);
        params.put("money", money);
        parameter = HttpUtils.buildSignStr(params);
        sign = HttpUtils.md5(parameter + "." + uri + "." + HttpUtils.METHOD + "." + secret);
        authorization = HttpUtils.getAuthorization("YXAUTH ",access_token,sign);
        if (!NetUtils.isConnected(context)) {
            view.networkError("make_order");
            return;
        }

        String url = HttpUtils.ROOTURL + uri;

        OkHttpUtils.post()
                .url(url)
                .addParams("device", HttpUtils.DEVICE)
                .addParams("imei", HttpUtils.getIMEI(context))
                .addParams("nonce", nonce)
                .addParams("timestamp", timestamp + "")
                .addParams("type", type + "")
                .addParams("pay_mode", pay_mode + "")
                .addParams("money", money + "")
                .addHeader("Authorization", authorization)
                .addHeader("User-Agent",HttpUtils.getUSERAGENT(context))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        view.responseError("make_order", id + "");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        L.e(response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Map<String,String> map = new HashMap<>();
                            if ("success".equals(jsonObject.getString("msg"))) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                Iterator<?> iterator = data.keys();
                                while (iterator.hasNext()) {
                                    String key = String.valueOf(iterator.next());
                                    String value = data.optString(key);
                                    map.put(key, value.equals("null") ? "" : value + "");
                                }

                                // 将对应支付方式的参数合并到结果中
                                if("wxpay".equals(map.get("pay_mode") + "")){
                                    JSONObject data2 = data.getJSONObject("wxpay");
                                    Iterator<?> iterator2 = data2.keys();
                                    while (iterator2.hasNext()) {
                                        String key2 = String.valueOf(iterator2.next());
                                        String value2 = data2.optString(key2);
                                        map.put(key2, value2.equals("null") ? "" : value2 + "");
                                    }
                                }else if("alipay".equals(map.get("pay_mode") + "")){
                                    // There is no "account" branch after this one, so a reply with
                                    // that pay_mode reaches the view with only its top-level
                                    // fields.
                                    JSONObject data2 = data.getJSONObject("alipay");
                                    Iterator<?> iterator3 = data2.keys();
                                    while (iterator3.hasNext()) {
                                        String key3 = String.valueOf(iterator3.next());
                                        String value3 = data2.optString(key3);
                                        map.put(key3, value3.equals("null") ? "" : value3 + "");
                                    }
                                }
                                view.responseSuccess("make_order", response, jsonObject.getString("msg"), map);
                            } else {
                                view.responseSuccess("make_order", response, jsonObject.getString("msg"), map);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }
}
