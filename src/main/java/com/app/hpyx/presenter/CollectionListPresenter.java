/*
 * Requests one page of the user's favorites and sends it to a FavoriteView. The request is signed
 * the same way as the other presenters: server timestamp, nonce, a secret from the stored
 * access_token, an md5 sign, then the Authorization header. On a "success" msg the "data.list"
 * array is parsed into FavoriteBean objects. Otherwise an empty list is sent with the server's
 * msg.
 */
package com.app.hpyx.presenter;

import android.content.Context;

import com.app.hpyx.bean.FavoriteBean;
import com.app.hpyx.utils.HttpUtils;
import com.app.hpyx.utils.L;
import com.app.hpyx.utils.NetUtils;
import com.app.hpyx.utils.SPUtils;
import com.app.hpyx.viewfeatures.FavoriteView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionListPresenter {

    /**
     * Receives the result, the network error or the HTTP error under the tag "favorite_my_list".
     */
    private FavoriteView view;
    // 封装一个参数 用来传递一些 公共的参数
    private String nonce = null;
    /**
     * These signing values are reassigned in full on each getFavoriteList call, before the request
     * is built from them.
     */
    private long timestamp = 0L;
    private String sign = "";
    private String authorization = "";
    private String parameter = "";
    private String secret = "";
    private String access_token = "";
    public CollectionListPresenter(FavoriteView view) {
        this.view = view;
    }

    /**
     * last_id is the paging cursor. It is signed and posted as given, so the server decides what
     * an empty or unknown value means.
     */
    public void getFavoriteList(Context context, String last_id) {
        String uri = "/favorite/my_list";

        //时间戳
        timestamp = HttpUtils.getServiceTimestamp(context);
        // The nonce is derived from the timestamp's text, and the two are signed and posted
        // together.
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
        stringStringHashMap.put("last_id", last_id);
        // The signed keys must match the posted ones (nonce, timestamp, device, imei, last_id).
        parameter = HttpUtils.buildSignStr(stringStringHashMap);

        //Sign 是对 参数、接口路径、请求方法、密钥拼接后的 md5
        sign = HttpUtils.md5(parameter + "." + uri + "." + HttpUtils.METHOD + "." + secret);
        // 由 access_token 和 Sign 生成 Authorization
        authorization = HttpUtils.getAuthorization("YXAUTH ", access_token, sign);

        //识别联网与否
        if (!NetUtils.isConnected(context)) {
            // The tag "favorite_my_list" differs from the uri path, so views must match this
            // string and not the path.
            view.networkError("favorite_my_list");
            return;
        }
        String url = HttpUtils.ROOTURL + uri;
        OkHttpUtils.post()
                .url(url)
                .addParams("device", HttpUtils.DEVICE)
                .addParams("imei", HttpUtils.getIMEI(context))
                .addParams("nonce", nonce)
                .addParams("timestamp", timestamp + "")
                .addParams("last_id", last_id)
                .addHeader("Authorization", authorization)
                .addHeader("User-Agent", HttpUtils.getUSERAGENT(context))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // Sends the request id as text. The exception is not passed on.
                        view.responseError("favorite_my_list", i + "");
                    }

                    @Override
                    public void onResponse(String response, int i) {
                        L.e(response);

                        try {
                            Gson mGson = new Gson();
                            JSONObject jsonObject = new JSONObject(response);
                            // The map stays empty on both paths. It is passed only to fill the
                            // callback's signature.
                            Map<String, String> mapdata = new HashMap<>();
                            // On failure the view gets this empty list rather than null, so it can
                            // iterate without a null check.
                            ArrayList<FavoriteBean> dataList = new ArrayList<>();
                            if ("success".equals(jsonObject.getString("msg"))) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                // "data" must be an object holding a "list" array. Otherwise
                                // JSONException skips every callback.
                                JSONArray list = data.getJSONArray("list");

                                ArrayList<FavoriteBean> favorites = mGson.fromJson(list.toString(), new
                                        TypeToken<List<FavoriteBean>>() {
                                        }.getType());


                                view.responseSuccess("favorite_my_list", response, jsonObject.getString("msg"), favorites, mapdata);
                            } else {

                                // A failed response uses the same callback as success. The view
                                // checks the msg argument to tell them apart.
                                view.responseSuccess("favorite_my_list", response, jsonObject.getString("msg"), dataList, mapdata);
                            }
                        } catch (JSONException e) {
                            // Malformed JSON is only logged, and the view hears nothing.
                            e.printStackTrace();
                        }
                    }
                });
    }
}
