/*
 * Saves a new user image reference on the back end. update reads the stored access_token and
 * derives a per-user secret from it with HttpUtils.getAppSecret. It signs images plus the common
 * fields and sends a "YXAUTH " header keyed by the access token. On success it caches
 * HttpUtils.ROOTURL + images under "icon" and returns images in the map as "image". Every parsed
 * reply reaches the view through responseSuccess with the tag "update_images".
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
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateImagePresenter {
    private BaseView view;

    private String nonce = null;
    private long timestamp = 0;
    private String sign = "";
    private String authorization = "";// Authorization认证串
    private String parameter = "";
    private String secret = "";
    /**
     * Overwritten on every update call from SPUtils, so a token stored since the last call is
     * picked up.
     */
    private String access_token = "";

    public UpdateImagePresenter(BaseView baseView) {
        view = baseView;
    }


    public void update(final Context context, final String images) {
        final String method = "/user/update_images";
        //请求公共参数
        timestamp = HttpUtils.getServiceTimestamp(context);
        nonce = HttpUtils.getNonce("" + timestamp);
        // The empty-string concatenation turns whatever SPUtils returns into a String before it is
        // used for signing.
        access_token = "" + SPUtils.get(context, "access_token", "");
        secret = HttpUtils.getAppSecret(access_token);

        Map<String, String> datas = new HashMap<>();
        datas.put("nonce", nonce);
        datas.put("timestamp", "" + timestamp);
        datas.put("device", HttpUtils.DEVICE);
        datas.put("imei", HttpUtils.getIMEI(context));
        //提交数据
        datas.put("images", images);

        parameter = HttpUtils.buildSignStr(datas);
        // The signature ends with the per-user secret instead of APP_SERCRET.
        sign = HttpUtils.md5(parameter + "." + method + "." + HttpUtils.METHOD + "." + secret);
        // The header carries the access token where the app-level requests carry APP_ID.
        authorization = HttpUtils.getAuthorization("YXAUTH ", access_token, sign);

        // Offline calls have already signed but send nothing.
        if (!NetUtils.isConnected(context)) {
            view.networkError("update_images");
            return;
        }

        String url = HttpUtils.ROOTURL + method;

        PostFormBuilder builder = OkHttpUtils.post()
                .url(url).addParams("device", HttpUtils.DEVICE)
                .addParams("imei", HttpUtils.getIMEI(context))
                .addParams("nonce", nonce)
                .addParams("timestamp", "" + timestamp)
                //提交数据
                .addParams("images", images)

                .addHeader("Authorization", authorization);
        builder.addHeader("User-Agent", HttpUtils.getUSERAGENT(context));
        builder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                view.responseError("update_images", id + "");
            }

            @Override
            public void onResponse(String response, int id) {
                L.e(response);
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    Map<String, String> map = new HashMap<>();
                    if ("success".equals(jsonObject.getString("msg"))) {
                        // The map holds exactly the string the caller passed in, not a value from
                        // the reply.
                        map.put("image",images);
                        // The cached icon is the back-end host followed by images, unchanged.
                        SPUtils.put(context,"icon",HttpUtils.ROOTURL + images);

                        view.responseSuccess("update_images", response, jsonObject.getString("msg"), map);
                    } else {
                        // A non-success msg leaves the cached icon untouched and sends an empty
                        // map; the view tells the two cases apart only by msg.
                        view.responseSuccess("update_images", response, jsonObject.getString("msg"), map);
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON or has no msg gives no view callback and no cache
                    // change.
                    e.printStackTrace();
                }
            }
        });
    }
}
