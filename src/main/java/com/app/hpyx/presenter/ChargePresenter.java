/*
 * Calls the charging endpoints on the server and sends the results to a BasePileView. Each public
 * method follows the same steps. It gets a server timestamp and a nonce, reads the stored
 * access_token, builds a signed Authorization header, checks connectivity, and then posts the
 * request asynchronously. The response JSON is either flattened into a String map or parsed with
 * Gson into a list, and passed to the view under a string tag so one view can tell the endpoints
 * apart. The instance fields hold the signing values of the most recent call, and each method
 * overwrites them before it uses them.
 */
package com.app.hpyx.presenter;

import android.content.Context;

import com.app.hpyx.bean.Billing;
import com.app.hpyx.bean.BillingSlot;
import com.app.hpyx.utils.HttpUtils;
import com.app.hpyx.utils.L;
import com.app.hpyx.utils.NetUtils;
import com.app.hpyx.utils.SPUtils;
import com.app.hpyx.viewfeatures.BasePileView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充电相关接口
 */
public class ChargePresenter {
    /**
     * Receives every result: success, list, network error and HTTP error callbacks. The callbacks
     * tell endpoints apart by their first argument, such as "get_basic_data" or "stop".
     */
    private BasePileView view;

    // 封装一个参数 用来传递一些 公共的参数
    private String nonce = null;
    /**
     * These signing fields keep no value from one call to the next. Each public method assigns
     * timestamp, nonce, access_token, secret, parameter, sign and authorization in that order,
     * then reads them back when it builds the request and its header.
     */
    private long timestamp = 0L;
    private String sign = "";
    private String authorization = "";
    private String parameter = "";
    private String access_token = "";
    private String secret = "";

    /**
     * The view is held for the life of the presenter and is called later from the asynchronous
     * OkHttpUtils callbacks.
     */
    public ChargePresenter(BasePileView view) {
        this.view = view;
    }

    /**
     * Posts order_id to the basic-data endpoint. On success the view gets two callbacks: first a
     * flat map of the "data" object, then the "billing_slot" array parsed into BillingSlot
     * objects.
     */
    public void getBasicData(Context context, String order_id) {
        String uri = "/charge/get_basic_data";
        //时间戳
        timestamp = HttpUtils.getServiceTimestamp(context);
        // The nonce is derived from the timestamp's text. Both values are signed and also posted
        // as parameters, so both must come from this same call.
        nonce = HttpUtils.getNonce(timestamp + "");
        //accessToken 用户标识
        access_token = SPUtils.get(context, "access_token", "") + "";
        //根据accessToken 生成secret
        secret = HttpUtils.getAppSecret(access_token);

        //处理参数
        Map<String, String> stringStringHashMap = new HashMap<>();
        // The signed map must hold exactly the keys posted below (nonce, timestamp, device, imei,
        // order_id). A new request parameter has to be added both here and to the post builder, or
        // the sign will not cover what is sent.
        stringStringHashMap.put("nonce", nonce);
        stringStringHashMap.put("timestamp", timestamp + "");
        stringStringHashMap.put("device", HttpUtils.DEVICE);
        stringStringHashMap.put("imei", HttpUtils.getIMEI(context));
        stringStringHashMap.put("order_id", order_id);
        // Turns the map into the parameter string that is hashed. Its output is the first of the
        // four parts joined with "." in the sign.
        parameter = HttpUtils.buildSignStr(stringStringHashMap);
        //Sign 是对 参数、接口路径、请求方法、密钥拼接后的 md5
        sign = HttpUtils.md5(parameter + "." + uri + "." + HttpUtils.METHOD + "." + secret);
        // 由 access_token 和 Sign 生成 Authorization
        authorization = HttpUtils.getAuthorization("YXAUTH ", access_token, sign);

        //识别联网与否
        if (!NetUtils.isConnected(context)) {
            // The offline check runs after signing, so the signing values are set even when no
            // request goes out. The view gets the endpoint tag, and neither callback fires.
            view.networkError("get_basic_data");
            return;
        }
        // ROOTURL plus the same uri used in the sign. Changing one without the other makes the
        // signed path differ from the requested one.
        String url = HttpUtils.ROOTURL + uri;
        OkHttpUtils.post()
                .url(url)
                .addParams("device", HttpUtils.DEVICE)
                .addParams("imei", HttpUtils.getIMEI(context))
                .addParams("nonce", nonce)
                .addParams("timestamp", timestamp + "")
                .addParams("order_id", order_id)
                .addHeader("Authorization", authorization)
                .addHeader("User-Agent", HttpUtils.getUSERAGENT(context))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // Forwards the callback's int request id as text, not the exception, so
                        // the view sees which endpoint failed but not why.
                        view.responseError("get_basic_data", i + "");
                    }

