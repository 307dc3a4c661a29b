/*
 * Gives BaseActivity a layout, a title and a back button for the user agreement page; all of the
 * page content comes from the layout.
 */
package com.app.hpyx.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.hpyx.R;

/**
 * 用户协议页面
 */

public class AgreementActivity extends BaseActivity {

    private TextView centerText;
    private ImageView back;

    @Override
    public int initLayout() {
        return R.layout.activity_agreement;
    }

    @Override
    public void initView() {
        centerText = findViewById(R.id.centerText);
        centerText.setText("用户协议");
        back = findViewById(R.id.back);
    }

    @Override
    public void initData() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AgreementActivity.this.finish();
                // Passing 0 as the enter animation and close_right_out as the exit animation makes
                // this screen slide out as it closes.
                AgreementActivity.this.overridePendingTransition(0,R.anim.close_right_out);
            }
        });
    }
}
