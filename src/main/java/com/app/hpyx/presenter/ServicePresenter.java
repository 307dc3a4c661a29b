/*
 * Fetches the service list with a form POST to /service, signed with the app id and secret, so no
 * login is needed. From a "success" reply, it takes the first element of the data array, converts
 * that element's list array into MyService objects with Gson, and hands them to
 * BaseListView.responseSuccess with an empty map. Other replies reach the view with an empty list;
 * transport failures go to responseError and a missing connection to networkError.
 */
package com.app.hpyx.presenter;

import android.content.Context;

import com.app.hpyx.bean.MyService;
import com.app.hpyx.utils.HttpUtils;
import com.app.hpyx.utils.L;
import com.app.hpyx.utils.NetUtils;
import com.app.hpyx.viewfeatures.BaseListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务数据请求
 */
public class ServicePresenter {
    // 请求所需参数
    private String nonce = null;
    /**
     * Each call overwrites these signing values, and the callback never reads them.
     */
    private long timestamp = 0;
    private String sign = "";
    private String authorization = "";
    private String parameter = "";
    private String secret = "";

    // 请求的回调接口
    private BaseListView view;


    public ServicePresenter(BaseListView view) {
        this.view = view;
    }


    /**
     * 服务列表请求
     */
    public void service(final Context context) {
        final String path = "/service";
        this.timestamp = HttpUtils.getServiceTimestamp(context);
        this.nonce = HttpUtils.getNonce(timestamp + "");

        Map<String, String> map = new HashMap<>();
        map.put("nonce", nonce);
        map.put("timestamp", timestamp + "");
        map.put("device", HttpUtils.DEVICE);
        map.put("imei", HttpUtils.getIMEI(context));
        parameter = HttpUtils.buildSignStr(map);
        // The signature is md5 of parameter.path.METHOD.APP_SERCRET, with "/service" as path.
        sign = HttpUtils.md5(parameter + "." + path + "." + HttpUtils.METHOD + "." + HttpUtils.APP_SERCRET);
        authorization = HttpUtils.getAuthorization("YXBASIC ", HttpUtils.APP_ID, sign);

        // Signing has already run when this check fails; the view gets networkError("service") and
        // no request is made.
        if (!NetUtils.isConnected(context)) {
            view.networkError("service");
            return;
        }
        // 配置访问的URL禁止在这里写Http
        String url = HttpUtils.ROOTURL + path;

        // 仅用于Post方式时使用，这里列出常用的一些方式，其他的暂不写出，如有需要一定要在定义一个
        PostFormBuilder mBuilder = OkHttpUtils.post();
        // The posted keys are the same four keys that were signed.
        mBuilder
                .url(url)
                .addParams("device", HttpUtils.DEVICE)
                .addParams("imei", HttpUtils.getIMEI(context))
                .addParams("nonce", nonce)
                .addParams("timestamp", timestamp + "")
                .addHeader("Authorization", authorization)
                .addHeader("User-Agent", HttpUtils.getUSERAGENT(context));

        RequestCall request = mBuilder.build();
        request.execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                view.responseError("service", id + "");
            }

            @Override
            public void onResponse(String response, int id) {
                L.e(response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Nothing ever fills this map, so the view always receives it empty.
                    Map<String, String> map = new HashMap<String, String>();
                    // Json转Model
                    Gson mGson = new Gson();
                    // The list stays empty unless the success branch replaces it, so a failing msg
                    // delivers an empty list.
                    ArrayList<MyService> myServiceList = new ArrayList<MyService>();

                    if ("success".equals(jsonObject.getString("msg"))) {
                        // data must be an array whose first element is an object holding a list
                        // array. An empty data array makes getJSONObject(0) throw, and the view
                        // then gets no callback.
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // 只取第一组的服务列表
                        for (int i = 0; i < 1; i++) {
                            // i only takes the value 0, so only data[0].list is read. For example,
                            // data [{"list":[a,b]},{"list":[c]}] yields two MyService entries,
                            // from a and b.
                            JSONArray tempJsonArray = jsonArray.getJSONObject(i).getJSONArray("list");
                            // 将Json转换为Class模型
                            myServiceList = mGson.fromJson(tempJsonArray.toString(), new TypeToken<List<MyService>>() {}.getType());
                        }
                        // The view gets the parsed list and the msg, and must check msg to tell
                        // success from an empty result.
                        view.responseSuccess("service", response, jsonObject.getString("msg"), myServiceList, map);
                    } else {
                        view.responseSuccess("service", response, jsonObject.getString("msg"), myServiceList, map);
                    }
                } catch (JSONException e) {
                    // When parsing fails, the view receives neither responseSuccess nor
                    // responseError for "service".
                    e.printStackTrace();
                }
            }

        });
    }

}
