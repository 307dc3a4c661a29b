/*
 * Service tab built on AutoLayoutActivity instead of BaseActivity, so it does its own setup in
 * onCreate. It titles the screen, hides the back arrow and makes the message icon open
 * SerivceWebActivity.
 */
package com.app.hpyx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.hpyx.R;
import com.zhy.autolayout.AutoLayoutActivity;

public class TabActivity3 extends AutoLayoutActivity{
    private TextView centerText;
    private ImageView back,gotoMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view has to be set before the lookups below, because findViewById returns
        // null until it is.
        setContentView(R.layout.activity_tab3);
        centerText= (TextView) findViewById(R.id.centerText);
        centerText.setText("服务");
        back= (ImageView) findViewById(R.id.back);
        back.setVisibility(View.GONE);
        gotoMsg= (ImageView) findViewById(R.id.gotoMsg);
        gotoMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TabActivity3.this,SerivceWebActivity.class));
            }
        });
    }
}
