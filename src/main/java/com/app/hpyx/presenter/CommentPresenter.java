/*
 * Sends a user's comment text for a station to /comment/add and reports the outcome to a BaseView
 * under the tag "comment". commit works in a fixed order. It takes the server timestamp, derives
 * the nonce from it, reads the stored access token and derives the secret from that token. It then
 * signs the parameter string with path, method and secret, and posts the form with an
 * Authorization header. The fields keep the values of the latest call and each call overwrites
 * them.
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

public class CommentPresenter {

    private BaseView view;

    /**
     * Each call sets this before the form is built, and the callbacks never read it, so a later
     * call cannot change a request already sent.
     */
    private String nonce = null;

    private long timestamp = 0;

    private String sign = "";

    private String authorization = "";

    private String parameter = "";

    private String secret = "";

    private String access_token = "";

    public CommentPresenter(BaseView view) {
        this.view = view;

    }


    public void commit(Context context, String station_id, String content) {

        String uri = "/comment/add";

        // The timestamp comes first because the nonce is derived from it.
        timestamp = HttpUtils.getServiceTimestamp(context);
        nonce = HttpUtils.getNonce(timestamp + "");
        // Falls back to "" when no token is stored; the + "" turns the stored Object into a
        // String.
        access_token = SPUtils.get(context, "access_token", "") + "";
        secret = HttpUtils.getAppSecret(access_token);

        Map<String, String> postParam = new HashMap<String, String>();
        postParam.put("nonce", nonce);
        postParam.put("timestamp", timestamp + "");
        postParam.put("device", HttpUtils.DEVICE);
        postParam.put("imei", HttpUtils.getIMEI(context));
        postParam.put("station_id", station_id);
        postParam.put("content", content);
        parameter = HttpUtils.buildSignStr(postParam);
        // The signed text is parameter, uri, METHOD and secret joined by dots, so here its middle
        // part is "/comment/add"; changing the path or any signed parameter changes the signature.
        sign = HttpUtils.md5(parameter + "." + uri + "." + HttpUtils.METHOD + "." + secret);
        authorization = HttpUtils.getAuthorization("YXAUTH ", access_token, sign);

        // The signature is already computed at this point, so the fields are updated even when
        // nothing is sent; offline, only networkError fires.
        if (!NetUtils.isConnected(context)) {
            view.networkError("comment");
            return;
        }

        String url = HttpUtils.ROOTURL + uri;
        // These form fields repeat the entries of postParam that were signed; keep the two sets in
        // step when adding a parameter.
        PostFormBuilder postFormBuilder = OkHttpUtils
                .post()
                .url(url)
                .addParams("device", HttpUtils.DEVICE)
                .addParams("imei", HttpUtils.getIMEI(context))
                .addParams("nonce", nonce)
                .addParams("timestamp", timestamp + "")
                .addParams("station_id", station_id)
                .addParams("content", content)
                .addHeader("Authorization", authorization);
        postFormBuilder.addHeader("User-Agent", HttpUtils.getUSERAGENT(context))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Reports the request id, not the exception text.
                        view.responseError("comment", id + "");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        L.e(response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Map<String, String> dataMap = new HashMap<String, String>();
                            // Both branches pass the same arguments with an empty dataMap, so the
                            // view must read msg to tell success from failure.
                            if ("success".equals(jsonObject.getString("msg"))) {
                                view.responseSuccess("comment", response, jsonObject.getString("msg"), dataMap);
                            } else {
                                view.responseSuccess("comment", response, jsonObject.getString("msg"), dataMap);
                            }
                        } catch (JSONException e) {
                            // A body that is not JSON or has no msg ends here, and the view gets
                            // no callback.
                            e.printStackTrace();
                        }

                    }
                });

    }

}
