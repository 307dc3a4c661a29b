/*
 * Fetches three kinds of paged fund records from the server, each through a signed POST and an
 * asynchronous view callback. getList, getPayList and getRechargeList differ only in their
 * endpoint path and in the tag string they pass to the view. Each one reads the stored access
 * token and derives a secret from it. It then signs exactly the fields it will post and sends the
 * request only when the device is connected. The callback turns the JSON reply into a list of
 * MoneyRecordBean and hands it to BaseMoneyView along with the raw text and the server's msg. The
 * private fields are scratch values shared by all three methods and rewritten on every call.
 */
package com.app.hpyx.presenter;

import android.content.Context;

import com.app.hpyx.bean.MoneyRecordBean;
import com.app.hpyx.utils.HttpUtils;
import com.app.hpyx.utils.L;
import com.app.hpyx.utils.NetUtils;
import com.app.hpyx.utils.SPUtils;
import com.app.hpyx.viewfeatures.BaseMoneyView;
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

public class MoneyRecordListPresenter {

    /**
     * Receives every result of this presenter. networkError comes before any request and
     * responseError on a transport failure. responseListSuccess comes for any parsed reply that
     * has a msg, and when msg is success, also a data.list.
     */
    private BaseMoneyView view;

    /**
     * Per-call signing values. Each public method overwrites all seven before building its
     * request, and the callbacks never read them.
     */
    private String nonce = null;
    private long timestamp = 0;
    private String sign = "";
    private String authorization = "";
    private String parameter = "";
    private String secret = "";
    private String access_token = "";

    public MoneyRecordListPresenter(BaseMoneyView view) {
        this.view = view;
    }

