/*
 * Static device helpers: the model name, the app's version name, opening the dialler with a
 * number, converting GCJ-02 coordinates to BD-09, and checking whether a package is installed.
 */
package com.app.hpyx.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

/**
 * 手机信息工具类
 */
public class MobileInfoUtil {

    /**
     * 设备型号，作为登录参数 device_name
     */
    public static String getDeviceName() {
        return Build.MODEL;
    }

    public static String getVersionName(Context context) {
        try {
            // When the package manager cannot find the app's own package, this returns an empty
            // string instead of throwing.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 打开拨号界面（不需要 CALL_PHONE 权限）
     */
    public static void diallPhone(Context context, String phoneNum) {
        // ACTION_DIAL only fills in the number, and the user still has to place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
        context.startActivity(intent);
    }

    /**
     * 火星坐标（GCJ-02）转百度坐标（BD-09），返回 {纬度, 经度}
     */
    public static double[] gcj02_To_Bd09(double lat, double lon) {
        // The transform works in polar form. The radius z and angle theta of the point (lon, lat)
        // are changed by small sine and cosine terms, then shifted by the fixed offsets 0.0065 and
        // 0.006.
        double x_pi = Math.PI * 3000.0 / 180.0;
        double x = lon, y = lat;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
        double bdLon = z * Math.cos(theta) + 0.0065;
        double bdLat = z * Math.sin(theta) + 0.006;
        return new double[]{bdLat, bdLon};
    }

    /**
     * 是否安装了某个应用（Android 11 起需要在清单的 queries 中声明该包）
     */
    public static boolean isAvailable(Context context, String packageName) {
        try {
            // Any package info that is found counts as installed, and the info itself is
            // discarded.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
