package com.app.hpyx.presenter;

import android.content.Context;

import com.app.hpyx.utils.L;
import com.app.hpyx.utils.NetUtils;
import com.app.hpyx.viewfeatures.BaseView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传图片：把文件以表单方式传到 /file/get_upload_key 给出的 form_url
 */
public class UploadPicPresenter {

    private BaseView view;

    public UploadPicPresenter(BaseView view) {
        this.view = view;
    }

    /**
     * Multipart POST of policy, authorization and file to form_url. There is no app signature; the
     * credentials come from get_upload_key. The storage service answers code 200 on success, which
     * reaches the view as status "success" with the reply flattened into the map (its "url" is the
     * stored path). Any other code reaches the view with the service's message as the status.
     */
    public void upload_pic(Context context, String form_url, String authorization, String policy, File file) {
        if (!NetUtils.isConnected(context)) {
            view.networkError("upload_pic");
            return;
        }
        OkHttpUtils.post()
                .url(form_url)
                .addParams("policy", policy)
                .addParams("authorization", authorization)
                .addFile("file", file.getName(), file)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        view.responseError("upload_pic", e.toString());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        L.e(response);
                        try {
                            JSONObject object = new JSONObject(response);
                            Map<String, String> map = new HashMap<>();
                            for (Iterator<?> it = object.keys(); it.hasNext(); ) {
                                String key = String.valueOf(it.next());
                                String value = object.optString(key);
                                map.put(key, value.equals("null") ? "" : value);
                            }
                            if (object.optInt("code") == 200) {
                                view.responseSuccess("upload_pic", response, "success", map);
                            } else {
                                view.responseSuccess("upload_pic", response, object.optString("message", "上传失败"), map);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
