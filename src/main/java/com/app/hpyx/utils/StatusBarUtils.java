/*
 * Reports the status bar and screen heights in pixels. getStatusBarHeight caches its answer in
 * ConfigData.statusBarHeight; the first time, it reads the system status_bar_height dimension and
 * falls back to a density-based estimate when that resource is not found.
 */
package com.app.hpyx.utils;

import android.content.Context;
import android.view.WindowManager;

import com.app.hpyx.ConfigData;

/**
 * 状态栏工具类
 *
 */
public class StatusBarUtils {
    /**
     * 获取状态栏高度
     *
     * @param context
     * @return
     */
    public static int getDefaultStatusBarHeight(Context context) {
        // 获得状态栏高度
        // Fallback of 20dp rounded up. For example, density 2.75 gives 55 px and density 1.5 gives
        // 30 px.
        return (int)Math.ceil(20 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * 获取状态栏高度
     *
     * @param context
     * @return
     */
    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        // Any positive cached value is returned without touching resources; a stored 0 or less
        // triggers a fresh lookup.
        if (ConfigData.statusBarHeight > 0) {
            statusBarHeight = ConfigData.statusBarHeight;
        } else {
            // 获得状态栏高度
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            // getIdentifier returns 0 when the resource does not exist, which selects the
            // fallback.
            if (resourceId > 0) {
                statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
            } else {
                statusBarHeight = getDefaultStatusBarHeight(context);

            }
            // Cached so later calls skip the resource lookup.
            ConfigData.statusBarHeight = statusBarHeight;
        }
        return statusBarHeight;
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Read from the default display at call time, so the value follows the current
        // orientation.
        return wm.getDefaultDisplay().getHeight();
    }
}
