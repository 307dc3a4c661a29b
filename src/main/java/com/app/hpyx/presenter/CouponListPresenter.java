/*
 * Fetches two coupon lists, the user's own coupons and the used ones, and hands them to a
 * CouponView as CouponBean lists. Both methods follow the same steps. They take the server
 * timestamp and a nonce derived from it, read the stored access token and derive the secret from
 * it. They sign the parameter string with path, method and secret, then post the form with an
 * Authorization header. The two differ only in path and tag, "coupon_my_list" or
 * "coupon_already_list", which the view uses to tell the replies apart. The signing fields are
 * shared, and whichever call runs last overwrites them.
 */
package com.app.hpyx.presenter;

import android.content.Context;

import com.app.hpyx.bean.CouponBean;
import com.app.hpyx.utils.HttpUtils;
import com.app.hpyx.utils.L;
import com.app.hpyx.utils.NetUtils;
import com.app.hpyx.utils.SPUtils;
import com.app.hpyx.viewfeatures.CouponView;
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

public class CouponListPresenter {

    /**
     * Receives the outcome of each call through networkError, responseError or responseSuccess,
     * keyed by the tag string.
     */
    private CouponView view;

    private String nonce = null;

    private long timestamp = 0;

    private String sign = "";

    private String authorization = "";

    private String parameter = "";

    private String secret = "";

    private String access_token = "";

    public CouponListPresenter(CouponView view) {
        this.view = view;

    }

    //我的优惠券
    public void getMyCouponList(Context context, String last_id) {

        String uri = "/coupon/my_list";

        // The timestamp is read before the nonce because the nonce is derived from it.
        timestamp = HttpUtils.getServiceTimestamp(context);
        nonce = HttpUtils.getNonce(timestamp + "");
        access_token = SPUtils.get(context, "access_token", "") + "";
        // The secret depends on the stored token, so a different token yields a different
        // signature; with nothing stored the token is "".
        secret = HttpUtils.getAppSecret(access_token);

        Map<String, String> postParam = new HashMap<String, String>();
        postParam.put("nonce", nonce);
        postParam.put("timestamp", timestamp + "");
        postParam.put("device", HttpUtils.DEVICE);
        postParam.put("imei", HttpUtils.getIMEI(context));
        // last_id is part of the signed parameters as well as a form field.
        postParam.put("last_id", last_id);

        parameter = HttpUtils.buildSignStr(postParam);
        // Joins parameter, uri, METHOD and secret with dots, so for this method the path part is
        // "/coupon/my_list".
        sign = HttpUtils.md5(parameter + "." + uri + "." + HttpUtils.METHOD + "." + secret);
        authorization = HttpUtils.getAuthorization("YXAUTH ", access_token, sign);

        // The fields above are set even when this check returns early; offline, only networkError
        // fires.
        if (!NetUtils.isConnected(context)) {
            view.networkError("coupon_my_list");
            return;
        }

        String url = HttpUtils.ROOTURL + uri;
        // These form fields must match the postParam entries the signature was built from.
        OkHttpUtils
                .post()
                .url(url)
                .addParams("device", HttpUtils.DEVICE)
                .addParams("imei", HttpUtils.getIMEI(context))
                .addParams("nonce", nonce)
                .addParams("timestamp", timestamp + "")
                .addParams("last_id", last_id)
                .addHeader("Authorization", authorization)
                .addHeader("User-Agent", HttpUtils.getUSERAGENT(context))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The view receives the request id as text, not the exception message.
                        view.responseError("coupon_my_list", id + "");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        L.e(response);
                        try {
                            Gson mGson = new Gson();
                            JSONObject jsonObject = new JSONObject(response);
                            Map<String, String> dataMap = new HashMap<String, String>();
                            // Starts empty, so a reply whose msg is not "success" still hands the
                            // view a non-null, empty list.
                            ArrayList<CouponBean> mCouponBeans = new ArrayList<CouponBean>();
                            if ("success".equals(jsonObject.getString("msg"))) {
                                // Expects data.list to be an array; if data or list is missing,
                                // JSONException is thrown and the view gets no callback.
                                JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("list");
                                // Gson maps each array element onto a CouponBean; the anonymous
                                // TypeToken subclass keeps the List element type at run time.
                                mCouponBeans = mGson.fromJson(jsonArray.toString(), new TypeToken<List<CouponBean>>() {
                                }.getType());
                                view.responseSuccess("coupon_my_list", response, jsonObject.getString("msg"), mCouponBeans, dataMap);
                            } else {
                                // Other replies also go through responseSuccess, with the empty
                                // list, so the view must check msg.
                                view.responseSuccess("coupon_my_list", response, jsonObject.getString("msg"), mCouponBeans, dataMap);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

    }


    //已用优惠券
    public void getUsedCouponList(Context context, String last_id) {

        // Same steps as getMyCouponList with another path and tag, so the signature covers
        // "/coupon/already_list".
        String uri = "/coupon/already_list";

        timestamp = HttpUtils.getServiceTimestamp(context);
        nonce = HttpUtils.getNonce(timestamp + "");
        access_token = SPUtils.get(context, "access_token", "") + "";
        secret = HttpUtils.getAppSecret(access_token);

        Map<String, String> postParam = new HashMap<String, String>();
        postParam.put("nonce", nonce);
        postParam.put("timestamp", timestamp + "");
        postParam.put("device", HttpUtils.DEVICE);
        postParam.put("imei", HttpUtils.getIMEI(context));
        postParam.put("last_id", last_id);

        parameter = HttpUtils.buildSignStr(postParam);
        sign = HttpUtils.md5(parameter + "." + uri + "." + HttpUtils.METHOD + "." + secret);
        authorization = HttpUtils.getAuthorization("YXAUTH ", access_token, sign);

        if (!NetUtils.isConnected(context)) {
            // This tag keeps offline, error and success callbacks apart from those of
            // getMyCouponList.
            view.networkError("coupon_already_list");
            return;
        }

        String url = HttpUtils.ROOTURL + uri;
        OkHttpUtils
                .post()
                .url(url)
                .addParams("device", HttpUtils.DEVICE)
                .addParams("imei", HttpUtils.getIMEI(context))
                .addParams("nonce", nonce)
                .addParams("timestamp", timestamp + "")
                .addParams("last_id", last_id)
                .addHeader("Authorization", authorization)
                .addHeader("User-Agent", HttpUtils.getUSERAGENT(context))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        view.responseError("coupon_already_list", id + "");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        L.e(response);
                        try {
                            Gson mGson = new Gson();
                            JSONObject jsonObject = new JSONObject(response);
                            Map<String, String> dataMap = new HashMap<String, String>();
                            ArrayList<CouponBean> mCouponBeans = new ArrayList<CouponBean>();
                            // As in getMyCouponList, only "success" parses data.list; anything
                            // else sends the empty list.
                            if ("success".equals(jsonObject.getString("msg"))) {
                                JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("list");
                                mCouponBeans = mGson.fromJson(jsonArray.toString(), new TypeToken<List<CouponBean>>() {
                                }.getType());
                                view.responseSuccess("coupon_already_list", response, jsonObject.getString("msg"), mCouponBeans, dataMap);
                            } else {
                                view.responseSuccess("coupon_already_list", response, jsonObject.getString("msg"), mCouponBeans, dataMap);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

    }




}
