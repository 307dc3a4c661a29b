/*
 * Checks for an app upgrade for the given version string. upgrade signs version with the common
 * fields using the app-level secret ("YXBASIC " header) and posts to /upgrade. On a success reply
 * it flattens the data object, then merges the keys of data.info into the same map. The view
 * therefore gets one flat map with the tag "upgrade".
 */
package com.app.hpyx.presenter;

import android.content.Context;

import com.app.hpyx.utils.HttpUtils;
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

public class UpgradePresenter {
    private BaseView view;

    private String nonce = null;
    private long timestamp = 0;
    private String sign = "";
    private String authorization = "";// Authorization认证串
    private String parameter = "";
    private String secret = "";

    public UpgradePresenter(BaseView baseView) {
        view = baseView;
    }


    /**
     * The version is signed and posted unchanged.
     */
    public void upgrade(Context context, String version) {
        final String method = "/upgrade";
        //请求公共参数
        timestamp = HttpUtils.getServiceTimestamp(context);
        nonce = HttpUtils.getNonce("" + timestamp);

        Map<String, String> datas = new HashMap<>();
        datas.put("nonce", nonce);
        datas.put("timestamp", "" + timestamp);
        datas.put("device", HttpUtils.DEVICE);
        datas.put("imei", HttpUtils.getIMEI(context));
        //提交数据
        datas.put("version", version);

        parameter = HttpUtils.buildSignStr(datas);
        // Dot-joined signature over the parameter string, method path, HttpUtils.METHOD and
        // APP_SERCRET.
        sign = HttpUtils.md5(parameter + "." + method + "." + HttpUtils.METHOD + "." + HttpUtils.APP_SERCRET);
        authorization = HttpUtils.getAuthorization("YXBASIC ", HttpUtils.APP_ID, sign);

        // Offline calls stop after signing and send nothing.
        if (!NetUtils.isConnected(context)) {
            view.networkError("upgrade");
            return;
        }

        String url = HttpUtils.ROOTURL + method;

        PostFormBuilder builder = OkHttpUtils.post()
                .url(url).addParams("device", HttpUtils.DEVICE)
                .addParams("imei", HttpUtils.getIMEI(context))
                .addParams("nonce", nonce)
                .addParams("timestamp", "" + timestamp)
                //提交数据
                .addParams("version", version)

                .addHeader("Authorization", authorization);
        builder.addHeader("User-Agent", HttpUtils.getUSERAGENT(context));
        builder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // The view gets the request id as text, not the exception.
                view.responseError("upgrade", id + "");
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    Map<String, String> map = new HashMap<>();
                    if ("success".equals(jsonObject.getString("msg"))) {

                        JSONObject dataObject = jsonObject.getJSONObject("data");

                        Iterator<?> dataIterator = dataObject.keys();

                        // data's own keys go in first, so the nested info object is stored under
                        // "info" as its JSON text; null values become "".
                        while (dataIterator.hasNext()) {
                            String key = String.valueOf(dataIterator.next()); // 获取key
                            String value = dataObject.optString(key); // 获得value
                            if (value.equals("null")) {
                                value = "";
                            }
                            map.put(key, "" + value);
                        }

                        // getJSONObject throws if info is missing or not an object, which skips
                        // the view callback entirely.
                        JSONObject jsonObject2 = dataObject.getJSONObject("info");

                        Iterator<?> iterator = jsonObject2.keys();

                        // info's keys are written after data's and overwrite them. Example: data
                        // {"url":"a","info":{"url":"b"}} leaves map url = "b".
                        while (iterator.hasNext()) {
                            String key = String.valueOf(iterator.next()); // 获取key
                            String value = jsonObject2.optString(key); // 获得value
                            if (value.equals("null")) {
                                value = "";
                            }
                            map.put(key, "" + value);
                        }

                        view.responseSuccess("upgrade", response, jsonObject.getString("msg"), map);
                    } else {
                        // A non-success msg is reported with an empty map.
                        view.responseSuccess("upgrade", response, jsonObject.getString("msg"), map);
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON, or lacks msg or data on success, only prints a
                    // stack trace.
                    e.printStackTrace();
                }
            }
        });
    }
}
