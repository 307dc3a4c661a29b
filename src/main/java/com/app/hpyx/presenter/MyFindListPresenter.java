/*
 * Loads one page of find entries from /find/my_list and hands them to MyFindListView as MyFind
 * objects. The single method reads the stored token, derives the secret, signs the fields it
 * posts, checks connectivity and sends asynchronously. Every view callback carries the tag
 * find_list, which differs from the path name my_list.
 */
package com.app.hpyx.presenter;

import android.content.Context;

import com.app.hpyx.bean.MyFind;
import com.app.hpyx.utils.HttpUtils;
import com.app.hpyx.utils.L;
import com.app.hpyx.utils.NetUtils;
import com.app.hpyx.utils.SPUtils;
import com.app.hpyx.viewfeatures.MyFindListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFindListPresenter {

    /**
     * Receives networkError, responseError and responseSuccess, all tagged find_list. Here the
     * list goes to responseSuccess rather than to a method named responseListSuccess.
     */
    private MyFindListView view;

    /**
     * Scratch signing values, overwritten by each call and not read by the callback.
     */
    private String nonce = null;
    private long timestamp = 0;
    private String sign = "";
    private String authorization = "";
    private String parameter = "";
    private String secret = "";
    private String access_token = "";

    public MyFindListPresenter(MyFindListView view) {
        this.view = view;
    }

    /**
     * last_id is copied into both the signed map and the posted fields. Changing one without the
     * other leaves the signature computed over different fields than those sent.
     */
    public void getMyFindList(final Context context, String last_id){

        final String uri = "/find/my_list";

        timestamp = HttpUtils.getServiceTimestamp(context);

        nonce = HttpUtils.getNonce(timestamp+"");

        access_token = SPUtils.get(context,"access_token","")+"";

        secret = HttpUtils.getAppSecret(access_token);

        Map<String,String> body = new HashMap<>();

        body.put("nonce",nonce);
        body.put("timestamp",timestamp+"");
        body.put("device",HttpUtils.DEVICE);
        body.put("imei",HttpUtils.getIMEI(context));
        body.put("last_id",last_id);

        parameter = HttpUtils.buildSignStr(body);
        // The hash input is the sign string, /find/my_list, the method constant and the secret,
        // joined by dots.
        sign = HttpUtils.md5(parameter+"."+uri+"."+HttpUtils.METHOD+"."+secret);
        authorization = HttpUtils.getAuthorization("YXAUTH ",access_token,sign);

        // The connectivity check comes after signing, so offline calls still rewrite the fields
        // but send no request.
        if(!NetUtils.isConnected(context)){
            view.networkError("find_list");
            return;
        }

        String url = HttpUtils.ROOTURL+uri;

        OkHttpUtils
                .post()
                .url(url)
                .addParams("device",HttpUtils.DEVICE)
                .addParams("imei",HttpUtils.getIMEI(context))
                .addParams("nonce",nonce)
                .addParams("timestamp",timestamp+"")
                .addParams("last_id",last_id)
                .addHeader("Authorization",authorization)
                .addHeader("User-Agent",HttpUtils.getUSERAGENT(context))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Only the callback's request id is forwarded, as text; the exception is
                        // dropped.
                        view.responseError("find_list",id+"");
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        L.e(response);

                        try {
                            Gson mGson = new Gson();
                            JSONObject object = new JSONObject(response);
                            Map<String,String> params = new HashMap<>();
                            ArrayList<MyFind> list = new ArrayList<>();
                            // Success requires data.list. Any other msg delivers an empty list and
                            // an always-empty params map.
                            if("success".equals(object.getString("msg"))){

                                JSONArray jsonArray = object.getJSONObject("data").getJSONArray("list");
                                // Each array element becomes a MyFind via Gson, and an empty array
                                // yields an empty list.
                                list = mGson.fromJson(jsonArray.toString(), new TypeToken<List<MyFind>>() {}.getType());

                                view.responseSuccess("find_list",response,object.getString("msg"),list ,params);
                            }else{
                                view.responseSuccess("find_list",response,object.getString("msg"),list ,params);
                            }

                        } catch (JSONException e) {
                            // Unparseable replies, or a missing msg or data.list, end here without
                            // any view callback.
                            e.printStackTrace();
                        }
                    }
                });
    }
}
