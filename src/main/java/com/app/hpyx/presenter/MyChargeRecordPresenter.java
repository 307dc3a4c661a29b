/*
 * Fetches charge records for BaseChargeRecordView. getList loads one page as ChargeRecordBean
 * objects, and getInfo loads one record's fields as a flat string map. Both follow the same
 * sequence: read the stored token, derive the secret, sign the exact fields to be posted, check
 * connectivity, then send and answer through the view asynchronously. The private fields are
 * scratch signing values shared by both methods and rewritten on every call. getList reports with
 * the tag get_list and getInfo with the tag info.
 */
package com.app.hpyx.presenter;

import android.content.Context;

import com.app.hpyx.bean.ChargeRecordBean;
import com.app.hpyx.utils.HttpUtils;
import com.app.hpyx.utils.L;
import com.app.hpyx.utils.NetUtils;
import com.app.hpyx.utils.SPUtils;
import com.app.hpyx.viewfeatures.BaseChargeRecordView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyChargeRecordPresenter {

    private BaseChargeRecordView view;

    /**
     * Scratch values for signing, overwritten by each call before its request is built and never
     * read by the callbacks.
     */
    private String nonce = null;
    private long timestamp = 0;
    private String sign = "";
    private String authorization = "";
    private String parameter = "";
    private String secret = "";
    private String access_token = "";

    public MyChargeRecordPresenter(BaseChargeRecordView view) {
        this.view = view;
    }

    /**
     * Same flow as the fund record lists, but against the charge_record endpoint and parsing into
     * ChargeRecordBean. last_id is signed and posted unchanged.
     */
    public void getList(final Context context, String last_id){

        final String uri = "/charge_record/get_list";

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
        sign = HttpUtils.md5(parameter+"."+uri+"."+HttpUtils.METHOD+"."+secret);
        authorization = HttpUtils.getAuthorization("YXAUTH ",access_token,sign);

        // An offline call reports networkError with get_list and sends nothing, though the signing
        // fields have already been rewritten.
        if(!NetUtils.isConnected(context)){
            view.networkError("get_list");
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
                        view.responseError("get_list",id+"");
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        L.e(response);

                        try {
                            Gson mGson = new Gson();
                            JSONObject object = new JSONObject(response);
                            Map<String,String> params = new HashMap<>();
                            ArrayList<ChargeRecordBean> list = new ArrayList<>();
                            // A success reply must contain data.list. Any other msg hands the view
                            // an empty list, and params stays empty in this method.
                            if("success".equals(object.getString("msg"))){

                                JSONArray jsonArray = object.getJSONObject("data").getJSONArray("list");
                                list = mGson.fromJson(jsonArray.toString(), new TypeToken<List<ChargeRecordBean>>() {}.getType());

                                view.responseListSuccess("get_list",response,object.getString("msg"),list ,params);
                            }else{
                                view.responseListSuccess("get_list",response,object.getString("msg"),list ,params);
                            }

                        } catch (JSONException e) {
                            // Malformed JSON, or a missing msg or data.list, ends here with a
                            // printed stack trace and no view callback.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Loads a single record. Unlike getList, the signed and posted key is id instead of last_id,
     * and the result is a map rather than beans.
     */
    public void getInfo(final Context context, String id){

        final String uri = "/charge_record/info";

        timestamp = HttpUtils.getServiceTimestamp(context);

        nonce = HttpUtils.getNonce(timestamp+"");

        access_token = SPUtils.get(context,"access_token","")+"";

        secret = HttpUtils.getAppSecret(access_token);

        Map<String,String> body = new HashMap<>();

        body.put("nonce",nonce);
        body.put("timestamp",timestamp+"");
        body.put("device",HttpUtils.DEVICE);
        body.put("imei",HttpUtils.getIMEI(context));
        // The record id replaces last_id in the signed map and in the posted fields alike, and the
        // two must stay in step.
        body.put("id",id);

        parameter = HttpUtils.buildSignStr(body);
        sign = HttpUtils.md5(parameter+"."+uri+"."+HttpUtils.METHOD+"."+secret);
        authorization = HttpUtils.getAuthorization("YXAUTH ",access_token,sign);

        if(!NetUtils.isConnected(context)){
            view.networkError("info");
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
                .addParams("id",id)
                .addHeader("Authorization",authorization)
                .addHeader("User-Agent",HttpUtils.getUSERAGENT(context))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Inside this callback, id is the request id supplied by OkHttpUtils,
                        // which shadows the method's record id parameter. The value reported is
                        // therefore not the record id.
                        view.responseError("info",id+"");
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        L.e(response);

                        try {
                            JSONObject object = new JSONObject(response);
                            Map<String,String> params = new HashMap<>();
                            // On any msg other than success, the view gets the empty map. On
                            // success, data must be an object, or a JSONException skips the
                            // callback.
                            if("success".equals(object.getString("msg"))){
                                JSONObject order = object.getJSONObject("data");

                                // copy every field of "data", turning JSON null into an empty string
                                for (Iterator iterator = order.keys(); iterator.hasNext();) {
                                    String key = String.valueOf(iterator.next());
                                    // optString renders every value as text. A number such as 12.5
                                    // arrives as "12.5", and a nested object arrives as its JSON
                                    // text.
                                    String value = order.optString(key);
                                    // A real string value "null" also becomes empty here, so
                                    // {"note":"null"} maps note to "".
                                    if(value.equals("null")){
                                        value = "";
                                    }
                                    params.put(key, value+"");
                                }

                                // params now has one entry per key of data. For example,
                                // {"id":7,"remark":null} yields id "7" and remark "".
                                view.responseSuccess("info",response,object.getString("msg"),params);
                            }else{
                                view.responseSuccess("info",response,object.getString("msg"),params);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

}
