/*
 * Sends two setting updates that need a login token, one for the charge-finish reminder and one
 * for push notifications, each posting a caller-supplied state. Both methods follow the same
 * steps: they refresh the timestamp, nonce, token and token-derived secret into the instance
 * fields, sign the map with YXAUTH, and stop with view.networkError when offline. Otherwise they
 * POST the request and flatten a "success" reply's data into a string map for
 * view.responseSuccess. They differ only in path and in the tag the view receives, so one BaseView
 * can serve both.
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
import com.zhy.http.okhttp.request.RequestCall;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置相关的请求处理
 */
public class SetPresenter {
    // 请求所需参数
    private String nonce = null;
    /**
     * The signing values are shared by both methods and overwritten on every call; the callbacks
     * never read them.
     */
    private long timestamp = 0 ;
    private String sign = "" ;
    private String authorization = "" ;
    private String parameter = "";
    private String secret = "" ;
    private String access_token = "" ;
    // 请求的回调接口
    private BaseView view;


    public SetPresenter(BaseView view) {
        this.view = view;
    }

    /**
     * 充电完成提醒开关
     */
    public void chargeFinishSwitch(final Context context ,String state) {
        final String path = "/user/charge_finish_switch";
        // The timestamp and nonce are fresh for each call, and both are signed and posted.
        this.timestamp = HttpUtils.getServiceTimestamp(context);
        this.nonce = HttpUtils.getNonce(timestamp + "");
        // A missing stored token reads as "", and the request is still signed and sent with that
        // empty token.
        this.access_token = SPUtils.get(context, "access_token", "") + "";
        this.secret = HttpUtils.getAppSecret(access_token);

        Map<String, String> map = new HashMap<>();
        map.put("nonce", nonce);
        map.put("timestamp", timestamp + "");
        map.put("device", HttpUtils.DEVICE);
        map.put("imei", HttpUtils.getIMEI(context));
        // state is signed and posted exactly as given; no check is made on its value here.
        map.put("state", state);

        parameter = HttpUtils.buildSignStr(map);
        // The signature is md5 of parameter.path.METHOD.secret, where the secret comes from the
        // current token.
        sign = HttpUtils.md5(parameter + "." + path + "." + HttpUtils.METHOD + "." + secret);
        authorization = HttpUtils.getAuthorization("YXAUTH ", access_token, sign);

        // When offline, the fields have already changed, and the view gets
        // networkError("charge_finish_switch") only.
        if (!NetUtils.isConnected(context)) {
            view.networkError("charge_finish_switch");
            return;
        }
        // 配置访问的URL禁止在这里写Http
        String url = HttpUtils.ROOTURL + path;
        // 仅用于Post方式时使用，这里列出常用的一些方式，其他的暂不写出，如有需要一定要在定义一个
        PostFormBuilder mBuilder = OkHttpUtils.post();
        // The form lists the keys in a different order from the map, but it carries the same five
        // keys and values that were signed.
        mBuilder
                .url(url)
                .addParams("device", HttpUtils.DEVICE)
                .addParams("imei", HttpUtils.getIMEI(context))
                .addParams("nonce", nonce)
                .addParams("state", state)
                .addParams("timestamp", timestamp + "")
                .addHeader("Authorization", authorization)
                .addHeader("User-Agent", HttpUtils.getUSERAGENT(context));

        RequestCall request = mBuilder.build();
        request.execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                // The exception is dropped, and the view only sees the request id as text.
                view.responseError("charge_finish_switch", id + "");
            }

