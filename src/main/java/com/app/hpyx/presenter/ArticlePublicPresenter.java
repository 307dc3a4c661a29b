/*
 * Requests a public article's content from "/article/public_content" for a given type and text,
 * and reports the result to a BaseView. public_content signs the nonce, timestamp, device, imei,
 * type and text with the app-wide secret under the "YXBASIC " scheme. It then checks connectivity
 * and posts the same fields. The reply is parsed on a StringCallback, and if msg is "success" the
 * data object is flattened into a string map.
 */
package com.app.hpyx.presenter;

import android.content.Context;

import com.app.hpyx.utils.HttpUtils;
import com.app.hpyx.utils.L;
import com.app.hpyx.utils.NetUtils;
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
 * 异步调用
 */
public class ArticlePublicPresenter {

    private String nonce = null;
    private long timestamp = 0;
    private String sign = "";
    private String authorization = "";
    private String parameter = "";

    private String secret = "";
    private BaseView view;


    public ArticlePublicPresenter(BaseView view) {
        this.view = view;
    }


    /**
     * 获取公共文章内容
     */
    public void public_content(final Context context, String type, String text) {
        final String uri = "/article/public_content";
        timestamp = HttpUtils.getServiceTimestamp(context);
        nonce = HttpUtils.getNonce(timestamp + "");
        Map<String, String> params = new HashMap<>();
        params.put("nonce", nonce);
        params.put("timestamp", timestamp + "");
        params.put("device", HttpUtils.DEVICE);
        params.put("imei", HttpUtils.getIMEI(context));
        // type and text go in as given, without the + "" used for other values, so a null argument
        // stays null in this map rather than becoming "null".
        params.put("type", type);
        params.put("text", text);
        parameter = HttpUtils.buildSignStr(params);
        // The dot-joined text is parameters, path, HttpUtils.METHOD and the app secret; the form
        // fields below must match the map for the sign to describe what is sent.
        sign = HttpUtils.md5(parameter + "." + uri + "." + HttpUtils.METHOD + "." + HttpUtils.APP_SERCRET);
        authorization = HttpUtils.getAuthorization("YXBASIC ", HttpUtils.APP_ID, sign);
        // Offline, the view gets networkError("public_content") and nothing is posted.
        if (!NetUtils.isConnected(context)) {
            view.networkError("public_content");
            return;
        }
        String url = HttpUtils.ROOTURL + uri;
        PostFormBuilder builder = OkHttpUtils.post();
        builder.url(url);
        builder.addParams("device", HttpUtils.DEVICE);
        builder.addParams("imei", HttpUtils.getIMEI(context));
        builder.addParams("nonce", nonce);
        builder.addParams("timestamp", timestamp + "");
        builder.addParams("type", type);
        builder.addParams("text", text);
        builder.addHeader("Authorization", authorization);
        builder.addHeader("User-Agent", HttpUtils.getUSERAGENT(context));
        builder
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Only the callback id is passed as text; the exception itself is dropped.
                        view.responseError("public_content", id + "");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        L.e(response);
                        try {
                            JSONObject json = new JSONObject(response);
                            // The same tag, "public_content", is used for both outcomes. The
                            // caller tells them apart by msg, and the map stays empty unless msg is
                            // "success".
                            Map<String, String> map = new HashMap<>();
                            if (!"success".equals(json.getString("msg"))) {
                                view.responseSuccess("public_content", response, json.getString("msg"), map);
                            } else {
                                // If data is missing or not an object, the JSONException is caught
                                // below and the view is not called back.
                                JSONObject data_json = json.getJSONObject("data");
                                Iterator<?> iterator = data_json.keys();
                                while (iterator.hasNext()) {
                                    String key = String.valueOf(iterator.next());
                                    // JSON null comes back from optString as "null" and is stored
                                    // as "". Other values, including numbers and nested objects,
                                    // become their text, so {"title":"A","id":7} gives title "A"
                                    // and id "7".
                                    String value = data_json.optString(key);
                                    map.put(key, value.equals("null") ? "" : value + "");
                                }
                                view.responseSuccess("public_content", response, json.getString("msg"), map);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
