/*
 * Loads the details of one station and delivers them to a BaseStationView in two steps. get_info
 * signs station_id and the common fields with the app-level secret ("YXBASIC " header) and posts
 * them. On a success reply the data object is flattened into a string map and sent through
 * responseSuccess. Its billing_slot and speed arrays are then parsed with Gson and sent together
 * through responseListSuccess. Both callbacks use the tag "station_get_info".
 */
package com.app.hpyx.presenter;

import android.content.Context;

import com.app.hpyx.bean.BillingSlot;
import com.app.hpyx.bean.Speed;
import com.app.hpyx.utils.HttpUtils;
import com.app.hpyx.utils.L;
import com.app.hpyx.utils.NetUtils;
import com.app.hpyx.viewfeatures.BaseStationView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StationPresenter {
    /**
     * May receive two callbacks for one request: responseSuccess first, then responseListSuccess.
     */
    private BaseStationView view;

    private String nonce = null;
    private long timestamp = 0;
    private String sign = "";
    private String authorization = "";// Authorization认证串
    private String parameter = "";
    private String secret = "";

    public StationPresenter(BaseStationView stationView) {
        view = stationView;
    }


    public void get_info(Context context, String station_id) {
        final String method = "/station/get_info";
        //请求公共参数
        timestamp = HttpUtils.getServiceTimestamp(context);
        nonce = HttpUtils.getNonce("" + timestamp);

        // Same key set as the form fields below; keep the two in step.
        Map<String, String> datas = new HashMap<>();
        datas.put("nonce", nonce);
        datas.put("timestamp", "" + timestamp);
        datas.put("device", HttpUtils.DEVICE);
        datas.put("imei", HttpUtils.getIMEI(context));
        //提交数据
        datas.put("station_id", station_id);

        parameter = HttpUtils.buildSignStr(datas);
        // Dot-joined signature over the parameter string, method path, HttpUtils.METHOD and
        // APP_SERCRET.
        sign = HttpUtils.md5(parameter + "." + method + "." + HttpUtils.METHOD + "." + HttpUtils.APP_SERCRET);
        authorization = HttpUtils.getAuthorization("YXBASIC ", HttpUtils.APP_ID, sign);

        // Offline calls return after signing, without a request.
        if (!NetUtils.isConnected(context)) {
            view.networkError("station_get_info");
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
                .addParams("station_id", station_id)

                .addHeader("Authorization", authorization);
        builder.addHeader("User-Agent", HttpUtils.getUSERAGENT(context));
        builder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // The request id is passed as text; the exception is dropped.
                view.responseError("station_get_info", id + "");
            }

            @Override
            public void onResponse(String response, int id) {
                L.e(response);
                Gson mGson = new Gson();

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    Map<String, String> map = new HashMap<>();

                    if ("success".equals(jsonObject.getString("msg"))) {

                        // Each key is read as text with optString, so nested values such as the
                        // billing_slot array land in map as their JSON text. A JSON null, or the
                        // text null, is stored as an empty string.
                        JSONObject datas = jsonObject.getJSONObject("data");
                        Iterator<?> iterator = datas.keys();

                        while (iterator.hasNext()) {
                            String key = String.valueOf(iterator.next()); // 获取key
                            String value = datas.optString(key); // 获得value
                            if (value.equals("null")) {
                                value = "";
                            }
                            map.put(key, "" + value);
                        }

                        // Sent before the arrays are read, so the view already has the flat map
                        // even if array parsing fails afterwards.
                        view.responseSuccess("station_get_info", response, jsonObject.getString("msg"), map);

                        // getJSONArray throws if either key is missing or not an array. In that
                        // case responseListSuccess is skipped and only a stack trace is printed.
                        JSONArray jsonArray = datas.getJSONArray("billing_slot");
                        JSONArray jsonArray2 = datas.getJSONArray("speed");

                        List<BillingSlot> BillingSlotList = mGson.fromJson(
                                jsonArray.toString(), new TypeToken<List<BillingSlot>>() {
                                }.getType());

                        List<Speed> SpeedList = mGson.fromJson(
                                jsonArray2.toString(), new TypeToken<List<Speed>>() {
                                }.getType());

                        // The list callback fires only when both parsed lists are non-null.
                        if (BillingSlotList != null) {
                            if (SpeedList != null) {

                                view.responseListSuccess("station_get_info", jsonObject.getString("msg"), BillingSlotList, SpeedList, map);
                            }
                        }

                    } else {
                        // A non-success msg yields an empty map and no list callback.
                        view.responseSuccess("station_get_info", response, jsonObject.getString("msg"), map);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
