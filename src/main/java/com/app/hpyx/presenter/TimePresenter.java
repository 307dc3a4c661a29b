/*
 * Asks the back end for its clock and stores, through SPUtils under the key "time", how far it is
 * from local time. getTime posts to /time with no parameters, no signature and no headers. On a
 * success reply it flattens data into a map, subtracts HttpUtils.getTimestamp() from
 * data.timestamp, saves that offset, and then calls responseSuccess with the tag "time".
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

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class TimePresenter {
    private BaseView view;

    public TimePresenter(BaseView baseView) {
        view = baseView;
    }


    public void getTime(final Context context) {
        final String method = "/time";

        // Nothing is signed here, so the connectivity check is the first step.
        if (!NetUtils.isConnected(context)) {
            view.networkError("time");
            return;
        }

        String url = HttpUtils.ROOTURL + method;

        PostFormBuilder builder = OkHttpUtils.post()
                .url(url);

        builder.build().execute(new StringCallback() {
            // A failed request reaches the view as responseError, and the previously stored
            // offset stays in place.
            @Override
            public void onError(Call call, Exception e, int id) {
                view.responseError("time", id + "");
            }

            @Override
            public void onResponse(String response, int id) {
                L.e(response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // data is read before msg is checked, so a reply without data lands in the
                    // catch even when msg is not success.
                    JSONObject datas = jsonObject.getJSONObject("data");

                    Map<String, String> map = new HashMap<>();

                    // A non-success msg leads to no view callback at all.
                    if ("success".equals(jsonObject.getString("msg"))) {
                        Iterator<?> iterator = datas.keys();

                        while (iterator.hasNext()) {
                            String key = String.valueOf(iterator.next()); // 获取key
                            String value = datas.optString(key); // 获得value
                            if (value.equals("null")) {
                                value = "";
                            }
                            map.put(key, "" + value);
                        }

                        // store the offset between server time and local time
                        long TimeStamp = HttpUtils.getTimestamp();
                        // A missing timestamp (null from the map) or an empty one makes parseLong
                        // throw NumberFormatException, which the JSONException catch below does
                        // not cover.
                        long ServiceStamp = Long.parseLong(map.get("timestamp"));
                        long offset = ServiceStamp - TimeStamp;

                        SPUtils.put(context, "time", offset);

                        // msg is passed as "" and the map as null, so a view handling "time" must
                        // not read the map.
                        view.responseSuccess("time", response, "", null);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
