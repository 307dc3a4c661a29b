/*
 * Keeps the login session in shared preferences through SPUtils and derives login state from it.
 * setUserLoginInfo and setRefreshTokenInfo store the tokens and turn the server's relative
 * lifetimes into absolute expiry timestamps. getLoginType, isLogin and isOverDue compare those
 * stored timestamps with HttpUtils.getTimestamp, and quitInfo resets the stored fields and removes
 * the JPush alias. The stored tel entry serves as the logged-in marker.
 */
package com.app.hpyx.utils;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import java.util.Map;

/**
 * 用户登录信息的本地缓存工具类
 */
public class UserUtils {

    public static void setUserLoginInfo(Context context,Map map,String tel) {
        // Missing keys are stored as the text "null" because of +""; a missing or non-numeric
        // expire_time makes Long.parseLong throw after the tokens and tel are already saved.
        SPUtils.put(context, "access_token", map.get("access_token")+"");
        SPUtils.put(context, "refresh_token", map.get("refresh_token")+"");
        SPUtils.put(context, "tel", tel);
        // 过期时间戳 = 服务器返回的有效时长 + 当前时间戳
        long exp = Long.parseLong(map.get("expire_time")+"") + HttpUtils.getTimestamp();
        // e.g. refresh_expire_time 2592000 with a current timestamp of 1000 stores 2593000, so the
        // server lifetime must use the same unit as getTimestamp.
        long ref_exp = Long.parseLong(map.get("refresh_expire_time")+"") + HttpUtils.getTimestamp();
        SPUtils.put(context, "expire_date", exp+"");
        SPUtils.put(context, "refresh_expire_date", ref_exp+"");
        // Sets the phone number as the JPush alias with sequence 1; quitInfo deletes the alias
        // with the same sequence.
        JPushInterface.setAlias(context,1,tel);
    }

    /**
     * Returns 0 with no stored tel, 1 once the refresh expiry has passed, 2 once only the access
     * expiry has passed, and 3 otherwise; e.g. expire_date 500, refresh_expire_date 900 and now
     * 700 give 2.
     */
    public static int getLoginType(Context  context){
        String tel = SPUtils.get(context, "tel", "")+"";
        // tel is never null here because +"" turns null into "null"; only an empty stored value
        // counts as logged out.
        if (tel==null||tel.length()==0){
            return 0;
        }
        // The "0" default makes a missing date count as already expired.
        long ref_exp = Long.parseLong(SPUtils.get(context, "refresh_expire_date", "0")+"");
        long exp = Long.parseLong(SPUtils.get(context, "expire_date", "0")+"");
        if (HttpUtils.getTimestamp() >= ref_exp){
            return 1;
        }else if (HttpUtils.getTimestamp() >= exp){
            return 2;
        }else {
            return 3;
        }
    }

    public static boolean isLogin(Context context){
        String tel = SPUtils.get(context, "tel", "")+"";
        L.e("tel1========"+SPUtils.get(context, "access_token", "")+"");
        if (tel==null||tel.length()==0){
            L.e("tel1========"+tel);
            return false;
        }
        long ref_exp = Long.parseLong(SPUtils.get(context, "refresh_expire_date", "0")+"");
        // Only the refresh expiry matters here, so a user whose access token alone has expired
        // still counts as logged in.
        if (HttpUtils.getTimestamp() < ref_exp){
            return true;
        }else {
            return false;
        }
    }

    /**
     * offset moves "now" forward so a token close to expiry already reports as overdue; e.g. exp
     * 1000, now 900 and offset 120 give 1020 >= 1000, so true.
     */
    public static boolean isOverDue(Context context,long offset){
        long exp = Long.parseLong(SPUtils.get(context, "expire_date", "0")+"");
        L.e(exp+"===="+(HttpUtils.getTimestamp()+offset));
        if (HttpUtils.getTimestamp()+offset < exp){
            return false;
        }else {
            return true;
        }
    }

    /**
     * Same storage as setUserLoginInfo, but tel and the push alias are left unchanged.
     */
    public static void setRefreshTokenInfo(Context context,Map map){
        SPUtils.put(context, "access_token", map.get("access_token")+"");
        SPUtils.put(context, "refresh_token", map.get("refresh_token")+"");
        long exp = Long.parseLong(map.get("expire_time")+"") + HttpUtils.getTimestamp();
        long ref_exp = Long.parseLong(map.get("refresh_expire_time")+"") + HttpUtils.getTimestamp();
        SPUtils.put(context, "expire_date", exp+"");
        SPUtils.put(context, "refresh_expire_date", ref_exp+"");
    }

    public static void quitInfo(Context context){
        SPUtils.put(context, "access_token", "");
        SPUtils.put(context, "refresh_token", "");
        // Zeroed dates would make getLoginType return 1 even if tel stayed; clearing tel below
        // makes it return 0.
        SPUtils.put(context, "expire_date", "0");
        SPUtils.put(context, "refresh_expire_date", "0");
        SPUtils.put(context, "tel", "");
        SPUtils.put(context, "icon", "");
        SPUtils.put(context, "user_real_name", "");
        SPUtils.put(context, "user_nick", "");
        SPUtils.put(context, "user_sex", "");
        SPUtils.put(context, "user_birthday", "");
        SPUtils.put(context, "user_edu_id", "");
        SPUtils.put(context, "user_occupy_id", "");
        SPUtils.put(context, "user_income_id", "");
        SPUtils.put(context, "edu_title", "");
        SPUtils.put(context, "occupy_title", "");
        SPUtils.put(context, "income_title", "");
        SPUtils.put(context, "sex_title", "");
        // The notification flags are reset to true rather than cleared.
        SPUtils.put(context, "isRemind", true);
        SPUtils.put(context, "isMessage", true);
        JPushInterface.deleteAlias(context,1);
    }


}
