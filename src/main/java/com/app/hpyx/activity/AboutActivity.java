/*
 * Shows a fixed title, a back arrow that closes the screen, and the app version read through
 * MobileInfoUtil. BaseActivity calls initView before initData, so the views found here are ready
 * when the listener and text are set.
 */
package com.app.hpyx.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.hpyx.R;
import com.app.hpyx.utils.MobileInfoUtil;

/**
 * 关于我们: the app's name and version.
 */
public class AboutActivity extends BaseActivity {

    private TextView centerText;
    private ImageView back;
    private TextView version;

    @Override
    public int initLayout() {
        return R.layout.activity_about;
    }

    @Override
    public void initView() {
        centerText = findViewById(R.id.centerText);
        centerText.setText("关于我们");
        back = findViewById(R.id.back);
        version = findViewById(R.id.version);
    }

    @Override
    public void initData() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A version name of 1.2.0, for example, shows as "V1.2.0".
        version.setText("V" + MobileInfoUtil.getVersionName(this));
    }
}
