/*
 * Phone-number login with an SMS verification code. One inflated login page sits in a ViewPager,
 * and the form controls are looked up from that page. The code button checks the number and asks
 * SmsPresenter to send a code. The login button checks number and code and passes them, with the
 * device name, to LoginPresenter. Both presenters answer through responseSuccess, keyed by tag: a
 * sent code starts a 60-second resend countdown, and a successful login closes the screen. The
 * countdown shares the time field with mHandler, which redraws the code button on each tick and
 * restores it at zero.
 */
package com.app.hpyx.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hpyx.R;
import com.app.hpyx.adapter.ViewAdapter;
import com.app.hpyx.presenter.LoginPresenter;
import com.app.hpyx.presenter.SmsPresenter;
import com.app.hpyx.utils.MobileInfoUtil;
import com.app.hpyx.utils.T;
import com.app.hpyx.viewfeatures.BaseView;
import com.zhy.autolayout.AutoLayoutActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class LoginActivity extends AutoLayoutActivity implements BaseView, ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private List<View> viewList = new ArrayList<>();
    private ViewAdapter viewAdapter;
    private Button loginBtn;
    LinearLayout loginLinear;
    private LayoutInflater inflater;
    private View loginView, regView;
    private TextView yzmBtn2;
    private EditText telEdit2;
    private EditText yzmEdit2;
    private SmsPresenter smsPresenter;
    private LoginPresenter loginPresenter;
    /**
     * Seconds left before another code may be requested. startTime counts it down, and message 5
     * resets it to 60 so the next countdown starts full.
     */
    private int time = 60;
    private Timer timer;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    yzmBtn2.setText("重新获取" + time + "s");
                    break;
                case 5:
                    yzmBtn2.setBackgroundResource(R.drawable.btn_yzm);
                    yzmBtn2.setTextColor(Color.parseColor("#FF00BC8E"));
                    yzmBtn2.setEnabled(true);
                    yzmBtn2.setText("获取验证码");
                    time = 60;
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
        viewPager.setOnPageChangeListener(this);
        yzmBtn2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The number must be exactly 11 characters after trimming. An 11-digit entry with
                // spaces around it passes, while a 10-digit entry gets a toast and sends no
                // request.
                String tel = telEdit2.getText().toString().trim();
                if (tel == null || tel.length() != 11) {
                    T.showShort(LoginActivity.this, "电话号码格式错误");
                    return;
                }
                // A new presenter is made on each click, and "reg" is passed to the SMS request as
                // given. The answer arrives in responseSuccess with tag "sms".
                smsPresenter = new SmsPresenter(LoginActivity.this);
                smsPresenter.sms(LoginActivity.this, tel, "reg");
            }
        });
        loginBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String tel = telEdit2.getText().toString().trim();
                String yzm = yzmEdit2.getText().toString().trim();
                if (tel == null || tel.length() != 11) {
                    T.showShort(LoginActivity.this, "电话号码格式错误");
                    return;
                }
                // The code must be exactly 6 characters. This is stricter than the text watchers,
                // which enable the button as soon as both fields are non-empty.
                if (yzm == null || yzm.length() != 6) {
                    T.showShort(LoginActivity.this, "验证码格式错误");
                    return;
                }
                loginPresenter = new LoginPresenter(LoginActivity.this);
                // The device name goes with the number and code. The answer arrives in
                // responseSuccess with tag "login".
                loginPresenter.login(LoginActivity.this, tel, yzm, MobileInfoUtil.getDeviceName());
            }
        });
        // Watchers are attached only after initViews has found both fields and the button they
        // read and change.
        onTextChanged();
    }

    public void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        loginLinear = (LinearLayout) findViewById(R.id.loginLinear);
        inflater = LayoutInflater.from(this);
        // Inflated without a parent, and the ViewPager's adapter places it. All later lookups of
        // the form controls go through this view, not the activity layout.
        loginView = inflater.inflate(R.layout.fragment_login, null);
        viewList.add(loginView);
        viewAdapter = new ViewAdapter(viewList);
        viewPager.setAdapter(viewAdapter);
        loginBtn = (Button) loginView.findViewById(R.id.loginBtn);
        telEdit2 = (EditText) loginView.findViewById(R.id.telEdit);
        yzmEdit2 = (EditText) loginView.findViewById(R.id.yzmEdit);
        yzmBtn2 = (TextView) loginView.findViewById(R.id.yzmBtn);

    }

    /**
     * 手机号和验证码都有输入时才启用登录按钮
     */
    private void onTextChanged() {
        // Both watchers run the same check because either field may be edited last. For example,
        // typing a code while the number is empty keeps the button disabled.
        telEdit2.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (telEdit2.getText().length() > 0 && yzmEdit2.getText().length() > 0) {
                    loginBtn.setEnabled(true);
                    loginBtn.setBackgroundResource(R.mipmap.btn_login_pressed);
                } else {
                    loginBtn.setEnabled(false);
                    loginBtn.setBackgroundResource(R.mipmap.btn_login_disable);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        yzmEdit2.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (telEdit2.getText().length() > 0 && yzmEdit2.getText().length() > 0) {
                    loginBtn.setEnabled(true);
                    loginBtn.setBackgroundResource(R.mipmap.btn_login_pressed);
                } else {
                    loginBtn.setEnabled(false);
                    loginBtn.setBackgroundResource(R.mipmap.btn_login_disable);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void networkError(String tag) {

    }

    @Override
    public void responseError(String tag, String message) {

    }

    @Override
    public void responseSuccess(String tag, String response, String status, Map<String, String> map) {
        // The tag says which request answered. A status of "success" means it worked; any other
        // status is shown to the user as the message.
        if ("sms".equals(tag)) { // 获取验证码
            // On success the countdown starts, and the code button is disabled with another
            // background and text color until message 5 restores it.
            if ("success".equals(status)) {
                startTime();
                T.showShort(LoginActivity.this, "发送成功");
                yzmBtn2.setBackgroundResource(R.drawable.btn_tel);
                yzmBtn2.setTextColor(Color.parseColor("#FFC8D0DC"));
                yzmBtn2.setEnabled(false);
                yzmBtn2.setText("重新获取" + time + "s");
            } else {
                T.showShort(LoginActivity.this, status);
            }
        } else if ("login".equals(tag)) { // 登录
            if ("success".equals(status)) {
                // A successful login only closes this screen with a slide-out animation. Nothing
                // is passed back to the caller.
                finish();
                overridePendingTransition(0, R.anim.close_right_out);
            } else {
                T.showShort(LoginActivity.this, status);
            }
        }
    }

    /**
     * 发送验证码的倒计时
     */
    public void startTime() {
        // Each run subtracts one second. Only the first run happens on the new thread; later runs
        // are posted to mHandler and so run on the main thread once a second. From 60, runs 1 to
        // 59 send message 4 (59s down to 1s). The 60th run brings time to 0, sends message 5 and
        // stops reposting.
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
        new Thread(runnable).start();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending countdown runnable and any queued 4 or 5 messages, so nothing updates
        // the code button after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }
}
