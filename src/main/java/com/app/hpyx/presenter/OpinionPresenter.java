/*
 * Submits a feedback entry (a mobile number and content text) to /opinion/add and reports the
 * result to a BaseView. Unlike the message requests, it signs with the fixed app secret and sends
 * a YXBASIC header built from the app id, so it reads no stored access token. The signing fields
 * are overwritten on each call, and every view callback uses the tag opinion.
 */
package com.app.hpyx.presenter;

import android.content.Context;

import com.app.hpyx.utils.HttpUtils;
import com.app.hpyx.utils.L;
import com.app.hpyx.utils.NetUtils;
import com.app.hpyx.viewfeatures.BaseView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class OpinionPresenter {
	private BaseView view;
	private String nonce = null;
	private long timestamp = 0;
	private String sign = "";
	private String authorization = "";
	private String parameter = "";
	private String secret = "";
	public OpinionPresenter(BaseView view) {
		this.view= view;
	}
	
	/**
	 * mobile and content are both signed and posted; a field added to one set must be added to the
	 * other with the same value.
	 */
	public void opinion(final Context context,String mobile,String content){
		String uri= "/opinion/add";
		timestamp = HttpUtils.getServiceTimestamp(context);
		nonce = HttpUtils.getNonce(timestamp+"");
		Map<String, String> signMap = new HashMap<String, String>();
		signMap.put("nonce", nonce);
		signMap.put("timestamp", timestamp+"");
		signMap.put("device", HttpUtils.DEVICE);
		signMap.put("imei", HttpUtils.getIMEI(context));
		signMap.put("mobile", mobile);
		signMap.put("content", content);
		parameter = HttpUtils.buildSignStr(signMap);
		// The hashed text here is parameter + "./opinion/add." + METHOD + "." + APP_SERCRET.
		sign= HttpUtils.md5(parameter + "." + uri + "." + HttpUtils.METHOD + "." + HttpUtils.APP_SERCRET);
		authorization = HttpUtils.getAuthorization("YXBASIC ",HttpUtils.APP_ID,sign);
		// Signing happens before the connectivity check, so offline calls still overwrite the
		// fields but send nothing.
		if(!NetUtils.isConnected(context)){
			view.networkError("opinion");
			return;
		}
		//网络交互		
		String url = HttpUtils.ROOTURL + uri;
		OkHttpUtils
				.post()
				.url(url)
				.addParams("device", HttpUtils.DEVICE)
				.addParams("imei", HttpUtils.getIMEI(context))
				.addParams("nonce", nonce)
				.addParams("timestamp", timestamp+"")
				.addParams("mobile", mobile)
				.addParams("content", content)
				.addHeader("Authorization", authorization)
		.addHeader("User-Agent", HttpUtils.getUSERAGENT(context))
		.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				view.responseError("opinion", id + "");
			}

			@Override
			public void onResponse(String response, int id) {
				L.e(response);
				try {
					JSONObject jsonObject=new JSONObject(response);
					Map<String, String> map = new HashMap<String, String>();
					// The data part of the response is never read; an empty map goes to the view,
					// which gets the server's msg whether or not it is success.
					if("success".equals(jsonObject.getString("msg"))){						
						view.responseSuccess("opinion",response,jsonObject.getString("msg"),map);
					}else{						
						view.responseSuccess("opinion",response,jsonObject.getString("msg"),map);
					}
				} catch (JSONException e) {
					// Invalid JSON or a missing msg is only printed; no view callback follows.
					e.printStackTrace();
				}
			}
		});		
	}
}