    /**
     * Requests one page of general fund records. last_id is signed and posted unchanged, and the
     * result arrives later through the view, not as a return value.
     */
    public void getList(final Context context, String last_id){

        // The same path goes into the signature string and into the URL, so both always name one
        // endpoint.
        final String uri = "/fund/get_list";

        // The server timestamp feeds the nonce, the signed map and the posted fields, so all three
        // carry the same value within one call.
        timestamp = HttpUtils.getServiceTimestamp(context);

        nonce = HttpUtils.getNonce(timestamp+"");

        // Appending "" turns the stored value into a String. With nothing stored, the default
        // gives an empty token, which still goes into the secret and the Authorization header.
        access_token = SPUtils.get(context,"access_token","")+"";

        secret = HttpUtils.getAppSecret(access_token);

        // The map holds exactly the five fields posted below and is used only for signing. A field
        // added to or dropped from the request must change here too, or the signature covers
        // different fields than those sent.
        Map<String,String> body = new HashMap<>();

        body.put("nonce",nonce);
        body.put("timestamp",timestamp+"");
        body.put("device",HttpUtils.DEVICE);
        body.put("imei",HttpUtils.getIMEI(context));
        body.put("last_id",last_id);

        parameter = HttpUtils.buildSignStr(body);
        // The hashed input joins four parts with dots. Writing P, M and S for the sign string, the
        // method constant and the secret, it reads P./fund/get_list.M.S.
        sign = HttpUtils.md5(parameter+"."+uri+"."+HttpUtils.METHOD+"."+secret);
        // Combines the scheme prefix, the token and the signature into the header value. The
        // trailing space inside the prefix argument is part of that value.
        authorization = HttpUtils.getAuthorization("YXAUTH ",access_token,sign);

        // This check runs only after all signing fields are rewritten. An offline call therefore
        // still updates them, but it sends nothing and reports only networkError with the method's
        // tag.
        if(!NetUtils.isConnected(context)){
            view.networkError("get_list");
            return;
        }

        String url = HttpUtils.ROOTURL+uri;

        // OkHttpUtils runs the POST asynchronously. The form fields mirror the signed map, and the
        // headers carry the signature and the User-Agent.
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
                        // The value passed on is the callback's request id converted to text; the
                        // exception itself is not forwarded.
                        view.responseError("get_list",id+"");
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        // The raw reply is logged before parsing, so it appears in the log even
                        // when parsing later fails.
                        L.e(response);

                        try {
                            Gson mGson = new Gson();
                            JSONObject object = new JSONObject(response);
                            Map<String,String> params = new HashMap<>();
                            // Starts empty so that a non-success reply still reaches the view with
                            // an empty list rather than null.
                            ArrayList<MoneyRecordBean> list = new ArrayList<>();
                            // The test compares the msg text, not a status code. Any other msg,
                            // including an error message, takes the else branch.
                            if("success".equals(object.getString("msg"))){

                                // Requires data to be an object holding a list array. If either is
                                // absent, a JSONException skips the view call entirely.
                                JSONArray jsonArray = object.getJSONObject("data").getJSONArray("list");
                                // Gson maps each array element onto MoneyRecordBean through the
                                // TypeToken; an empty array gives an empty list.
                                list = mGson.fromJson(jsonArray.toString(), new TypeToken<List<MoneyRecordBean>>() {}.getType());

                                // params is never filled in this method, so the view always
                                // receives an empty map.
                                view.responseListSuccess("get_list",response,object.getString("msg"),list ,params);
                            }else{
                                // This is the same view call as the success branch, told apart
                                // only by the msg argument.
                                view.responseListSuccess("get_list",response,object.getString("msg"),list ,params);
                            }

                        } catch (JSONException e) {
                            // A reply that is not JSON, or that lacks msg, ends here with only a
                            // printed stack trace and no view callback.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Identical to getList except for the pay-record endpoint and the get_pay_list tag sent to the
     * view on every path.
     */
    public void getPayList(final Context context, String last_id){

        final String uri = "/fund/get_pay_list";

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
        // Same four-part hash as in getList, with /fund/get_pay_list in the path position.
        sign = HttpUtils.md5(parameter+"."+uri+"."+HttpUtils.METHOD+"."+secret);
        authorization = HttpUtils.getAuthorization("YXAUTH ",access_token,sign);

        if(!NetUtils.isConnected(context)){
            view.networkError("get_pay_list");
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
                        view.responseError("get_pay_list",id+"");
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        L.e(response);

                        try {
                            Gson mGson = new Gson();
                            JSONObject object = new JSONObject(response);
                            Map<String,String> params = new HashMap<>();
                            ArrayList<MoneyRecordBean> list = new ArrayList<>();
                            // Success test and list parsing match getList. The view tells the
                            // replies apart only by the tag.
                            if("success".equals(object.getString("msg"))){

                                JSONArray jsonArray = object.getJSONObject("data").getJSONArray("list");
                                list = mGson.fromJson(jsonArray.toString(), new TypeToken<List<MoneyRecordBean>>() {}.getType());

                                view.responseListSuccess("get_pay_list",response,object.getString("msg"),list ,params);
                            }else{
                                view.responseListSuccess("get_pay_list",response,object.getString("msg"),list ,params);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Identical to getList except for the recharge-record endpoint and the get_recharge_list tag.
     */
    public void getRechargeList(final Context context, String last_id){

        final String uri = "/fund/get_recharge_list";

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
        // The uri in this hash is /fund/get_recharge_list, the same string used to build the URL
        // below.
        sign = HttpUtils.md5(parameter+"."+uri+"."+HttpUtils.METHOD+"."+secret);
        authorization = HttpUtils.getAuthorization("YXAUTH ",access_token,sign);

        if(!NetUtils.isConnected(context)){
            view.networkError("get_recharge_list");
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
                        view.responseError("get_recharge_list",id+"");
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        L.e(response);

                        try {
                            Gson mGson = new Gson();
                            JSONObject object = new JSONObject(response);
                            Map<String,String> params = new HashMap<>();
                            ArrayList<MoneyRecordBean> list = new ArrayList<>();
                            // As in the other two methods, a non-success msg yields an empty list,
                            // and a missing data.list yields no callback at all.
                            if("success".equals(object.getString("msg"))){

                                JSONArray jsonArray = object.getJSONObject("data").getJSONArray("list");
                                list = mGson.fromJson(jsonArray.toString(), new TypeToken<List<MoneyRecordBean>>() {}.getType());

                                view.responseListSuccess("get_recharge_list",response,object.getString("msg"),list ,params);
                            }else{
                                view.responseListSuccess("get_recharge_list",response,object.getString("msg"),list ,params);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

}
