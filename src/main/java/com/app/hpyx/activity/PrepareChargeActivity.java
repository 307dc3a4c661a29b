/*
 * A waiting screen shown while a charge starts. It polls the ready state every 3 seconds and runs
 * a countdown starting at 20. A "success" reply to get_ready_info, or the countdown reaching zero,
 * opens ChargeDetailActivity with the order id and closes this screen. Both paths go through
 * mHandler message 5. The back arrow is hidden and the back key is ignored, so the user cannot
 * leave by hand. onDestroy removes every pending message and posted runnable, which stops both the
 * poll and the countdown.
 */
package com.app.hpyx.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.hpyx.R;
import com.app.hpyx.bean.Billing;
import com.app.hpyx.bean.BillingSlot;
import com.app.hpyx.bean.Gun;
import com.app.hpyx.presenter.ChargePresenter;
import com.app.hpyx.utils.T;
import com.app.hpyx.viewfeatures.BasePileView;

import java.util.List;
import java.util.Map;

public class PrepareChargeActivity extends BaseActivity implements BasePileView {
    private ImageView back;
    private TextView centerText;
    private TextView timeText;
    private TextView animText;
    private ChargePresenter chargePresenter;
    private String charge_order_id = "";
    private String type = "";
    private AnimationDrawable animationDrawable;

    @Override
    public int initLayout() {
        return R.layout.activity_prepare_charge;
    }

    @Override
    public void initView() {
        centerText = (TextView) findViewById(R.id.centerText);
        centerText.setText("准备充电");
        back = (ImageView) findViewById(R.id.back);
        back.setVisibility(View.GONE);
        timeText = (TextView) findViewById(R.id.time);
        animText = (TextView) findViewById(R.id.animText);
    }

    @Override
    public void initData() {
        charge_order_id = getIntent().getStringExtra("charge_order_id");
        type = getIntent().getStringExtra("type");
        chargePresenter = new ChargePresenter(this);
        // The first poll is sent at once. Case 6 then reschedules itself, so polling continues
        // until the messages are removed.
        mHandler.sendEmptyMessage(6);
        startTime();

        animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.prepare_animlist);
        animText.setBackground(animationDrawable);
        animationDrawable.start();
    }

    /**
     * Counts down once per second. It is decremented before it is shown, so the display starts at
     * 19 and message 5 fires when it reaches 0, about 19 seconds after start.
     */
    private int time = 20;

    public void startTime() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                time--;
                if (time <= 0) {
                    mHandler.sendEmptyMessage(5);
                } else {
                    mHandler.sendEmptyMessage(4);
                    mHandler.postDelayed(this, 1000);
                }
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }

    // 4: update the countdown, 5: open the charge details, 6: poll the ready state every 3 s
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4: {
                    timeText.setText(time + "");
                    break;
                }
                case 5: {
                    Intent intent = new Intent(PrepareChargeActivity.this, ChargeDetailActivity.class);
                    intent.putExtra("charge_order_id", charge_order_id);
                    PrepareChargeActivity.this.startActivity(intent);
                    // Finishing means this screen is not returned to from the detail screen.
                    PrepareChargeActivity.this.finish();
                    break;
                }
                case 6: {
                    chargePresenter.getReadyInfo(PrepareChargeActivity.this, type, charge_order_id);
                    // Each poll schedules the next one 3000 ms later, whatever the reply turns out
                    // to be.
                    mHandler.sendEmptyMessageDelayed(6, 3000);
                    break;
                }
            }
        }
    };

    /**
     * Left empty so the back key does nothing while the charge is starting.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes all messages and all posted runnables. That stops the polling and
        // the countdown, including the runnable posted with postDelayed.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void responseListSuccess(String tag, String status, List<BillingSlot> arrayList, List<Gun> gunList) {

    }

    @Override
    public void responseListSuccess(String tag, String status, List<Billing> billingList, Map<String, String> map) {

    }

    @Override
    public void networkError(String tag) {

    }

    @Override
    public void responseError(String tag, String message) {

    }

    @Override
    public void responseSuccess(String tag, String response, String status, Map<String, String> map) {
        // Only ready-state replies matter here. A non-success status is shown as a toast, and
        // polling carries on because message 6 keeps rescheduling itself.
        if ("get_ready_info".equals(tag)) {
            if ("success".equals(status)) {
                T.showShort(PrepareChargeActivity.this, "开始充电");
                mHandler.sendEmptyMessage(5);
            } else {
                T.showShort(PrepareChargeActivity.this, status);
            }
        }
    }
}
