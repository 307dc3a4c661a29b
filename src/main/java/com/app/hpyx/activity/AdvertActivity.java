/*
 * Shows a launch advertisement and then moves on to the next screen through Handler messages.
 * onCreate requests the advert and queues a jump after 3000 ms: to HomeActivity if the stored
 * "splash" flag is set, otherwise to SplashActivity, setting the flag so later launches skip it. A
 * successful reply shows the advert's title and image and queues another HomeActivity jump after
 * its stop_time delay. Errors and non-success replies jump to HomeActivity at once.
 */
package com.app.hpyx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.hpyx.R;
import com.app.hpyx.presenter.AdvertPresenter;
import com.app.hpyx.utils.SPUtils;
import com.app.hpyx.viewfeatures.BaseView;
import com.squareup.picasso.Picasso;
import com.zhy.autolayout.AutoLayoutActivity;

import java.util.Map;

/**
 *  广告页面，SplashActivity 是首次页面
 */

public class AdvertActivity extends AutoLayoutActivity implements BaseView {

    public static final int GOTOMAIN = 1;
    public static final int GOTOQIDONG = 2;

    private TextView advertName;
    private ImageView advertBg;

    /**
     * Each message starts its target screen and finishes this one; onDestroy drops any messages
     * still queued.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case GOTOMAIN:
                    startActivity(new Intent(AdvertActivity.this,HomeActivity.class));
                    AdvertActivity.this.finish();
                    break;
                case GOTOQIDONG:
                    startActivity(new Intent(AdvertActivity.this,SplashActivity.class));
                    AdvertActivity.this.finish();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advert);
        advertName = findViewById(R.id.advertName);
        advertBg = findViewById(R.id.advertBg);
        new AdvertPresenter(this).getAdvert(this);
        // The stored value is cast straight to boolean, with false as the default when the key is
        // missing.
        boolean splash = (boolean) SPUtils.get(this,"splash",false);
        if (splash){
            handler.sendEmptyMessageDelayed(GOTOMAIN,3000);
        }else {
            SPUtils.put(this,"splash",true);
            handler.sendEmptyMessageDelayed(GOTOQIDONG,3000);
        }
    }

    @Override
    public void networkError(String activityTag) {
        // A network failure goes to HomeActivity immediately, ahead of any delayed jump already
        // queued.
        handler.sendEmptyMessage(GOTOMAIN);
    }

    @Override
    public void responseError(String activityTag, String message) {
        handler.sendEmptyMessage(GOTOMAIN);
    }

    @Override
    public void responseSuccess(String activityTag, String method, String status, Map<String, String> dataMap) {
        if ("success".equals(status)){
            advertName.setText(dataMap.get("title"));

            Picasso.with(this).load(dataMap.get("pic_url")).into(advertBg);
            // stop_time is parsed with Long.parseLong and used as a delay in milliseconds; a
            // missing or non-numeric value throws NumberFormatException.
            handler.sendEmptyMessageDelayed(GOTOMAIN,Long.parseLong(dataMap.get("stop_time")));
        }else {
            handler.sendEmptyMessage(GOTOMAIN);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing every queued message stops a pending jump from opening another screen after
        // this one is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
