/*
 * Holds a single button that opens HomeActivity and then finishes. Because this screen is
 * finished, pressing back on the home screen does not return here.
 */
package com.app.hpyx.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.app.hpyx.R;

/**
 * 首次启动页面. AdvertActivity opens it on the first launch; its button leads to HomeActivity.
 */
public class SplashActivity extends BaseActivity {

    private TextView gotoMain;

    @Override
    public int initLayout() {
        return R.layout.activity_splash;
    }

    @Override
    public void initView() {
        gotoMain = findViewById(R.id.gotoMain);
    }

    @Override
    public void initData() {
        gotoMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                finish();
            }
        });
    }
}
