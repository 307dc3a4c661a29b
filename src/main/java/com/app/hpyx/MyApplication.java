/*
 * Runs once per process at startup to set up networking, check the stored login and start push
 * messaging. onCreate first caches the application context for the static getContext accessor. It
 * then installs a shared OkHttp client with request logging and 10000 ms connect and read
 * timeouts. If the user is logged in and UserUtils.isOverDue returns true, it asks TokenPresenter
 * to refresh using the stored access and refresh tokens and the device name; if no user is logged
 * in, stored user info is cleared. The class serves as the presenter's BaseView, but its callbacks
 * have empty bodies.
 */
package com.app.hpyx;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import cn.jpush.android.api.JPushInterface;

import com.app.hpyx.presenter.TokenPresenter;
import com.app.hpyx.utils.L;
import com.app.hpyx.utils.MobileInfoUtil;
import com.app.hpyx.utils.SPUtils;
import com.app.hpyx.utils.UserUtils;
import com.app.hpyx.viewfeatures.BaseView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.log.LoggerInterceptor;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class MyApplication extends Application implements BaseView{
    private static Context context;
    private TokenPresenter tokenPresenter;
    public static Handler mHandler = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // The context is stored before any other step, so getContext returns it to everything that
        // runs afterwards.
        context = getApplicationContext();
        //初始化okhttp框架
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new LoggerInterceptor("TAG"))
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .build();
        OkHttpUtils.head().addHeader("User-Agent", "hpyxapp v1.0");
        OkHttpUtils.initClient(okHttpClient);

        if (UserUtils.isLogin(this)){
            tokenPresenter = new TokenPresenter(this);
            if (UserUtils.isOverDue(this,43200L)){
                L.e("快过期了======");
                // Both tokens are read from SPUtils with empty-string defaults and turned into
                // Strings by prefixing an empty string.
                tokenPresenter.refreshToken(MyApplication.this,""+SPUtils.get(this,"access_token",""),""+SPUtils.get(this,"refresh_token",""),MobileInfoUtil.getDeviceName());
            }else{
                L.e("不用刷新======");
            }
        }else{
            L.e("false1=========");
            UserUtils.quitInfo(this);
        }

        // JPush is set up after the token check and whatever the login state is.
        JPushInterface.setDebugMode(false); 	//关闭日志
        JPushInterface.init(this);     		    // 初始化 JPush

    }

    public static Context getContext(){
        return context;
    }

    @Override
    public void networkError(String activityTag) {

    }

    @Override
    public void responseError(String activityTag, String message) {

    }

    @Override
    public void responseSuccess(String activityTag, String method, String status, Map<String, String> dataMap) {

    }
}
