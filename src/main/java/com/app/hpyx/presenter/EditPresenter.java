/*
 * Loads the user's editable profile from /user/edit, along with the three choice lists the edit
 * form uses. The request is signed like the other presenters, from the server timestamp, a nonce,
 * the stored access token and the secret derived from it. On a success reply, the data object is
 * flattened into a string map for the view. The edu, occupy and income arrays are parsed into
 * InfoBean lists and kept in ConfigData's static fields, so they outlive this presenter.
 */
package com.app.hpyx.presenter;

import android.content.Context;

import com.app.hpyx.ConfigData;
import com.app.hpyx.bean.InfoBean;
import com.app.hpyx.utils.HttpUtils;
import com.app.hpyx.utils.L;
import com.app.hpyx.utils.NetUtils;
import com.app.hpyx.utils.SPUtils;
import com.app.hpyx.viewfeatures.BaseView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditPresenter {

    private BaseView view;

    private String nonce = null;

    private long timestamp = 0;

    private String sign = "";

    private String authorization = "";

    private String parameter = "";

    private String secret = "";

    private String access_token = "";

    public EditPresenter(BaseView view) {
        this.view = view;

    }


    /**
     * Takes no user input: only the four common fields are signed and sent.
     */
    public void edit(Context context) {

        String uri = "/user/edit";

        timestamp = HttpUtils.getServiceTimestamp(context);
        nonce = HttpUtils.getNonce(timestamp + "");
        access_token = SPUtils.get(context, "access_token", "") + "";
        // The secret is derived from the stored token, which defaults to "" when none is saved.
        secret = HttpUtils.getAppSecret(access_token);

        Map<String, String> postParam = new HashMap<String, String>();
        postParam.put("nonce", nonce);
        postParam.put("timestamp", timestamp + "");
        postParam.put("device", HttpUtils.DEVICE);
        postParam.put("imei", HttpUtils.getIMEI(context));

        parameter = HttpUtils.buildSignStr(postParam);
        // Joins parameter, uri, METHOD and secret with dots, so the path part here is
        // "/user/edit".
        sign = HttpUtils.md5(parameter + "." + uri + "." + HttpUtils.METHOD + "." + secret);
        authorization = HttpUtils.getAuthorization("YXAUTH ", access_token, sign);

        // Signing has already run, so the fields change even when this returns; offline, only
        // networkError fires.
        if (!NetUtils.isConnected(context)) {
            view.networkError("edit");
            return;
        }

        String url = HttpUtils.ROOTURL + uri;
        // The form fields mirror the signed postParam entries; add any new field to both.
        PostFormBuilder postFormBuilder = OkHttpUtils
                .post()
                .url(url)
                .addParams("device", HttpUtils.DEVICE)
                .addParams("imei", HttpUtils.getIMEI(context))
                .addParams("nonce", nonce)
                .addParams("timestamp", timestamp + "")
                .addHeader("Authorization", authorization);
        postFormBuilder.addHeader("User-Agent", HttpUtils.getUSERAGENT(context))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The request id is reported, not the exception message.
                        view.responseError("edit", id + "");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        L.e(response);
                        try {
                            Gson mGson = new Gson();
                            JSONObject jsonObject = new JSONObject(response);
                            Map<String, String> dataMap = new HashMap<String, String>();
                            if ("success".equals(jsonObject.getString("msg"))) {
                                //获取dataMap
                                JSONObject data_jsonObject = jsonObject.getJSONObject("data");
                                // Copies every top-level key of data into dataMap as text.
                                // optString renders a JSON null as "null", which is mapped to "",
                                // so {"name":null,"age":3} gives name "" and age "3". Array values
                                // such as edu_list are stored as their JSON text.
                                Iterator iterator = data_jsonObject.keys();
                                while (iterator.hasNext()) {
                                    String key = String.valueOf(iterator.next());
                                    String value = data_jsonObject.optString(key);
                                    if (value.equals("null")) {
                                        value = "";
                                    } else {
                                        // Appending "" leaves the text unchanged.
                                        value = value + "";
                                    }
                                    dataMap.put(key, value);
                                }
                                // All three arrays must be present; if one is missing,
                                // JSONException is thrown, and neither ConfigData nor the view is
                                // updated.
                                JSONArray edu_list = jsonObject.getJSONObject("data").getJSONArray("edu_list");
                                JSONArray occupy_list = jsonObject.getJSONObject("data").getJSONArray("occupy_list");
                                JSONArray income_list = jsonObject.getJSONObject("data").getJSONArray("income_list");
                                // Each array is read into a List of InfoBean through a TypeToken,
                                // which keeps the element type at run time.
                                List<InfoBean> mEdu_listBeans = mGson.fromJson(edu_list.toString(), new TypeToken<List<InfoBean>>() {
                                }.getType());
                                List<InfoBean> mOccupy_listBeans = mGson.fromJson(occupy_list.toString(), new TypeToken<List<InfoBean>>() {
                                }.getType());
                                List<InfoBean> mIncome_listBeans = mGson.fromJson(income_list.toString(), new TypeToken<List<InfoBean>>() {
                                }.getType());

                                // Only a non-empty list replaces the stored one, so an empty or
                                // null result keeps the lists from an earlier call.
                                if (mEdu_listBeans != null && mEdu_listBeans.size() > 0) {
                                    ConfigData.edu_list = mEdu_listBeans;
                                }
                                if (mOccupy_listBeans != null && mOccupy_listBeans.size() > 0) {
                                    ConfigData.occupy_list = mOccupy_listBeans;
                                }
                                if (mIncome_listBeans != null && mIncome_listBeans.size() > 0) {
                                    ConfigData.income_list = mIncome_listBeans;
                                }

                                // ConfigData is updated before this call, so the view already sees
                                // the new lists inside its callback.
                                view.responseSuccess("edit", response, jsonObject.getString("msg"), dataMap);
                            } else {
                                // A reply whose msg is not "success" reaches the view with an
                                // empty dataMap; the view tells the cases apart by msg.
                                view.responseSuccess("edit", response, jsonObject.getString("msg"), dataMap);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

    }

}
