/*
 * Shows the amount just recharged, read from the "payMoney" string extra that RechargeActivity
 * sets, and offers a way back or on to PropertyActivity.
 */
package com.app.hpyx.activity;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.hpyx.R;

public class RechargeSuccessActivity extends BaseActivity {

	private TextView centerText,gotoProperty,payMoney;
	private ImageView back;
	private Intent intent;
	
	@Override
	public int initLayout() {
		return R.layout.activity_recharge_success;
	}

	@Override
	public void initView() {
		
		centerText=(TextView)findViewById(R.id.centerText);
		centerText.setText("充值");
		
		back=(ImageView)findViewById(R.id.back);
		
		gotoProperty=(TextView) findViewById(R.id.gotoProperty);
		
		payMoney=(TextView) findViewById(R.id.payMoney);
		
	}

	@Override
	public void initData() {
		
		intent=getIntent();
		
		// If the extra is absent, getStringExtra returns null and the view shows empty text.
		payMoney.setText(intent.getStringExtra("payMoney"));
		
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		gotoProperty.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes after starting PropertyActivity, so going back from there skips this
				// screen.
				startActivity(new Intent(RechargeSuccessActivity.this, PropertyActivity.class));
				finish();
			}
		});
	}
}
