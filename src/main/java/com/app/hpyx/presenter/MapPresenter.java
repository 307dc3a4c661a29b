/*
 * Queries two location-based lists near a longitude and latitude and passes them to a BaseMapView.
 * getMapList posts to /smart/get_list, and getMapMarkerList posts to /map/get_list with a distance
 * and several filter flags. Both sign their parameters with the fixed app id and secret, then use
 * Gson to turn data.list of the reply into beans. Results go to separate view methods and carry
 * the tags "map_list" and "marker_list", which also label network and request errors, so one view
 * can serve both requests.
 */
package com.app.hpyx.presenter;

import android.content.Context;

import com.app.hpyx.bean.MapBean;
import com.app.hpyx.bean.MapMarkerBean;
import com.app.hpyx.utils.HttpUtils;
import com.app.hpyx.utils.L;
import com.app.hpyx.utils.NetUtils;
import com.app.hpyx.viewfeatures.BaseMapView;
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

public class MapPresenter {
    /**
     * Signing state shared by both methods and overwritten on each call; each request reads it
     * while being built, before the method returns, so a later call does not alter a request
     * already sent.
     */
    private String nonce = null;

    private long timestamp = 0;
    private String sign = "";
    private String authorization = "";
    private String parameter = "";
    private String secret = "";

    private BaseMapView view;

    public MapPresenter(BaseMapView view) {
        this.view = view;
    }

    public void getMapList(Context context,String lng,String lat) {
        String uri = "/smart/get_list";

        timestamp = HttpUtils.getServiceTimestamp(context);
        nonce = HttpUtils.getNonce(timestamp + "");


//        拼接参数字符串
        Map<String, String> map = new HashMap<>();
        map.put("nonce", nonce);
        map.put("timestamp", timestamp + "");
        map.put("device", HttpUtils.DEVICE);
        map.put("imei", HttpUtils.getIMEI(context));
        map.put("lng", lng);
        map.put("lat", lat);
        // The signature covers the six fields put above, and the post sends the same six; lng and
        // lat must be identical in both places.
        parameter = HttpUtils.buildSignStr(map);
        sign = HttpUtils.md5(parameter + "." + uri + "." + HttpUtils.METHOD + "." + HttpUtils.APP_SERCRET);
        authorization = HttpUtils.getAuthorization("YXBASIC ", HttpUtils.APP_ID, sign);

        // Signing runs first; offline, only networkError("map_list") is reported and nothing is
        // sent.
        if (!NetUtils.isConnected(context)) {
            view.networkError("map_list");
            return;
        }

        String url = HttpUtils.ROOTURL + uri;

        OkHttpUtils.post()
                .url(url)
                .addParams("device", HttpUtils.DEVICE)
                .addParams("imei", HttpUtils.getIMEI(context))
                .addParams("nonce", nonce)
                .addParams("timestamp", timestamp + "")
                .addParams("lng", lng)
                .addParams("lat", lat)
                .addHeader("Authorization", authorization)
                .addHeader("User-Agent", HttpUtils.getUSERAGENT(context))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        view.responseError("map_list", id + "");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        L.e(response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Map<String, String> map = new HashMap<>();
                            Gson mGson = new Gson();
                            ArrayList<MapBean> mapBeans = new ArrayList<>();
                            // A msg other than "success" still calls responseMapListSuccess with
                            // an empty list, so the view must check msg.
                            if ("success".equals(jsonObject.getString("msg"))) {
                                JSONArray retData = jsonObject.getJSONObject("data").getJSONArray("list");
                                // The anonymous TypeToken subclass keeps the element type MapBean
                                // at runtime, which List.class alone could not; an empty JSON
                                // array yields an empty list.
                                mapBeans = mGson.fromJson(retData.toString(),
                                        new TypeToken<List<MapBean>>() {
                                        }.getType());
                                // The map argument is always empty here; the data arrives through
                                // mapBeans.
                                view.responseMapListSuccess("map_list", response, jsonObject.getString("msg"), mapBeans, map);
                            } else {
                                view.responseMapListSuccess("map_list", response, jsonObject.getString("msg"), mapBeans, map);
                            }
                        } catch (JSONException e) {
                            // A reply without msg, data or list ends here, and the view gets no
                            // callback.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * distance and the five flags free_parking, has_free, flash, quick and slow are passed through
     * as given, unchecked, into both the signed map and the body.
     */
    public void getMapMarkerList(Context context,String lng,String lat,String distance,String free_parking,String has_free,String flash,String quick,String slow) {
        String uri = "/map/get_list";

        timestamp = HttpUtils.getServiceTimestamp(context);
        nonce = HttpUtils.getNonce(timestamp + "");


//        拼接参数字符串
        Map<String, String> map = new HashMap<>();
        map.put("nonce", nonce);
        map.put("timestamp", timestamp + "");
        map.put("device", HttpUtils.DEVICE);
        map.put("imei", HttpUtils.getIMEI(context));
        map.put("lng", lng);
        map.put("lat", lat);
        map.put("distance", distance);
        map.put("free_parking", free_parking);
        map.put("has_free", has_free);
        map.put("flash", flash);
        map.put("quick", quick);
        map.put("slow", slow);
        // All twelve fields are signed; adding a filter means adding it both to this map and to
        // the post below, or the signed string and the sent body differ.
        parameter = HttpUtils.buildSignStr(map);
        sign = HttpUtils.md5(parameter + "." + uri + "." + HttpUtils.METHOD + "." + HttpUtils.APP_SERCRET);
        authorization = HttpUtils.getAuthorization("YXBASIC ", HttpUtils.APP_ID, sign);

        // Offline, only networkError("marker_list") is reported; the signing above has already
        // run.
        if (!NetUtils.isConnected(context)) {
            view.networkError("marker_list");
            return;
        }

        String url = HttpUtils.ROOTURL + uri;

        OkHttpUtils.post()
                .url(url)
                .addParams("device", HttpUtils.DEVICE)
                .addParams("imei", HttpUtils.getIMEI(context))
                .addParams("nonce", nonce)
                .addParams("timestamp", timestamp + "")
                .addParams("lng", lng)
                .addParams("lat", lat)
                .addParams("distance",distance)
                .addParams("free_parking",free_parking)
                .addParams("has_free",has_free)
                .addParams("flash",flash)
                .addParams("quick",quick)
                .addParams("slow",slow)
                .addHeader("Authorization", authorization)
                .addHeader("User-Agent", HttpUtils.getUSERAGENT(context))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        view.responseError("marker_list", id + "");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        L.e(response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Map<String, String> map = new HashMap<>();
                            Gson mGson = new Gson();
                            ArrayList<MapMarkerBean> mapMarkerBeans = new ArrayList<>();
                            // Same handling as getMapList: a non-success msg gives an empty list,
                            // and a success reads data.list into MapMarkerBean objects.
                            if ("success".equals(jsonObject.getString("msg"))) {
                                JSONArray retData = jsonObject.getJSONObject("data").getJSONArray("list");
                                mapMarkerBeans = mGson.fromJson(retData.toString(),
                                        new TypeToken<List<MapMarkerBean>>() {
                                        }.getType());
                                view.responseMapMarkerListSuccess("marker_list", response, jsonObject.getString("msg"), mapMarkerBeans, map);
                            } else {
                                view.responseMapMarkerListSuccess("marker_list", response, jsonObject.getString("msg"), mapMarkerBeans, map);
                            }
                        } catch (JSONException e) {
                            // Parse failures are only printed; responseMapMarkerListSuccess is not
                            // called.
                            e.printStackTrace();
                        }
                    }
                });
    }
}
