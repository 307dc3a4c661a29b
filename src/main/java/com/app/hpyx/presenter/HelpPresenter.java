/*
 * Fetches a page of help entries for a given type, starting after last_id, and hands them to a
 * HelpView. getHelpList signs the request parameters with the fixed app id and secret, checks
 * connectivity, and posts the same parameters with an Authorization header. It then turns
 * data.list of the reply into HelpBean objects. Every view callback carries the tag "help" so a
 * view can tell this request apart.
 */
package com.app.hpyx.presenter;

import android.content.Context;

import com.app.hpyx.bean.HelpBean;
import com.app.hpyx.utils.HttpUtils;
import com.app.hpyx.utils.L;
import com.app.hpyx.utils.NetUtils;
import com.app.hpyx.viewfeatures.HelpView;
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

public class HelpPresenter {
    /**
     * Each getHelpList call overwrites these fields, and the request builder reads them before the
     * call returns, so a request already sent keeps the values it was built with.
     */
    private String nonce = null;

    private long timestamp = 0;
    private String sign = "";
    private String authorization = "";
    private String parameter = "";
    private String secret = "";

    private HelpView view;

    public HelpPresenter(HelpView view) {
        this.view = view;
    }

    public void getHelpList(Context context, String type, String last_id) {
        String uri = "/help";

        // The nonce is derived from the timestamp just fetched, so the timestamp must come first;
        // both go into the signed map and into the body, and must match there.
        timestamp = HttpUtils.getServiceTimestamp(context);
        nonce = HttpUtils.getNonce(timestamp + "");


//        拼接参数字符串
        Map<String, String> map = new HashMap<>();
        map.put("nonce", nonce);
        map.put("timestamp", timestamp + "");
        map.put("device", HttpUtils.DEVICE);
        map.put("imei", HttpUtils.getIMEI(context));
        map.put("type", type);
        map.put("last_id", last_id);
        // The signature covers exactly the six body parameters; a parameter added to the post
        // below must also be put in this map, or the signed string and the sent body differ.
        parameter = HttpUtils.buildSignStr(map);
        sign = HttpUtils.md5(parameter + "." + uri + "." + HttpUtils.METHOD + "." + HttpUtils.APP_SERCRET);
        authorization = HttpUtils.getAuthorization("YXBASIC ", HttpUtils.APP_ID, sign);

        // Signing runs before this check, so the fields change even when offline; offline, only
        // networkError is reported and nothing is sent.
        if (!NetUtils.isConnected(context)) {
            view.networkError("help");
            return;
        }

        String url = HttpUtils.ROOTURL + uri;

        OkHttpUtils.post()
                .url(url)
                .addParams("device", HttpUtils.DEVICE)
                .addParams("imei", HttpUtils.getIMEI(context))
                .addParams("nonce", nonce)
                .addParams("timestamp", timestamp + "")
                .addParams("type", type)
                .addParams("last_id", last_id)
                .addHeader("Authorization", authorization)
                .addHeader("User-Agent", HttpUtils.getUSERAGENT(context))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Only the request id reaches the view, as text; the exception is not
                        // passed on.
                        view.responseError("help", id + "");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        L.e(response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Map<String, String> map = new HashMap<>();
                            Gson mGson = new Gson();
                            ArrayList<HelpBean> helpBeans = new ArrayList<>();
                            // Only msg equal to "success" parses data.list; any other msg still
                            // goes to responseSuccess with an empty list and empty map, so the
                            // view must inspect msg.
                            if ("success".equals(jsonObject.getString("msg"))) {
                                JSONArray retData = jsonObject.getJSONObject("data").getJSONArray("list");
                                helpBeans = mGson.fromJson(retData.toString(),
                                        new TypeToken<List<HelpBean>>() {
                                        }.getType());
                                view.responseSuccess("help", response, jsonObject.getString("msg"), helpBeans, map);
                            } else {
                                view.responseSuccess("help", response, jsonObject.getString("msg"), helpBeans, map);
                            }
                        } catch (JSONException e) {
                            // Non-JSON text or a missing msg, data or list ends here, and the view
                            // gets no callback at all.
                            e.printStackTrace();
                        }
                    }
                });
    }
}
