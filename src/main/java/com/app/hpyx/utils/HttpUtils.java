package com.app.hpyx.utils;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * 接口地址与请求签名工具类
 */
public class HttpUtils {

    // The setting that points the app at its back end (default: the back-end stand-in on this machine; tests may reassign it).
    public static String ROOTURL = System.getProperty("hpyx.rooturl", "http://127.0.0.1:8787");

    public static final String DEVICE = "android";
    public static final String METHOD = "POST";
    /**
     * Placeholders: the real app id and secret are not part of the project.
     */
    public static final String APP_ID = "YOUR_APP_ID";
    public static final String APP_SERCRET = "YOUR_APP_SECRET";

    private static final Random RANDOM = new Random();

    /**
     * 本地时间戳（秒）
     */
    public static long getTimestamp() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * 服务器时间戳（秒）：本地时间加上 SP "time" 中保存的服务器时间差
     */
    public static long getServiceTimestamp(Context context) {
        return getTimestamp() + (long) SPUtils.get(context, "time", 0L);
    }

    public static String getNonce(String timestamp) {
        return md5(timestamp + RANDOM.nextLong());
    }

    /**
     * ANDROID_ID, or "" when there is none. Never null, because it is posted as a form field.
     */
    public static String getIMEI(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * Keys sorted ascending, joined as k=v with "&". Values are not encoded; null becomes "".
     */
    public static String buildSignStr(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(entry.getKey()).append("=").append(entry.getValue() == null ? "" : entry.getValue());
        }
        return sb.toString();
    }

    /**
     * 32 位小写 md5
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 用户签名秘钥
     */
    public static String getAppSecret(String accessToken) {
        return md5(accessToken + APP_SERCRET);
    }

    /**
     * scheme carries its trailing space, e.g. "YXAUTH ".
     */
    public static String getAuthorization(String scheme, String id, String sign) {
        return scheme + Base64.encodeToString((id + ":" + sign).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String getUSERAGENT(Context context) {
        return "hpyxapp v" + MobileInfoUtil.getVersionName(context);
    }
}