                    @Override
                    public void onResponse(String response, int i) {
                        L.e(response);

                        // Gson is used here only for the billing_slot array. Every other field
                        // goes through the org.json flattening below.
                        Gson mGson = new Gson();
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            Map<String, String> mapdata = new HashMap<>();


                            // Success is decided by the "msg" text being exactly "success". A
                            // response without "msg" throws JSONException, which is caught below,
                            // and the view hears nothing.
                            if ("success".equals(jsonObject.getString("msg"))) {

                                JSONObject data = jsonObject.getJSONObject("data");
                                // Copies every key of "data" into a String map with optString, so
                                // numbers and nested objects arrive as their text.
                                Iterator iterator = data.keys();
                                while (iterator.hasNext()) {

                                    String key = String.valueOf(iterator.next());
                                    String value = data.optString(key);
                                    // A JSON null reads as the text "null" and is stored as "".
                                    // For example, {"soc":80,"power":null} becomes soc="80",
                                    // power="".
                                    mapdata.put(key, value.equals("null") ? "" : value + "");

                                }

                                // The map is delivered before billing_slot is parsed. If
                                // "billing_slot" is missing or is not an array, getJSONArray
                                // throws after this callback, and responseListSuccess is never
                                // called.
                                view.responseSuccess("get_basic_data", response, jsonObject.getString("msg"), mapdata);

                                JSONArray billing_slot = data.getJSONArray("billing_slot");

                                // The anonymous TypeToken subclass carries the generic type
                                // List<BillingSlot> so that Gson can build typed elements.
                                List<BillingSlot> dataList = mGson.fromJson(billing_slot.toString(), new
                                        TypeToken<List<BillingSlot>>() {
                                        }.getType());
                                if (dataList != null) {

                                    // The list callback passes null for the map, because the map
                                    // was already sent through responseSuccess above.
                                    view.responseListSuccess("get_basic_data", jsonObject.getString("msg"), dataList,
                                            null);
                                }
                            } else {
                                // On failure the map is empty. The view gets the raw response and
                                // the server's msg text, through the same callback as success.
                                view.responseSuccess("get_basic_data", response, jsonObject.getString("msg"), mapdata);
                            }
                        } catch (JSONException e) {
                            // Parse errors are only printed. No view callback follows, so the view
                            // must not wait for one.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Polls the real-time state of order_id. Signing and posting are the same as in getBasicData,
     * but the result is only the flattened "data" map, with no list callback.
     */
    public void getRealTimeData(Context context, String order_id) {
        String uri = "/charge/get_realtime_data";

        //时间戳
        timestamp = HttpUtils.getServiceTimestamp(context);
        // The nonce comes from this call's timestamp text. The signed map and the posted
        // parameters both use the pair.
        nonce = HttpUtils.getNonce(timestamp + "");
        //accessToken 用户标识
        access_token = SPUtils.get(context, "access_token", "") + "";
        //根据accessToken 生成secret
        secret = HttpUtils.getAppSecret(access_token);

        //处理参数
        Map<String, String> stringStringHashMap = new HashMap<>();
        stringStringHashMap.put("nonce", nonce);
        stringStringHashMap.put("timestamp", timestamp + "");
        stringStringHashMap.put("device", HttpUtils.DEVICE);
        stringStringHashMap.put("imei", HttpUtils.getIMEI(context));
        stringStringHashMap.put("order_id", order_id);
        parameter = HttpUtils.buildSignStr(stringStringHashMap);

        //Sign 是对 参数、接口路径、请求方法、密钥拼接后的 md5
        sign = HttpUtils.md5(parameter + "." + uri + "." + HttpUtils.METHOD + "." + secret);
        // 由 access_token 和 Sign 生成 Authorization
        authorization = HttpUtils.getAuthorization("YXAUTH ", access_token, sign);

        //识别联网与否
        if (!NetUtils.isConnected(context)) {


            // Tag "get_realtime_data" matches the tag used by every callback of this method.
            view.networkError("get_realtime_data");
            return;
        }
        String url = HttpUtils.ROOTURL + uri;
        OkHttpUtils.post()
                .url(url)
                .addParams("device", HttpUtils.DEVICE)
                .addParams("imei", HttpUtils.getIMEI(context))
                .addParams("nonce", nonce)
                .addParams("timestamp", timestamp + "")

                .addParams("order_id", order_id)


                .addHeader("Authorization", authorization)
                .addHeader("User-Agent", HttpUtils.getUSERAGENT(context))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // Sends the request id as text. The exception is dropped.
                        view.responseError("get_realtime_data", i + "");
                    }

                    @Override
                    public void onResponse(String response, int i) {
                        L.e(response);

                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            Map<String, String> mapdata = new HashMap<>();
                            // As in getBasicData, the result depends on msg being "success". A
                            // missing "msg" or "data" ends in the catch block.
                            if ("success".equals(jsonObject.getString("msg"))) {

                                JSONObject data = jsonObject.getJSONObject("data");
                                Iterator iterator = data.keys();
                                while (iterator.hasNext()) {
                                    String key = String.valueOf(iterator.next());
                                    String value = data.optString(key);
                                    // Maps JSON null ("null") to "" and keeps every other value's
                                    // text.
                                    mapdata.put(key, value.equals("null") ? "" : value + "");

                                }

                                view.responseSuccess("get_realtime_data", response, jsonObject.getString("msg"), mapdata);
                            } else {
                                // Uses the same callback as success, with an empty map. The view
                                // has to check the msg argument to tell the two apart.
                                view.responseSuccess("get_realtime_data", response, jsonObject.getString("msg"), mapdata);
                            }
                        } catch (JSONException e) {
                            // Malformed JSON is only logged, and the view gets no callback.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Asks the server to stop charging order_id. Unlike the other methods here, success is judged
     * by "errcode" and not by "msg".
     */
    public void stopCharge(Context context, String order_id) {
        String uri = "/charge/stop";//停止充电
        //时间戳
        timestamp = HttpUtils.getServiceTimestamp(context);
        // The nonce is derived from the timestamp just fetched. Both are signed and also posted.
        nonce = HttpUtils.getNonce(timestamp + "");
        //accessToken 用户标识
        access_token = SPUtils.get(context, "access_token", "") + "";
        //根据accessToken 生成secret
        secret = HttpUtils.getAppSecret(access_token);

        //处理参数
        Map<String, String> stringStringHashMap = new HashMap<>();
        stringStringHashMap.put("nonce", nonce);
        stringStringHashMap.put("timestamp", timestamp + "");
        stringStringHashMap.put("device", HttpUtils.DEVICE);
        stringStringHashMap.put("imei", HttpUtils.getIMEI(context));
        stringStringHashMap.put("order_id", order_id);
        // Builds the signed parameter string from the same five keys that the post below sends.
        parameter = HttpUtils.buildSignStr(stringStringHashMap);

        //Sign 是对 参数、接口路径、请求方法、密钥拼接后的 md5
        sign = HttpUtils.md5(parameter + "." + uri + "." + HttpUtils.METHOD + "." + secret);
        // 由 access_token 和 Sign 生成 Authorization
        authorization = HttpUtils.getAuthorization("YXAUTH ", access_token, sign);

        //识别联网与否
        if (!NetUtils.isConnected(context)) {


            // Offline: the view gets the tag "stop" and the method returns before any request.
            view.networkError("stop");
            return;
        }
        String url = HttpUtils.ROOTURL + uri;
        OkHttpUtils.post()
                .url(url)
                .addParams("device", HttpUtils.DEVICE)
                .addParams("imei", HttpUtils.getIMEI(context))
                .addParams("nonce", nonce)
                .addParams("timestamp", timestamp + "")

                .addParams("order_id", order_id)


                .addHeader("Authorization", authorization)
                .addHeader("User-Agent", HttpUtils.getUSERAGENT(context))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // Reports the failure under "stop" with the request id as text.
                        view.responseError("stop", i + "");
                    }

                    @Override
                    public void onResponse(String response, int i) {
                        L.e(response);

                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            Map<String, String> mapdata = new HashMap<>();
                            // Compares errcode as a string, so both a JSON number 0 and the string
                            // "0" pass, because getString turns the value into text.
                            if ("0".equals(jsonObject.getString("errcode"))) {
                                // 成功的状态
                                JSONObject data = jsonObject.getJSONObject("data");
                                Iterator iterator = data.keys();
                                while (iterator.hasNext()) {
                                    String key = String.valueOf(iterator.next());
                                    String value = data.optString(key);
                                    mapdata.put(key, value.equals("null") ? "" : value + "");

                                }

                                // On success the third argument is the errcode value ("0"), not
                                // msg. A view that checks for "success" here would never match for
                                // this endpoint.
                                view.responseSuccess("stop", response, jsonObject.getString("errcode"), mapdata);
                            } else {
                                // On failure the third argument is the server's msg, and the map
                                // is empty.
                                view.responseSuccess("stop", response, jsonObject.getString("msg"), mapdata);
                            }
                        } catch (JSONException e) {
                            // A response without "errcode", or without "msg" on the failure path,
                            // only prints the exception.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Fetches the information shown before charging, for a target named by type and id. Both
     * values are signed and posted in place of order_id.
     */
    public void getReadyInfo(Context context, String type, String id) {
        // Logs the two inputs before any signing or network work takes place.
        L.e(type + "====" + id);
        String uri = "/charge/get_ready_info";
        //时间戳
        timestamp = HttpUtils.getServiceTimestamp(context);
        // The nonce is derived from this call's timestamp text, and both go into the sign.
        nonce = HttpUtils.getNonce(timestamp + "");
        //accessToken 用户标识
        access_token = SPUtils.get(context, "access_token", "") + "";
        //根据accessToken 生成secret
        secret = HttpUtils.getAppSecret(access_token);

        //处理参数
        Map<String, String> stringStringHashMap = new HashMap<>();
        stringStringHashMap.put("nonce", nonce);
        stringStringHashMap.put("timestamp", timestamp + "");
        stringStringHashMap.put("device", HttpUtils.DEVICE);
        stringStringHashMap.put("imei", HttpUtils.getIMEI(context));
        // type and id join the signed map here and are posted below in a different order. Order in
        // the builder does not matter as long as the keys match the map.
        stringStringHashMap.put("type", type);
        stringStringHashMap.put("id", id);
        parameter = HttpUtils.buildSignStr(stringStringHashMap);

        //Sign 是对 参数、接口路径、请求方法、密钥拼接后的 md5
        sign = HttpUtils.md5(parameter + "." + uri + "." + HttpUtils.METHOD + "." + secret);
        // 由 access_token 和 Sign 生成 Authorization
        authorization = HttpUtils.getAuthorization("YXAUTH ", access_token, sign);

        //识别联网与否
        if (!NetUtils.isConnected(context)) {

            // Offline: the view gets the tag "get_ready_info", and no request is made.
            view.networkError("get_ready_info");
            return;
        }
        String url = HttpUtils.ROOTURL + uri;
        OkHttpUtils.post()
                .url(url)
                .addParams("device", HttpUtils.DEVICE)
                .addParams("imei", HttpUtils.getIMEI(context))
                .addParams("nonce", nonce)
                .addParams("timestamp", timestamp + "")

                .addParams("id", id)
                .addParams("type", type)
                .addHeader("Authorization", authorization)
                .addHeader("User-Agent", HttpUtils.getUSERAGENT(context))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // Reports the failure with the request id only.
                        view.responseError("get_ready_info", i + "");
                    }

                    @Override
                    public void onResponse(String response, int i) {
                        L.e(response + "====");

                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            Map<String, String> mapdata = new HashMap<>();
                            // msg must be exactly "success" for "data" to be flattened. Otherwise
                            // the view gets an empty map.
                            if ("success".equals(jsonObject.getString("msg"))) {

                                JSONObject data = jsonObject.getJSONObject("data");
                                Iterator iterator = data.keys();
                                while (iterator.hasNext()) {

                                    String key = String.valueOf(iterator.next());
                                    String value = data.optString(key);
                                    // A JSON null becomes "". Every other value is kept as text.
                                    mapdata.put(key, value.equals("null") ? "" : value + "");

                                }

                                view.responseSuccess("get_ready_info", response, jsonObject.getString("msg"), mapdata);
                            } else {
                                // Uses the same callback as success. The caller tells the outcomes
                                // apart by the msg argument.
                                view.responseSuccess("get_ready_info", response, jsonObject.getString("msg"), mapdata);
                            }
                        } catch (JSONException e) {
                            // Parse failures are only logged, and the view gets no callback.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Loads one charging record by id. The result combines the flattened "data" map with the
     * "billing.list" array parsed into Billing objects, sent in one list callback under the tag
     * "info_order".
     */
    public void getInfoOrder(Context context, String id) {
        String uri = "/charge_record/info_order";//充电记录
        //时间戳
        timestamp = HttpUtils.getServiceTimestamp(context);
        // The nonce comes from this call's timestamp. Both are signed and posted.
        nonce = HttpUtils.getNonce(timestamp + "");
        //accessToken 用户标识
        access_token = SPUtils.get(context, "access_token", "") + "";
        //根据accessToken 生成secret
        secret = HttpUtils.getAppSecret(access_token);

        //处理参数
        Map<String, String> stringStringHashMap = new HashMap<>();
        stringStringHashMap.put("nonce", nonce);
        stringStringHashMap.put("timestamp", timestamp + "");
        stringStringHashMap.put("device", HttpUtils.DEVICE);
        stringStringHashMap.put("imei", HttpUtils.getIMEI(context));
        stringStringHashMap.put("id", id);
        // The signed map holds only the four common keys plus id, matching the post below.
        parameter = HttpUtils.buildSignStr(stringStringHashMap);

        //Sign 是对 参数、接口路径、请求方法、密钥拼接后的 md5
        sign = HttpUtils.md5(parameter + "." + uri + "." + HttpUtils.METHOD + "." + secret);
        // 由 access_token 和 Sign 生成 Authorization
        authorization = HttpUtils.getAuthorization("YXAUTH ", access_token, sign);

        //识别联网与否
        if (!NetUtils.isConnected(context)) {

            // Offline: the method returns with the tag "info_order" before any request.
            view.networkError("info_order");
            return;
        }
        String url = HttpUtils.ROOTURL + uri;
        OkHttpUtils.post()
                .url(url)
                .addParams("device", HttpUtils.DEVICE)
                .addParams("imei", HttpUtils.getIMEI(context))
                .addParams("nonce", nonce)
                .addParams("timestamp", timestamp + "")
                .addParams("id", id)
                .addHeader("Authorization", authorization)
                .addHeader("User-Agent", HttpUtils.getUSERAGENT(context))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // Passes the request id as text, without the exception.
                        view.responseError("info_order", i + "");
                    }

                    @Override
                    public void onResponse(String response, int i) {
                        L.e(response);

                        Gson mGson = new Gson();
                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            Map<String, String> mapdata = new HashMap<>();

                            // On "success" both the map and the list are built. Otherwise the view
                            // gets a null list with an empty map.
                            if ("success".equals(jsonObject.getString("msg"))) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                Iterator iterator = data.keys();
                                while (iterator.hasNext()) {
                                    String key = String.valueOf(iterator.next());
                                    String value = data.optString(key);
                                    // Each value of "data" is stored as text, with JSON null
                                    // turned into "". This includes "billing", which lands in the
                                    // map as its JSON text.
                                    mapdata.put(key, value.equals("null") ? "" : value + "");
                                }

                                // "billing" must be an object holding a "list" array. If either is
                                // missing, getJSONObject or getJSONArray throws, and the view gets
                                // no callback at all.
                                JSONObject billing = data.getJSONObject("billing");

                                JSONArray list = billing.getJSONArray("list");
                                List<Billing> dataList = mGson.fromJson(list.toString(), new
                                        TypeToken<List<Billing>>() {
                                        }.getType());
                                // Unlike getBasicData, the map and the list go out together in one
                                // callback.
                                view.responseListSuccess("info_order", jsonObject.getString("msg"), dataList,
                                        mapdata);
                            } else {
                                // On failure the list argument is null, not empty, so the view
                                // must check for null before it iterates.
                                view.responseListSuccess("info_order", jsonObject.getString("msg"), null, mapdata);
                            }
                        } catch (JSONException e) {
                            // JSON errors are only printed, and the view gets no callback.
                            e.printStackTrace();
                        }
                    }
                });
    }
}
