/*
 * Fetches the comment list for one station and reports it to a CommentView. getComment takes the
 * common request fields (server-adjusted timestamp, a nonce derived from it, device, IMEI) plus
 * station_id and last_id. It signs them with the app-level secret into a "YXBASIC " Authorization
 * header, then posts the same fields as a form. The asynchronous callback parses the JSON reply
 * and reports every outcome to the view under the tag "comment_station_list".
 */
package com.app.hpyx.presenter;

import android.content.Context;

import com.app.hpyx.bean.CommentBean;
import com.app.hpyx.utils.HttpUtils;
import com.app.hpyx.utils.L;
import com.app.hpyx.utils.NetUtils;
import com.app.hpyx.viewfeatures.CommentView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StationCommentPresenter {
    /**
     * Receives networkError, responseError or responseSuccess; the caller never gets a return
     * value from getComment.
     */
    private CommentView view;

    /**
     * nonce and timestamp are refreshed together at the start of every getComment call, because
     * the nonce is built from that timestamp.
     */
    private String nonce = null;
    private long timestamp = 0;
    private String sign = "";
    private String authorization = "";// Authorization认证串
    private String parameter = "";
    private String secret = "";

    public StationCommentPresenter(CommentView commentView) {
        view = commentView;
    }


    public void getComment(Context context, String station_id, String last_id) {
        final String method = "/comment/station_list";
        //请求公共参数
        timestamp = HttpUtils.getServiceTimestamp(context);
        nonce = HttpUtils.getNonce("" + timestamp);

        // These keys must match the form fields added below exactly, so a new request field has to
        // be put both here and in the builder.
        Map<String, String> datas = new HashMap<>();
        datas.put("nonce", nonce);
        datas.put("timestamp", "" + timestamp);
        datas.put("device", HttpUtils.DEVICE);
        datas.put("imei", HttpUtils.getIMEI(context));
        //提交数据
        datas.put("station_id", station_id);
        datas.put("last_id", last_id);

        parameter = HttpUtils.buildSignStr(datas);
        // The signed text is the parameter string, the method path, HttpUtils.METHOD and the app
        // secret joined by dots, in that order.
        sign = HttpUtils.md5(parameter + "." + method + "." + HttpUtils.METHOD + "." + HttpUtils.APP_SERCRET);
        authorization = HttpUtils.getAuthorization("YXBASIC ", HttpUtils.APP_ID, sign);

        // The connectivity check runs after signing, so an offline call still overwrites nonce,
        // timestamp, sign and authorization but sends nothing.
        if (!NetUtils.isConnected(context)) {
            view.networkError("comment_station_list");
            return;
        }

        String url = HttpUtils.ROOTURL + method;

        PostFormBuilder builder = OkHttpUtils.post()
                .url(url)
                .addParams("device", HttpUtils.DEVICE)
                .addParams("imei", HttpUtils.getIMEI(context))
                .addParams("nonce", nonce)
                .addParams("timestamp", "" + timestamp)
                //提交数据
                .addParams("station_id", station_id)
                .addParams("last_id", last_id)

                .addHeader("Authorization", authorization);
        builder.addHeader("User-Agent", HttpUtils.getUSERAGENT(context));
        builder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // The view gets the request id as text, not the exception.
                view.responseError("comment_station_list", id + "");
            }

            @Override
            public void onResponse(String response, int id) {
                L.e(response);
                try {
                    Gson mGson = new Gson();
                    JSONObject jsonObject = new JSONObject(response);

                    Map<String, String> map = new HashMap<>();

                    ArrayList<CommentBean> list = new ArrayList<>();

                    // Only a msg of "success" unpacks data.list. Any other msg still reaches
                    // responseSuccess, with an empty list, so the view has to inspect msg itself.
                    if ("success".equals(jsonObject.getString("msg"))) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray jsonArray = data.getJSONArray("list");
                        // Gson maps each element of data.list to one CommentBean.
                        ArrayList<CommentBean> list1 = mGson.fromJson(jsonArray.toString(), new TypeToken<List<CommentBean>>() {
                        }.getType());
                        // The map passed here is always empty.
                        view.responseSuccess("comment_station_list", response, jsonObject.getString("msg"), list1, map);
                    } else {
                        view.responseSuccess("comment_station_list", response, jsonObject.getString("msg"), list, map);
                    }


                } catch (JSONException e) {
                    // A body that is not JSON, or that lacks msg, data or list, ends here with
                    // only a stack trace and no view callback.
                    e.printStackTrace();
                }
            }
        });
    }
}
