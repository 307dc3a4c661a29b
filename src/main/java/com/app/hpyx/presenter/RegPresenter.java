/*
 * Registers a user by posting mobile, code and device name to /user/reg, signed with the app id
 * and app secret instead of a token. On a "success" reply, the data fields are flattened into a
 * string map and saved through UserUtils.setUserLoginInfo together with the mobile, then passed to
 * view.responseSuccess. Other replies reach the view with an empty map, and nothing is saved.
 */
package com.app.hpyx.presenter;

import android.content.Context;

import com.app.hpyx.utils.HttpUtils;
import com.app.hpyx.utils.L;
import com.app.hpyx.utils.NetUtils;
import com.app.hpyx.utils.UserUtils;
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

public class RegPresenter {
    // 请求所需参数
    private String nonce = null;
    /**
     * reg overwrites these signing values on every call, and the callback never reads them.
     */
    private long timestamp = 0 ;
    private String sign = "" ;
    private String authorization = "" ;
    private String parameter = "";
    private String secret = "" ;
    // 请求的回调接口
    private BaseView view;


    public RegPresenter(BaseView view) {
        this.view = view;
    }


    /**
     * 注册请求
     */
    public void reg(final Context context ,final String mobile , String code , String device_name) {
        // mobile is final because the callback needs it later, when the login info is saved.
        final String path = "/user/reg";
        this.timestamp = HttpUtils.getServiceTimestamp(context);
        this.nonce = HttpUtils.getNonce(timestamp + "");

        // The signed map and the form body below carry the same seven keys.
        Map<String, String> map = new HashMap<>();
        map.put("nonce", nonce);
        map.put("timestamp", timestamp + "");
        map.put("device", HttpUtils.DEVICE);
        map.put("imei", HttpUtils.getIMEI(context));
        map.put("mobile", mobile);
        map.put("code", code);
        map.put("device_name", device_name);
        parameter = HttpUtils.buildSignStr(map);
        // The signature input is parameter.path.METHOD.APP_SERCRET; the fixed app secret is used
        // because no access token is read here.
        sign = HttpUtils.md5(parameter + "." + path + "." + HttpUtils.METHOD + "." + HttpUtils.APP_SERCRET);
        // YXBASIC sends the fixed app id with the signature, where the login-bound calls send the
        // token under YXAUTH.
        authorization = HttpUtils.getAuthorization("YXBASIC ", HttpUtils.APP_ID, sign);

        // The signing fields are already rewritten when this check fails; the view then gets
        // networkError("reg") and nothing else.
        if (!NetUtils.isConnected(context)) {
            view.networkError("reg");
            return;
        }
        // 配置访问的URL禁止在这里写Http
        String url = HttpUtils.ROOTURL + path;

        // 仅用于Post方式时使用，这里列出常用的一些方式，其他的暂不写出，如有需要一定要在定义一个
        PostFormBuilder mBuilder = OkHttpUtils.post();
        // Every key added here must match one in the signed map, or the body and the signature
        // input diverge.
        mBuilder
                .url(url)
                .addParams("device", HttpUtils.DEVICE)
                .addParams("imei", HttpUtils.getIMEI(context))
                .addParams("nonce", nonce)
                .addParams("timestamp", timestamp + "")
                .addParams("mobile", mobile)
                .addParams("code", code)
                .addParams("device_name", device_name)
                .addHeader("Authorization", authorization)
                .addHeader("User-Agent", HttpUtils.getUSERAGENT(context));

        RequestCall request = mBuilder.build();
        request.execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                view.responseError("reg", id + "");
            }

            @Override
            public void onResponse(String response, int id) {
                L.e(response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The map starts empty, so a non-success reply hands the view an empty map and
                    // skips saving.
                    Map<String,String> map = new HashMap<String ,String>();
                    if("success".equals(jsonObject.getString("msg"))){
                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                        Iterator it = jsonObject1.keys();
                        String key = "";
                        // 遍历jsonObject数据
                        while(it.hasNext()){
                            key = String.valueOf(it.next());
                            String value = jsonObject1.optString(key);
                            // A JSON null comes back from optString as "null" and is stored as "",
                            // e.g. {"token":null} becomes token="".
                            map.put(key , value.equals("null")? "" : "" + value);
                        }
                        // 将登录的信息保存到本地共享文件中
                        UserUtils.setUserLoginInfo(context , map , mobile);
                        // The login info was saved just above, so the save finishes before the
                        // view handles a successful reply.
                        view.responseSuccess("reg" , response , jsonObject.getString("msg") , map);
                    }else{
                        view.responseSuccess("reg" , response , jsonObject.getString("msg") , map);
                    }
                } catch (JSONException e) {
                    // A malformed body, a missing msg, or success data that is not an object ends
                    // here: nothing is saved and the view gets no callback.
                    e.printStackTrace();
                }
            }

        });
    }

}
