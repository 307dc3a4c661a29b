/*
 * Adds a station to the user's favorites, removes it, or asks whether it is one, through three
 * POST endpoints under /favorite. Each method signs its request like the other presenters. It uses
 * the server timestamp, a nonce, the stored access token and the secret derived from it, then
 * posts station_id with the common fields. Results go to one BaseView under the tags "add", "rm"
 * and "is_favorite". All three share the same callbacks, so the view must branch on the tag. Each
 * call overwrites the signing fields, so they describe only the latest request.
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
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoritePresenter {

    /**
     * The one view receives the callbacks of all three methods; only the tag string tells them
     * apart.
     */
    private BaseView view;

    private String nonce = null;

    private long timestamp = 0;

    private String sign = "";

    private String authorization = "";

    private String parameter = "";

    private String secret = "";

    private String access_token = "";

    public FavoritePresenter(BaseView view) {
        this.view = view;

    }


    /**
     * Marks station_id as a favorite; the reply's msg is passed on under the tag "add" without
     * being checked.
     */
    public void add(Context context, String station_id) {

        String uri = "/favorite/add";

        // The nonce is derived from this timestamp, so the two are read in this order.
        timestamp = HttpUtils.getServiceTimestamp(context);
        nonce = HttpUtils.getNonce(timestamp + "");
        access_token = SPUtils.get(context, "access_token", "") + "";
        // Depends on the stored token, which is "" when none is saved.
        secret = HttpUtils.getAppSecret(access_token);

        Map<String, String> postParam = new HashMap<String, String>();
        postParam.put("nonce", nonce);
        postParam.put("timestamp", timestamp + "");
        postParam.put("device", HttpUtils.DEVICE);
        postParam.put("imei", HttpUtils.getIMEI(context));
        // station_id is signed here and also sent as a form field below.
        postParam.put("station_id", station_id);

        parameter = HttpUtils.buildSignStr(postParam);
        // Joins parameter, uri, METHOD and secret with dots, so the path part here is
        // "/favorite/add".
        sign = HttpUtils.md5(parameter + "." + uri + "." + HttpUtils.METHOD + "." + secret);
        authorization = HttpUtils.getAuthorization("YXAUTH ", access_token, sign);

        // The signing fields are already set when this check returns early; offline, only
        // networkError fires.
        if (!NetUtils.isConnected(context)) {
            view.networkError("add");
            return;
        }

        String url = HttpUtils.ROOTURL + uri;
        // These form fields mirror the signed postParam entries; keep both sets in step.
        PostFormBuilder postFormBuilder = OkHttpUtils
                .post()
                .url(url)
                .addParams("device", HttpUtils.DEVICE)
                .addParams("imei", HttpUtils.getIMEI(context))
                .addParams("nonce", nonce)
                .addParams("timestamp", timestamp + "")
                .addParams("station_id", station_id + "")
                .addHeader("Authorization", authorization);
        postFormBuilder.addHeader("User-Agent", HttpUtils.getUSERAGENT(context))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The view receives the request id, not the exception message.
                        view.responseError("add", id + "");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        L.e(response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Map<String, String> dataMap = new HashMap<String, String>();
                            // Every reply that parses goes to the view with an empty dataMap; data
                            // is never read here.
                            view.responseSuccess("add", response, jsonObject.getString("msg"), dataMap);
                        } catch (JSONException e) {
                            // A body that is not JSON or has no msg ends here with no view
                            // callback.
                            e.printStackTrace();
                        }

                    }
                });

    }

    /**
     * Removes station_id from favorites with the same steps as add, reported under the tag "rm".
     */
    public void rm(Context context, String station_id) {

        String uri = "/favorite/rm";

        timestamp = HttpUtils.getServiceTimestamp(context);
        nonce = HttpUtils.getNonce(timestamp + "");
        access_token = SPUtils.get(context, "access_token", "") + "";
        secret = HttpUtils.getAppSecret(access_token);

        Map<String, String> postParam = new HashMap<String, String>();
        postParam.put("nonce", nonce);
        postParam.put("timestamp", timestamp + "");
        postParam.put("device", HttpUtils.DEVICE);
        postParam.put("imei", HttpUtils.getIMEI(context));
        postParam.put("station_id", station_id);

        parameter = HttpUtils.buildSignStr(postParam);
        sign = HttpUtils.md5(parameter + "." + uri + "." + HttpUtils.METHOD + "." + secret);
        // Same joined form as in add, with "/favorite/rm" as the path part.
        authorization = HttpUtils.getAuthorization("YXAUTH ", access_token, sign);

        if (!NetUtils.isConnected(context)) {
            // Offline, the view gets networkError with "rm" and nothing is posted.
            view.networkError("rm");
            return;
        }

        String url = HttpUtils.ROOTURL + uri;
        PostFormBuilder postFormBuilder = OkHttpUtils
                .post()
                .url(url)
                .addParams("device", HttpUtils.DEVICE)
                .addParams("imei", HttpUtils.getIMEI(context))
                .addParams("nonce", nonce)
                .addParams("timestamp", timestamp + "")
                .addParams("station_id", station_id + "")
                .addHeader("Authorization", authorization);
        postFormBuilder.addHeader("User-Agent", HttpUtils.getUSERAGENT(context))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        view.responseError("rm", id + "");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        L.e(response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Map<String, String> dataMap = new HashMap<String, String>();
                            // As in add, msg is passed on unchecked and dataMap stays empty.
                            view.responseSuccess("rm", response, jsonObject.getString("msg"), dataMap);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

    }


    /**
     * Asks whether station_id is a favorite; the answer arrives in dataMap under the tag
     * "is_favorite".
     */
    public void isFavorite(Context context, String station_id) {

        String uri = "/favorite/is_favorite";

        timestamp = HttpUtils.getServiceTimestamp(context);
        nonce = HttpUtils.getNonce(timestamp + "");
        access_token = SPUtils.get(context, "access_token", "") + "";
        secret = HttpUtils.getAppSecret(access_token);

        Map<String, String> postParam = new HashMap<String, String>();
        postParam.put("nonce", nonce);
        postParam.put("timestamp", timestamp + "");
        postParam.put("device", HttpUtils.DEVICE);
        postParam.put("imei", HttpUtils.getIMEI(context));
        postParam.put("station_id", station_id);

        parameter = HttpUtils.buildSignStr(postParam);
        sign = HttpUtils.md5(parameter + "." + uri + "." + HttpUtils.METHOD + "." + secret);
        // The path part of the signed text is "/favorite/is_favorite".
        authorization = HttpUtils.getAuthorization("YXAUTH ", access_token, sign);

        if (!NetUtils.isConnected(context)) {
            // Offline, only networkError fires with "is_favorite".
            view.networkError("is_favorite");
            return;
        }

        String url = HttpUtils.ROOTURL + uri;
        PostFormBuilder postFormBuilder = OkHttpUtils
                .post()
                .url(url)
                .addParams("device", HttpUtils.DEVICE)
                .addParams("imei", HttpUtils.getIMEI(context))
                .addParams("nonce", nonce)
                .addParams("timestamp", timestamp + "")
                .addParams("station_id", station_id + "")
                .addHeader("Authorization", authorization);
        postFormBuilder.addHeader("User-Agent", HttpUtils.getUSERAGENT(context))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        view.responseError("is_favorite", id + "");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        L.e(response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Map<String, String> dataMap = new HashMap<String, String>();
                            // Only a success reply fills dataMap; any other msg reaches the view
                            // with an empty map.
                            if ("success".equals(jsonObject.getString("msg"))) {
                                //获取dataMap
                                JSONObject data_jsonObject = jsonObject.getJSONObject("data");
                                // Copies each top-level key of data as text. A JSON null comes
                                // back from optString as "null" and is stored as "", so
                                // {"flag":null} gives flag "".
                                Iterator iterator = data_jsonObject.keys();
                                while (iterator.hasNext()) {
                                    String key = String.valueOf(iterator.next());
                                    String value = data_jsonObject.optString(key);
                                    if (value.equals("null")) {
                                        value = "";
                                    } else {
                                        value = value + "";
                                    }
                                    dataMap.put(key, value);
                                }
                            }
                            // Called once after the if for both outcomes, so the view must check
                            // msg before reading dataMap.
                            view.responseSuccess("is_favorite", response, jsonObject.getString("msg"), dataMap);
                        } catch (JSONException e) {
                            // A missing data object on a success reply also ends here, and the
                            // view gets no callback.
                            e.printStackTrace();
                        }

                    }
                });

    }

}
