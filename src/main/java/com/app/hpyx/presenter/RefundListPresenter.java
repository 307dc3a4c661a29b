/*
 * Requests one page of refund records with a signed, asynchronous POST and returns them to a
 * BaseRefundView as typed Refund objects. The call passes the caller's last_id along with the
 * common signing fields. On a "success" reply the "data.list" array is converted with Gson. Any
 * other reply gets an empty list, and both cases go through responseListSuccess under the tag
 * "get_list".
 */
package com.app.hpyx.presenter;

import android.content.Context;

import com.app.hpyx.bean.Refund;
import com.app.hpyx.utils.HttpUtils;
import com.app.hpyx.utils.L;
import com.app.hpyx.utils.NetUtils;
import com.app.hpyx.utils.SPUtils;
import com.app.hpyx.viewfeatures.BaseRefundView;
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

public class RefundListPresenter {

    /**
     * Signing state that getList overwrites on each call; the callbacks never read it.
     */
    private String nonce = null;
    private long timestamp = 0;
    private String sign = "";
    private String authorization = "";
    private String parameter = "";
    private String secret = "";
    private String access_token = "";

    private BaseRefundView view;

    public RefundListPresenter(BaseRefundView view) {
        this.view = view;
    }

    /**
     * 获取退款列表
     */
    public void getList(Context context, String last_id){
        String uri = "/refund/get_list";
        timestamp = HttpUtils.getServiceTimestamp(context);
        nonce = HttpUtils.getNonce(timestamp + "");
        access_token = SPUtils.get(context, "access_token", "") + "";
        secret = HttpUtils.getAppSecret(access_token);
        Map<String, String> params = new HashMap<>();
        params.put("nonce", nonce);
        params.put("timestamp", timestamp + "");
        params.put("device", HttpUtils.DEVICE);
        params.put("imei", HttpUtils.getIMEI(context));
        // last_id is both signed and posted, and the two uses must carry the same value.
        params.put("last_id", last_id);
        parameter = HttpUtils.buildSignStr(params);
        sign = HttpUtils.md5(parameter + "." + uri + "." + HttpUtils.METHOD + "." + secret);
        authorization = HttpUtils.getAuthorization("YXAUTH ",access_token,sign);
        if (!NetUtils.isConnected(context)) {
            view.networkError("get_list");
            return;
        }

        String url = HttpUtils.ROOTURL + uri;

        OkHttpUtils.post()
                .url(url)
                .addParams("device", HttpUtils.DEVICE)
                .addParams("imei", HttpUtils.getIMEI(context))
                .addParams("nonce", nonce)
                .addParams("timestamp", timestamp + "")
                .addParams("last_id", last_id)
                .addHeader("Authorization", authorization)
                .addHeader("User-Agent",HttpUtils.getUSERAGENT(context))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        view.responseError("get_list", id + "");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        L.e(response);
                        try {
                            Gson mGson = new Gson();
                            JSONObject jsonObject = new JSONObject(response);
                            // The map stays empty in every branch and is passed only as the last
                            // argument of responseListSuccess.
                            Map<String,String> map = new HashMap<>();
                            // This empty list is what the view receives when msg is not "success",
                            // so that branch always passes a non-null list.
                            ArrayList<Refund> list = new ArrayList<>();
                            if ("success".equals(jsonObject.getString("msg"))) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                JSONArray jsonArray = data.getJSONArray("list");
                                // Gson builds Refund objects from data.list. If data or list is
                                // missing, JSONException is printed and the view gets no callback.
                                ArrayList<Refund> list1 = mGson.fromJson(jsonArray.toString(), new TypeToken<List<Refund>>() {}.getType());
                                view.responseListSuccess("get_list", response, jsonObject.getString("msg"), list1, map);
                            } else {
                                view.responseListSuccess("get_list", response, jsonObject.getString("msg"), list, map);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
