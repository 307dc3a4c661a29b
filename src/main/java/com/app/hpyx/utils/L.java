/*
 * Writes error-level messages to the Android log under one fixed tag.
 */
package com.app.hpyx.utils;

import android.util.Log;

/**
 * 日志工具类
 */
public class L {

    private static final String TAG = "hpyx";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
