/*
 * Shows the trip screen with only a back arrow and a placeholder inside dataLayout. No request is
 * made and nothing else is loaded.
 */
package com.app.hpyx.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hpyx.R;
import com.app.hpyx.utils.DefaultLoadUtils;

/**
 * 我的行程. No trip data exists, so the screen shows the empty placeholder.
 */
public class MyTripActivity extends BaseActivity {

    private TextView centerText;
    private ImageView back;
    private RelativeLayout dataLayout;

    @Override
    public int initLayout() {
        return R.layout.activity_my_trip;
    }

    @Override
    public void initView() {
        centerText = findViewById(R.id.centerText);
        centerText.setText("我的行程");
        back = findViewById(R.id.back);
        dataLayout = findViewById(R.id.dataLayout);
    }

    @Override
    public void initData() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The text argument is what the placeholder shows; ServiceCenterActivity uses the overload
        // without it.
        DefaultLoadUtils.setDefaultData(dataLayout, "暂无行程");
    }
}
