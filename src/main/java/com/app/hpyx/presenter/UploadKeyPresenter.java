/*
 * Requests upload-key information for one file type from the server and reports the outcome to a
 * BaseView under the tag "get_upload_key". get_upload_key first builds a signed Authorization
 * header from a server-aligned timestamp, a nonce, the stored access token and a secret derived
 * from that token. It then checks connectivity, posts the same five form fields asynchronously,
 * and flattens the response's data object into a string map for the view. The signing fields are
 * instance state that every call overwrites.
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

/**
 * 获取上传 key 信息请求
 */
public class UploadKeyPresenter {

    /**
     * Receives every outcome of a request: networkError, responseError or responseSuccess.
     */
    private BaseView view;
    private String nonce = null;
    private long timestamp = 0;
    private String sign = "";
    private String authorization = "";
    private String parameter = "";
    private String secret = "";
    private String access_token = "";

    public UploadKeyPresenter(BaseView view) {
        this.view = view;
    }

    public void get_upload_key(Context context, String type){
        String uri = "/file/get_upload_key";
        timestamp = HttpUtils.getServiceTimestamp(context);
        nonce = HttpUtils.getNonce(timestamp+"");
        access_token = SPUtils.get(context, "access_token", "")+"";
        // 获取签名秘钥
        secret = HttpUtils.getAppSecret(access_token);
        // params holds exactly the five fields posted below, so the signature covers the form
        // body; a field added or changed in one place has to change in the other too.
        Map<String,String> params=new HashMap<>();
        params.put("nonce",nonce);
        params.put("timestamp",timestamp+"");
        params.put("device",HttpUtils.DEVICE);
        params.put("imei",HttpUtils.getIMEI(context));
        params.put("type",type);
        parameter = HttpUtils.buildSignStr(params);
        // The signed text is "parameter.uri.METHOD.secret", so the request path
        // "/file/get_upload_key" is part of what is hashed and a different endpoint needs its own
        // uri here.
        sign = HttpUtils.md5(parameter+"."+uri+"."+HttpUtils.METHOD+"."+secret);
        authorization = HttpUtils.getAuthorization("YXAUTH ", access_token, sign);
        // The signature is computed before this check, so an offline call still updates the
        // signing fields but sends nothing and reports only networkError.
        if (!NetUtils.isConnected(context)){
            view.networkError("get_upload_key");
            return;
        }
        String url = HttpUtils.ROOTURL+uri;

        PostFormBuilder postFormBuilder=OkHttpUtils.post()
                .url(url)
                .addParams("device",HttpUtils.DEVICE)
                .addParams("imei",HttpUtils.getIMEI(context))
                .addParams("nonce",nonce)
                .addParams("timestamp",timestamp+"")
                .addParams("type",type)
                .addHeader("Authorization", authorization)
                .addHeader("User-Agent", HttpUtils.getUSERAGENT(context));
        postFormBuilder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // The view receives the callback id as text, not the exception.
                view.responseError("get_upload_key", id + "");
            }

            @Override
            public void onResponse(String response, int id) {
                L.e(id+"--"+response);
                try {
                    JSONObject object=new JSONObject(response);
                    JSONObject data_obj;
                    Map<String,String> map=new HashMap<>();
                    // Both branches pass the same arguments; for a msg other than "success" the
                    // map stays empty, so the view tells the cases apart by msg.
                    if ("success".equals(object.getString("msg"))) {
                        data_obj=object.getJSONObject("data");
                        Iterator<?> it = data_obj.keys();
                        while (it.hasNext()) {
                            String key = String.valueOf(it.next());
                            String value = data_obj.optString(key);
                            // optString returns the text "null" for a JSON null, which is stored
                            // as an empty string; e.g. {"key": null} becomes key -> "".
                            map.put(key, value.equals("null") ? "" : value + "");
                        }
                        view.responseSuccess("get_upload_key",response,object.getString("msg"),map);
                    }else {
                        view.responseSuccess("get_upload_key",response,object.getString("msg"),map);
                    }
                }catch (JSONException e){
                    // A body that is not JSON, or that lacks "msg" or "data", ends here and the
                    // view gets no callback.
                    e.printStackTrace();
                }
            }
        });
    }
}
