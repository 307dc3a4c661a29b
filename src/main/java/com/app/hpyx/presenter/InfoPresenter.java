/*
 * Loads the signed-in user's profile from two endpoints and passes it to a BaseView as a flat
 * string map. Both info and myInfo sign with the stored access token: a secret derived from it
 * goes into the signature, and the token itself into the Authorization header. After a "success"
 * reply each field of data is copied into a String map. info then stores selected profile fields
 * through SPUtils, and myInfo updates the shared ConfigData.money balance, each before notifying
 * the view. Callbacks carry the tag "info" or "my_info".
 */
package com.app.hpyx.presenter;

import android.content.Context;

import com.app.hpyx.ConfigData;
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

public class InfoPresenter {
    private String nonce = null;

    private long timestamp = 0;
    private String sign = "";
    private String authorization = "";
    private String parameter = "";
    private String secret = "";
    /**
     * Read from SPUtils on every call, so a token saved after this presenter was created is still
     * picked up.
     */
    private String access_token = "";

    private BaseView view;

    public InfoPresenter(BaseView view) {
        this.view = view;
    }

    public void info(Context context) {
        String uri = "/user/info";

        timestamp = HttpUtils.getServiceTimestamp(context);
        nonce = HttpUtils.getNonce(timestamp + "");


//        拼接参数字符串
        Map<String, String> map = new HashMap<>();
        map.put("nonce", nonce);
        map.put("timestamp", timestamp + "");
        map.put("device", HttpUtils.DEVICE);
        map.put("imei", HttpUtils.getIMEI(context));
        // The signature covers exactly the four body parameters; the post below must send the same
        // names and values.
        parameter = HttpUtils.buildSignStr(map);
        // The +"" makes a String of whatever SPUtils returns; the "" passed in is the fallback
        // value it is given.
        access_token = SPUtils.get(context,"access_token","")+"";
        // Unlike the requests signed with the fixed app secret, the secret here comes from the
        // user's token, and the Authorization header carries the token in place of the app id.
        secret = HttpUtils.getAppSecret(access_token);
        sign = HttpUtils.md5(parameter + "." + uri + "." + HttpUtils.METHOD + "." + secret);
        authorization = HttpUtils.getAuthorization("YXAUTH ", access_token, sign);

        // Signing runs before this check and updates the fields either way; offline, only
        // networkError("info") is reported.
        if (!NetUtils.isConnected(context)) {
            view.networkError("info");
            return;
        }

        String url = HttpUtils.ROOTURL + uri;

        OkHttpUtils.post()
                .url(url)
                .addParams("device", HttpUtils.DEVICE)
                .addParams("imei", HttpUtils.getIMEI(context))
                .addParams("nonce", nonce)
                .addParams("timestamp", timestamp + "")
                .addHeader("Authorization", authorization)
                .addHeader("User-Agent", HttpUtils.getUSERAGENT(context))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        view.responseError("info", id + "");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        L.e(response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Map<String, String> map = new HashMap<>();
                            // Any msg but "success" reaches responseSuccess with an empty map, so
                            // the view must check msg to tell failure from success.
                            if ("success".equals(jsonObject.getString("msg"))) {
                                JSONObject retData = jsonObject.getJSONObject("data");

                                // Flattens data one level. optString gives a JSON null as the text
                                // "null", which becomes "", and so does a real string "null";
                                // numbers become their text, and nested objects or arrays become
                                // their JSON text. For example {"user_nick":null,"user_sex":1}
                                // yields user_nick="" and user_sex="1".
                                for (Iterator iterator = retData.keys(); iterator.hasNext(); ) {
                                    String key = String.valueOf(iterator.next());
                                    String value = retData.optString(key);
                                    if (value.equals("null")) {
                                        value = "";
                                    }
                                    map.put(key, value + "");
                                }

                                // Profile fields are saved before the view is told. The server's
                                // user_image is stored under the key icon. A key absent from data
                                // gives map.get null here.
                                SPUtils.put(context, "icon", map.get("user_image"));
                                SPUtils.put(context, "user_real_name", map.get("user_real_name"));
                                SPUtils.put(context, "user_nick", map.get("user_nick"));
                                SPUtils.put(context, "user_sex", map.get("user_sex"));
                                SPUtils.put(context, "user_birthday", map.get("user_birthday"));
                                SPUtils.put(context, "user_edu_id", map.get("user_edu_id"));
                                SPUtils.put(context, "user_occupy_id", map.get("user_occupy_id"));
                                SPUtils.put(context, "user_income_id", map.get("user_income_id"));
                                SPUtils.put(context, "edu_title", map.get("edu_title"));
                                SPUtils.put(context, "occupy_title", map.get("occupy_title"));
                                SPUtils.put(context, "income_title", map.get("income_title"));
                                SPUtils.put(context, "sex_title", map.get("sex_title"));

                                view.responseSuccess("info", response, jsonObject.getString("msg"), map);
                            } else {
                                view.responseSuccess("info", response, jsonObject.getString("msg"), map);
                            }
                        } catch (JSONException e) {
                            // Malformed JSON or a missing msg or data ends here; nothing is stored
                            // and the view gets no callback.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Same signing and request as info but against /user/my_info; the reply fields are not saved
     * to SPUtils, and only money is read from them.
     */
    public void myInfo(Context context) {
        String uri = "/user/my_info";

        timestamp = HttpUtils.getServiceTimestamp(context);
        nonce = HttpUtils.getNonce(timestamp + "");


//        拼接参数字符串
        Map<String, String> map = new HashMap<>();
        map.put("nonce", nonce);
        map.put("timestamp", timestamp + "");
        map.put("device", HttpUtils.DEVICE);
        map.put("imei", HttpUtils.getIMEI(context));
        parameter = HttpUtils.buildSignStr(map);
        access_token = SPUtils.get(context,"access_token","")+"";
        secret = HttpUtils.getAppSecret(access_token);
        sign = HttpUtils.md5(parameter + "." + uri + "." + HttpUtils.METHOD + "." + secret);
        authorization = HttpUtils.getAuthorization("YXAUTH ", access_token, sign);

        if (!NetUtils.isConnected(context)) {
            view.networkError("my_info");
            return;
        }

        String url = HttpUtils.ROOTURL + uri;

        OkHttpUtils.post()
                .url(url)
                .addParams("device", HttpUtils.DEVICE)
                .addParams("imei", HttpUtils.getIMEI(context))
                .addParams("nonce", nonce)
                .addParams("timestamp", timestamp + "")
                .addHeader("Authorization", authorization)
                .addHeader("User-Agent", HttpUtils.getUSERAGENT(context))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        view.responseError("my_info", id + "");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        L.e(response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Map<String, String> map = new HashMap<>();
                            if ("success".equals(jsonObject.getString("msg"))) {
                                JSONObject retData = jsonObject.getJSONObject("data");

                                // Same flattening as in info, so money arrives as a string, with
                                // JSON null already turned into "" for the check below.
                                for (Iterator iterator = retData.keys(); iterator.hasNext(); ) {
                                    String key = String.valueOf(iterator.next());
                                    String value = retData.optString(key);
                                    if (value.equals("null")) {
                                        value = "";
                                    }
                                    map.put(key, value + "");
                                }

                                // data.money is a numeric string; an empty value, from a JSON null,
                                // or a missing key counts as a balance of 0. It is set before the
                                // view is notified, so the view sees the new value.
                                String money = map.get("money");
                                ConfigData.money = money == null || money.isEmpty() ? 0 : Double.parseDouble(money);

                                view.responseSuccess("my_info", response, jsonObject.getString("msg"), map);
                            } else {
                                view.responseSuccess("my_info", response, jsonObject.getString("msg"), map);
                            }
                        } catch (JSONException e) {
                            // Every JSONException here is thrown before the money update, so
                            // ConfigData.money keeps its previous value.
                            e.printStackTrace();
                        }
                    }
                });
    }
}
