/*
 * Sends signed POST requests for a message list: fetching messages, removing one message, marking
 * all as read and removing all. Each outcome goes to a BaseMsgView. Every public method runs the
 * same sequence: get a server-based timestamp and a nonce from it, load the stored access token,
 * derive a secret from it, sign the fields, check connectivity, then post. The signing fields are
 * instance state that each call overwrites, and they are read only while the request is built,
 * before the method returns. Each view callback carries a tag naming the endpoint, such as
 * get_list or rm, so one view can tell the four requests apart.
 */
package com.app.hpyx.presenter;

import android.content.Context;

import com.app.hpyx.bean.Msg;
import com.app.hpyx.utils.HttpUtils;
import com.app.hpyx.utils.L;
import com.app.hpyx.utils.NetUtils;
import com.app.hpyx.utils.SPUtils;
import com.app.hpyx.viewfeatures.BaseMsgView;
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

public class MyMsgListPresenter {
	private BaseMsgView view;
	private String nonce = null;
	private long timestamp = 0;
	private String sign = "";
	private String authorization = "";
	private String parameter = "";
	private String secret = "";
	private String access_token = "";
	public MyMsgListPresenter(BaseMsgView view) {
		this.view= view;
	}	
	/**
	 * Requests messages for last_id and reports them as a list of Msg through responseListSuccess
	 * rather than as a flat map.
	 */
	public void getList(final Context context, String last_id) {
		String uri= "/message/get_list";		
		timestamp = HttpUtils.getServiceTimestamp(context);
		// The nonce is derived from the same timestamp that is signed and posted, so both must
		// come from this one call.
		nonce = HttpUtils.getNonce(timestamp+"");
		// Concatenating with "" turns whatever SPUtils returns into a String; the default passed
		// for a missing token is an empty string.
		access_token= SPUtils.get(context, "access_token", "") + "";
		secret= HttpUtils.getAppSecret(access_token);
		Map<String, String> signMap = new HashMap<String, String>();
		signMap.put("nonce", nonce);
		signMap.put("timestamp", timestamp+"");
		signMap.put("device", HttpUtils.DEVICE);
		signMap.put("imei", HttpUtils.getIMEI(context));
		signMap.put("last_id", last_id);
		// The five fields put here are exactly the five posted by addParams below, with the same
		// values; adding or renaming a field in one place but not the other makes the signature
		// cover something different from what is sent.
		parameter = HttpUtils.buildSignStr(signMap);
		// For this endpoint the hashed text is parameter + "./message/get_list." + METHOD + "." +
		// secret, so the uri, the method constant and the token-derived secret are all bound into
		// the signature.
		sign= HttpUtils.md5(parameter + "." + uri + "." + HttpUtils.METHOD + "." + secret);
		authorization = HttpUtils.getAuthorization("YXAUTH ",access_token,sign);		
		// Connectivity is checked only after signing, so the fields above are updated even when
		// nothing is sent; offline, the view gets networkError and no response callback follows.
		if(!NetUtils.isConnected(context)){
			view.networkError("get_list");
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
						.addParams("last_id", last_id)
						.addHeader("Authorization", authorization)
		.addHeader("User-Agent", HttpUtils.getUSERAGENT(context))
		.build().execute(new StringCallback() {
			// Transport failures pass only the request id, as text, to the view; the exception
			// itself is not forwarded.
			@Override
			public void onError(Call call, Exception e, int id) {
				view.responseError("get_list",id+"");
			}

			@Override
			public void onResponse(String response, int id) {
				L.e(response);
				try {
					Gson mGson = new Gson();
					JSONObject jsonObject=new JSONObject(response);
					// This map is never filled in this method and is passed empty only to satisfy
					// responseListSuccess.
					Map<String, String> map = new HashMap<String, String>();
					ArrayList<Msg> infoList=new ArrayList<Msg>();
					// Only the literal msg value success leads to parsing data.list; for any other
					// msg the view still gets responseListSuccess with the server's msg and an
					// empty list, so the view must check msg itself.
					if("success".equals(jsonObject.getString("msg"))){
						JSONArray jsonData = jsonObject.getJSONObject("data").getJSONArray("list");
						// The anonymous TypeToken subclass keeps the List<Msg> element type for
						// Gson; an empty JSON array yields an empty list.
						infoList = mGson.fromJson(jsonData.toString(),
						new TypeToken<List<Msg>>(){}.getType());
						view.responseListSuccess("get_list",response,jsonObject.getString("msg"),infoList,map);
					}else{
						view.responseListSuccess("get_list",response,jsonObject.getString("msg"),infoList,map);
					}		
				} catch (JSONException e) {
					// A body that is not JSON, or lacks msg (or data or list on success), throws
					// JSONException; it is only printed and the view receives no callback at all.
					e.printStackTrace();
				}
			}
		});		
	}	
	/**
	 * Removes one message; message_id takes the place of last_id in both the signed map and the
	 * posted parameters.
	 */
	public void rmMsg(final Context context,String message_id) {
		String uri= "/message/rm";
		timestamp = HttpUtils.getServiceTimestamp(context);
		nonce = HttpUtils.getNonce(timestamp+"");
		access_token= SPUtils.get(context, "access_token", "") + "";
		secret= HttpUtils.getAppSecret(access_token);
		Map<String, String> signMap = new HashMap<String, String>();
		signMap.put("nonce", nonce);
		signMap.put("timestamp", timestamp+"");
		signMap.put("device", HttpUtils.DEVICE);
		signMap.put("imei", HttpUtils.getIMEI(context));
		signMap.put("message_id", message_id);
		parameter = HttpUtils.buildSignStr(signMap);
		sign= HttpUtils.md5(parameter + "." + uri + "." + HttpUtils.METHOD + "." + secret);
		authorization = HttpUtils.getAuthorization("YXAUTH ",access_token,sign);		
		if(!NetUtils.isConnected(context)){
			view.networkError("rm");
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
						.addParams("message_id", message_id)
						.addHeader("Authorization", authorization)
		.addHeader("User-Agent", HttpUtils.getUSERAGENT(context))
		.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				view.responseError("rm",id+"");
			}

			@Override
			public void onResponse(String response, int id) {
				L.e(response);
				try {
					JSONObject jsonObject=new JSONObject(response);
					Map<String, String> map = new HashMap<String, String>();
					if("success".equals(jsonObject.getString("msg"))){
						JSONObject jsonData = jsonObject.getJSONObject("data");
						// Copies each top-level field of data into the map as text. Example: data
						// {"count":2,"note":null} gives count → "2" and note → "", because
						// optString renders JSON null as the text null; a real string "null" is
						// also turned into "".
						Iterator<?> it = jsonData.keys();
						while(it.hasNext()) {
							 String key = String.valueOf(it.next());
							 String value = jsonData.optString(key);  
							 map.put(key, value.equals("null") ? "" : value+"");
						}
						view.responseSuccess("rm",response,jsonObject.getString("msg"),map);
					}else{						
						view.responseSuccess("rm",response,jsonObject.getString("msg"),map);
					}					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});		
	}	
	/**
	 * Marks messages as read through read_all, signed and posted with last_id, and reports the
	 * fields of data as a flat map.
	 */
	public void readAll(final Context context,String last_id) {
		String uri= "/message/read_all";		
		timestamp = HttpUtils.getServiceTimestamp(context);
		nonce = HttpUtils.getNonce(timestamp+"");
		access_token= SPUtils.get(context, "access_token", "") + "";
		secret= HttpUtils.getAppSecret(access_token);
		Map<String, String> signMap = new HashMap<String, String>();
		signMap.put("nonce", nonce);
		signMap.put("timestamp", timestamp+"");
		signMap.put("device", HttpUtils.DEVICE);
		signMap.put("imei", HttpUtils.getIMEI(context));
		signMap.put("last_id", last_id);
		parameter = HttpUtils.buildSignStr(signMap);
		sign= HttpUtils.md5(parameter + "." + uri + "." + HttpUtils.METHOD + "." + secret);
		authorization = HttpUtils.getAuthorization("YXAUTH ",access_token,sign);		
		if(!NetUtils.isConnected(context)){
			view.networkError("read_all");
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
						.addParams("last_id", last_id)
						.addHeader("Authorization", authorization)
		.addHeader("User-Agent", HttpUtils.getUSERAGENT(context))
		.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				view.responseError("read_all",id+"");
			}

			@Override
			public void onResponse(String response, int id) {
				L.e(response);
				try {
					JSONObject jsonObject=new JSONObject(response);
					Map<String, String> map = new HashMap<String, String>();
					// As in rmMsg, a non-success msg still reaches responseSuccess, but with an
					// empty map.
					if("success".equals(jsonObject.getString("msg"))){
						JSONObject jsonData = jsonObject.getJSONObject("data");
						Iterator<?> it = jsonData.keys();
						while(it.hasNext()) {
							 String key = String.valueOf(it.next());
							 String value = jsonData.optString(key); 							 
							 map.put(key, value.equals("null") ? "" : value+"");
						}
						view.responseSuccess("read_all",response,jsonObject.getString("msg"),map);
					}else{						
						view.responseSuccess("read_all",response,jsonObject.getString("msg"),map);
					}					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});		
	}
	/**
	 * Same flow as readAll against rm_all; only the uri and the view tag differ.
	 */
	public void rmAll(final Context context,String last_id) {
		String uri= "/message/rm_all";
		timestamp = HttpUtils.getServiceTimestamp(context);
		nonce = HttpUtils.getNonce(timestamp+"");
		access_token= SPUtils.get(context, "access_token", "") + "";
		secret= HttpUtils.getAppSecret(access_token);
		Map<String, String> signMap = new HashMap<String, String>();
		signMap.put("nonce", nonce);
		signMap.put("timestamp", timestamp+"");
		signMap.put("device", HttpUtils.DEVICE);
		signMap.put("imei", HttpUtils.getIMEI(context));
		signMap.put("last_id", last_id);
		parameter = HttpUtils.buildSignStr(signMap);
		sign= HttpUtils.md5(parameter + "." + uri + "." + HttpUtils.METHOD + "." + secret);
		authorization = HttpUtils.getAuthorization("YXAUTH ",access_token,sign);		
		if(!NetUtils.isConnected(context)){
			view.networkError("rm_all");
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
						.addParams("last_id", last_id)
						.addHeader("Authorization", authorization)
		.addHeader("User-Agent", HttpUtils.getUSERAGENT(context))
		.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				view.responseError("rm_all",id+"");
			}

			@Override
			public void onResponse(String response, int id) {
				L.e(response);
				try {
					JSONObject jsonObject=new JSONObject(response);
					Map<String, String> map = new HashMap<String, String>();
					if("success".equals(jsonObject.getString("msg"))){
						JSONObject jsonData = jsonObject.getJSONObject("data");
						Iterator<?> it = jsonData.keys();
						while(it.hasNext()) {
							 String key = String.valueOf(it.next());
							 String value = jsonData.optString(key);  
							 map.put(key, value.equals("null") ? "" : value+"");
						}
						view.responseSuccess("rm_all",response,jsonObject.getString("msg"),map);
					}else{						
						view.responseSuccess("rm_all",response,jsonObject.getString("msg"),map);
					}					
				} catch (JSONException e) {
					// Parsing failures are only printed here, so the view gets neither success nor
					// error for this request.
					e.printStackTrace();
				}
			}
		});		
	}	
}
