// Stand-in for the okhttputils library (com.zhy.http.okhttp.OkHttpUtils), which is not served:
// a small working replacement on top of okhttp3 that keeps only the calls the app makes.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.HeadBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import okhttp3.OkHttpClient;

public class OkHttpUtils {
    private static volatile OkHttpUtils mInstance;
    private final OkHttpClient mOkHttpClient;
    private final Handler mDelivery = new Handler(Looper.getMainLooper());

    private OkHttpUtils(OkHttpClient okHttpClient) {
        mOkHttpClient = okHttpClient == null ? new OkHttpClient() : okHttpClient;
    }

    /** Sets the shared client, only if none exists yet. */
    public static OkHttpUtils initClient(OkHttpClient okHttpClient) {
        synchronized (OkHttpUtils.class) {
            if (mInstance == null) {
                mInstance = new OkHttpUtils(okHttpClient);
            }
        }
        return mInstance;
    }

    /** The shared instance; a default client is made if initClient was never called. */
    public static OkHttpUtils getInstance() {
        return initClient(null);
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    /** Runs the callbacks on the Android main thread. */
    public Handler getDelivery() {
        return mDelivery;
    }

    /** A fresh form POST builder on each call. */
    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    /** A HEAD request builder; it does not create the shared instance. */
    public static HeadBuilder head() {
        return new HeadBuilder();
    }
}