            @Override
            public void onResponse(String response, int id) {
                L.e(response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Map<String,String> map = new HashMap<>();
                    // Any other msg leaves the map empty; the view gets responseSuccess in both
                    // branches.
                    if("success".equals(jsonObject.getString("msg"))){
                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                        Iterator it = jsonObject1.keys();
                        String key = "";
                        // 遍历jsonObject数据
                        while(it.hasNext()){
                            key = String.valueOf(it.next());
                            String value = jsonObject1.optString(key);
                            // JSON null comes back from optString as "null" and is stored as "",
                            // e.g. {"state":null} gives state="".
                            map.put(key , value.equals("null")? "" : "" + value);
                        }
                        view.responseSuccess("charge_finish_switch" , response , jsonObject.getString("msg") , map);
                    }else{
                        view.responseSuccess("charge_finish_switch" , response , jsonObject.getString("msg") , map);
                    }
                } catch (JSONException e) {
                    // A malformed body, a missing msg, or success data that is not an object
                    // leaves the view without any callback.
                    e.printStackTrace();
                }
            }

        });

    }


    /**
     * 推送开关
     */
    public void pushSwitch(final Context context ,String state) {
        // This runs the same steps as chargeFinishSwitch, with only the path and the "push_switch"
        // tag changed.
        final String path = "/user/push_switch";
        this.timestamp = HttpUtils.getServiceTimestamp(context);
        this.nonce = HttpUtils.getNonce(timestamp + "");
        this.access_token = SPUtils.get(context, "access_token", "") + "";
        this.secret = HttpUtils.getAppSecret(access_token);

        Map<String, String> map = new HashMap<>();
        map.put("nonce", nonce);
        map.put("timestamp", timestamp + "");
        map.put("device", HttpUtils.DEVICE);
        map.put("imei", HttpUtils.getIMEI(context));
        // The same state value is used both as a signed map entry and as a posted field below.
        map.put("state", state);

        parameter = HttpUtils.buildSignStr(map);
        sign = HttpUtils.md5(parameter + "." + path + "." + HttpUtils.METHOD + "." + secret);
        authorization = HttpUtils.getAuthorization("YXAUTH ", access_token, sign);

        // When offline, the view gets networkError("push_switch") after the signing fields are
        // already rewritten.
        if (!NetUtils.isConnected(context)) {
            view.networkError("push_switch");
            return;
        }
        // 配置访问的URL禁止在这里写Http
        String url = HttpUtils.ROOTURL + path;
        // 仅用于Post方式时使用，这里列出常用的一些方式，其他的暂不写出，如有需要一定要在定义一个
        PostFormBuilder mBuilder = OkHttpUtils.post();
        // The posted keys must match the five signed keys, or the body and the signature input
        // diverge.
        mBuilder
                .url(url)
                .addParams("device", HttpUtils.DEVICE)
                .addParams("imei", HttpUtils.getIMEI(context))
                .addParams("nonce", nonce)
                .addParams("state", state)
                .addParams("timestamp", timestamp + "")
                .addHeader("Authorization", authorization)
                .addHeader("User-Agent", HttpUtils.getUSERAGENT(context));

        RequestCall request = mBuilder.build();
        request.execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                view.responseError("push_switch", id + "");
            }

            @Override
            public void onResponse(String response, int id) {
                L.e(response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Map<String,String> map = new HashMap<>();
                    // When msg is not "success", data is not read, and the view gets an empty map
                    // under "push_switch".
                    if("success".equals(jsonObject.getString("msg"))){
                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                        Iterator it = jsonObject1.keys();
                        String key = "";
                        // 遍历jsonObject数据
                        while(it.hasNext()){
                            key = String.valueOf(it.next());
                            String value = jsonObject1.optString(key);
                            // "null" from optString, whether from a JSON null or a literal string,
                            // is stored as "".
                            map.put(key , value.equals("null")? "" : "" + value);
                        }
                        view.responseSuccess("push_switch" , response , jsonObject.getString("msg") , map);
                    }else{
                        view.responseSuccess("push_switch" , response , jsonObject.getString("msg") , map);
                    }
                } catch (JSONException e) {
                    // If parsing fails here, the view receives no callback for "push_switch".
                    e.printStackTrace();
                }
            }

        });

    }

}
