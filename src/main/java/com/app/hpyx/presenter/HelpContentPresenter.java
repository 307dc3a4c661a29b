/*
 * Fetches one help entry by id from /help/content and passes its fields to a BaseView under the
 * tag "content". Unlike the presenters that sign with a stored user token, this one signs with
 * HttpUtils.APP_SERCRET. It sends HttpUtils.APP_ID under the "YXBASIC " scheme, so no stored token
 * is read. The success reply's data object is flattened into a string map for the view.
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

public class HelpContentPresenter {

    private BaseView view;

    private String nonce = null;

    private long timestamp = 0;

    private String sign = "";

    private String authorization = "";

    private String parameter = "";

    /**
     * No token field exists here: the secret is the app-wide one, not derived from a stored token.
     */
    private String secret = "";


    public HelpContentPresenter(BaseView view) {
        this.view = view;

    }


    /**
     * id is both signed and sent as a form field.
     */
    public void getHelpContent(Context context, String id) {

        String uri = "/help/content";

        // The timestamp comes first because the nonce is derived from it.
        timestamp = HttpUtils.getServiceTimestamp(context);
        nonce = HttpUtils.getNonce(timestamp + "");

        Map<String, String> postParam = new HashMap<String, String>();
        postParam.put("nonce", nonce);
        postParam.put("timestamp", timestamp + "");
        postParam.put("device", HttpUtils.DEVICE);
        postParam.put("imei", HttpUtils.getIMEI(context));
        postParam.put("id", id);

        parameter = HttpUtils.buildSignStr(postParam);
        // Joins parameter, uri, METHOD and the app secret with dots, so the path part is
        // "/help/content".
        sign = HttpUtils.md5(parameter + "." + uri + "." + HttpUtils.METHOD + "." + HttpUtils.APP_SERCRET);
        // Uses APP_ID in place of an access token, under the "YXBASIC " scheme.
        authorization = HttpUtils.getAuthorization("YXBASIC ", HttpUtils.APP_ID, sign);

        // The signing fields are already set when this returns; offline, only networkError fires
        // with "content".
        if (!NetUtils.isConnected(context)) {
            view.networkError("content");
            return;
        }

        String url = HttpUtils.ROOTURL + uri;
        // The form fields mirror the signed postParam entries; keep both sets in step.
        PostFormBuilder postFormBuilder = OkHttpUtils
                .post()
                .url(url)
                .addParams("device", HttpUtils.DEVICE)
                .addParams("imei", HttpUtils.getIMEI(context))
                .addParams("nonce", nonce)
                .addParams("timestamp", timestamp + "")
                .addParams("id", id)
                .addHeader("Authorization", authorization);
        postFormBuilder.addHeader("User-Agent", HttpUtils.getUSERAGENT(context))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Passes the exception text. The callback's own id parameter shadows the
                        // method's id inside this class.
                        view.responseError("content", e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        L.e(response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Map<String, String> dataMap = new HashMap<String, String>();
                            if ("success".equals(jsonObject.getString("msg"))) {
                                JSONObject data_jsonObject = jsonObject.getJSONObject("data");
                                // Copies each top-level key of data as text; a JSON null, which
                                // optString renders as "null", becomes "", so {"title":null} gives
                                // title "".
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
                                view.responseSuccess("content", response, jsonObject.getString("msg"), dataMap);
                            } else {
                                // A reply whose msg is not "success" still reaches
                                // responseSuccess, with an empty dataMap.
                                view.responseSuccess("content", response, jsonObject.getString("msg"), dataMap);
                            }
                        } catch (JSONException e) {
                            // An unparseable body, or a success reply with no data object, ends
                            // here with no view callback.
                            e.printStackTrace();
                        }

                    }
                });

    }

}
