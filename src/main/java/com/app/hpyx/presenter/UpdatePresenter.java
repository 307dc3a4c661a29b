/*
 * Submits the user's profile fields to /user/update. Like the image update, it derives a signing
 * secret from the stored access_token and sends a "YXAUTH " header keyed by that token. Seven
 * profile fields join the common fields in both the signed map and the posted form. Any parsed
 * reply goes to the view as responseSuccess with the tag "update" and an empty map, so callers
 * decide success from msg alone.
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

public class UpdatePresenter {
    private BaseView view;

    private String nonce = null;
    private long timestamp = 0;
    private String sign = "";
    private String authorization = "";// Authorization认证串
    private String parameter = "";
    private String secret = "";
    private String access_token = "";

    public UpdatePresenter(BaseView baseView) {
        view = baseView;
    }


    /**
     * All seven values are signed and posted as given on every call, with no check for empty or
     * unchanged fields.
     */
    public void update(Context context, String user_real_name, String user_nick, String user_sex,
                         String user_birthday, String user_edu_id, String user_occupy_id, String user_income_id
    ) {
        final String method = "/user/update";
        //请求公共参数
        timestamp = HttpUtils.getServiceTimestamp(context);
        nonce = HttpUtils.getNonce("" + timestamp);
        // Read fresh per call, so the signature uses whatever token is stored at that moment.
        access_token = "" + SPUtils.get(context, "access_token", "");
        // The per-user secret replaces APP_SERCRET in the signature below.
        secret = HttpUtils.getAppSecret(access_token);

        // The map and the form builder list the same fourteen keys; adding or removing a profile
        // field means editing both.
        Map<String, String> datas = new HashMap<>();
        datas.put("nonce", nonce);
        datas.put("timestamp", "" + timestamp);
        datas.put("device", HttpUtils.DEVICE);
        datas.put("imei", HttpUtils.getIMEI(context));
        //提交数据
        datas.put("user_real_name", user_real_name);
        datas.put("user_nick", user_nick);
        datas.put("user_sex", user_sex);
        datas.put("user_birthday", user_birthday);
        datas.put("user_edu_id", user_edu_id);
        datas.put("user_occupy_id", user_occupy_id);
        datas.put("user_income_id", user_income_id);

        parameter = HttpUtils.buildSignStr(datas);
        // Dot-joined signature: parameter string, method path, HttpUtils.METHOD, then the per-user
        // secret.
        sign = HttpUtils.md5(parameter + "." + method + "." + HttpUtils.METHOD + "." + secret);
        authorization = HttpUtils.getAuthorization("YXAUTH ", access_token, sign);

        // The connectivity check comes after signing, so an offline call still overwrites the
        // signing fields but sends nothing.
        if (!NetUtils.isConnected(context)) {
            view.networkError("update");
            return;
        }

        String url = HttpUtils.ROOTURL + method;

        PostFormBuilder builder = OkHttpUtils.post()
                .url(url)
                .addParams("device", HttpUtils.DEVICE)
                .addParams("imei", HttpUtils.getIMEI(context))
                .addParams("nonce", nonce)
                .addParams("timestamp", "" + timestamp)
                //提交数据
                .addParams("user_real_name", user_real_name)
                .addParams("user_nick", user_nick)
                .addParams("user_sex", user_sex)
                .addParams("user_birthday", user_birthday)
                .addParams("user_edu_id", user_edu_id)
                .addParams("user_occupy_id", user_occupy_id)
                .addParams("user_income_id", user_income_id)

                .addHeader("Authorization", authorization);
        builder.addHeader("User-Agent", HttpUtils.getUSERAGENT(context));
        builder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Transport failures report the request id as text under the tag "update".
                view.responseError("update", id + "");
            }

            @Override
            public void onResponse(String response, int id) {
                L.e(response);
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    Map<String, String> map = new HashMap<>();
                    // Both branches make the same call; only the msg value differs, and the map is
                    // always empty.
                    if ("success".equals(jsonObject.getString("msg"))) {

                        view.responseSuccess("update", response, jsonObject.getString("msg"), map);
                    } else {
                        view.responseSuccess("update", response, jsonObject.getString("msg"), map);
                    }
                } catch (JSONException e) {
                    // A reply without msg, or one that is not JSON, gets no view callback.
                    e.printStackTrace();
                }
            }
        });
    }
}
