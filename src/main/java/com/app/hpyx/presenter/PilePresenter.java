/*
 * Fetches one charging pile's details with a signed, asynchronous POST and reports the result to a
 * BasePileView. The request is stamped and signed the same way as the other presenters. On a
 * "success" reply the view first gets the flattened "data" map through responseSuccess. The
 * "billing_slot" and "gun" arrays are then parsed with Gson into typed lists and delivered through
 * responseListSuccess. Every callback carries the tag "pile_get_info".
 */
package com.app.hpyx.presenter;

import android.content.Context;

import com.app.hpyx.bean.BillingSlot;
import com.app.hpyx.bean.Gun;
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

public class PilePresenter {

    /**
     * Signing state that getPileinfo overwrites on each call; the callbacks never read it.
     */
    private String nonce = null;
    private long timestamp = 0;
    private String sign = "";
    private String authorization = "";
    private String parameter = "";
    private String access_token = "";
    private String secret = "";

    /**
     * Receives networkError, responseError and responseSuccess, plus responseListSuccess for the
     * typed lists on a successful reply.
     */
    private BasePileView view;

    public PilePresenter(BasePileView view) {
        this.view = view;
    }

    /**
     * 获取充电桩信息
     */
    public void getPileinfo(Context context, String pile_number, String code){
        String uri = "/pile/get_info";
        timestamp = HttpUtils.getServiceTimestamp(context);
        nonce = HttpUtils.getNonce(timestamp + "");
        access_token = SPUtils.get(context, "access_token", "") + "";
        secret = HttpUtils.getAppSecret(access_token);
        Map<String, String> params = new HashMap<>();
        params.put("nonce", nonce);
        params.put("timestamp", timestamp + "");
        params.put("device", HttpUtils.DEVICE);
        params.put("imei", HttpUtils.getIMEI(context));
        // pile_number and code are signed here and posted below, and the two sets of values must
        // match for the signature to cover what is sent.
        params.put("pile_number", pile_number);
        params.put("code", code);
        parameter = HttpUtils.buildSignStr(params);
        sign = HttpUtils.md5(parameter + "." + uri + "." + HttpUtils.METHOD + "." + secret);
        authorization = HttpUtils.getAuthorization("YXAUTH ",access_token,sign);
        if (!NetUtils.isConnected(context)) {
            view.networkError("pile_get_info");
            return;
        }

        String url = HttpUtils.ROOTURL + uri;

        OkHttpUtils.post()
                .url(url)
                .addParams("device", HttpUtils.DEVICE)
                .addParams("imei", HttpUtils.getIMEI(context))
                .addParams("nonce", nonce)
                .addParams("timestamp", timestamp + "")
                .addParams("pile_number", pile_number)
                .addParams("code", code)
                .addHeader("Authorization", authorization)
                .addHeader("User-Agent",HttpUtils.getUSERAGENT(context))
                .build()
                .execute(new StringCallback() {
                    // Network and HTTP failures reach the view as responseError, with only the
                    // request id.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        view.responseError("pile_get_info", id + "");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        L.e(response);
                        // A new Gson instance is created for each reply and is used only to
                        // convert the two arrays.
                        Gson mGson = new Gson();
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
                                // The flat map is delivered before the arrays are parsed, so a
                                // successful reply produces two callbacks in this order. If
                                // billing_slot or gun is missing, the JSONException occurs after
                                // this first callback, and the list callback never arrives.
                                view.responseSuccess("pile_get_info", response, jsonObject.getString("msg"), map);
                                JSONArray jsonArray = data.getJSONArray("billing_slot");
                                JSONArray jsonArray2 = data.getJSONArray("gun");
                                // TypeToken keeps the generic element type, so Gson builds
                                // BillingSlot and Gun objects rather than untyped maps.
                                List<BillingSlot> BillingSlotList = mGson.fromJson(jsonArray.toString(), new TypeToken<List<BillingSlot>>() {}.getType());
                                List<Gun> GunList = mGson.fromJson(jsonArray2.toString(), new TypeToken<List<Gun>>() {}.getType());
                                // If Gson yields no list for either array, the method ends after
                                // the first callback.
                                if(BillingSlotList == null || GunList == null){
                                    return;
                                }
                                view.responseListSuccess("pile_get_info", jsonObject.getString("msg"), BillingSlotList, GunList);
                            } else {
                                // A reply that is not a success gets only responseSuccess, with an
                                // empty map, and no list callback.
                                view.responseSuccess("pile_get_info", response, jsonObject.getString("msg"), map);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }
}
