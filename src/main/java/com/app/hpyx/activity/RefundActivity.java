/*
 * Runs the refund application screen: it loads the user's refundable balance, phone hint and fee
 * rate through RefundPresenter, checks the Alipay account fields as they are typed, recomputes the
 * service fee from the amount on each edit, and submits the request from a confirmation dialog.
 * The SMS code button gets its click listener only once the apply_info response succeeds. After
 * that, its enabled state, background and countdown text all change through mHandler message
 * codes. Presenter results arrive in responseSuccess, responseError and networkError, and the tag
 * string (apply_info, sms, apply_add) tells them apart.
 */
package com.app.hpyx.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.hpyx.ConfigData;
import com.app.hpyx.R;
import com.app.hpyx.presenter.RefundPresenter;
import com.app.hpyx.presenter.SmsPresenter;
import com.app.hpyx.utils.DialogBuilder;
import com.app.hpyx.utils.MathUtils;
import com.app.hpyx.utils.T;
import com.app.hpyx.viewfeatures.BaseView;

import java.math.BigDecimal;
import java.util.Map;

/**
 * 退款申请页面
 *
 */
public class RefundActivity extends BaseActivity implements BaseView {
    private TextView rightText1, sendMsg, formatInfo, equalInfo, remind, mobileFormat, servicePayText;
    private TextView centerText;
    private Button commit;
    private ImageView back, helpBtn;
    private EditText code, zfbAccount, configAccount, refundMoney, userName; // 验证码、支付宝账号、确认账号、退款金额、支付宝用户名称
    private RefundPresenter refundPresenter;
    private SmsPresenter smsPresenter;
    /**
     * Rate multiplied by the amount to get the fee; it is 0.001 until apply_info replaces it with
     * the server's service value.
     */
    private double service = 0.001; //手续费
    /**
     * Seconds left on the resend countdown; startTime counts it down and message 5 sets it back to
     * 60.
     */
    private int time = 60; //发送倒计时
    /**
     * Fee for the current amount, recomputed by the amount watcher and sent with the submission;
     * clearing the field resets only the label, so this keeps its last value.
     */
    private double servicePay = 0.0; //手续费金额

    /**
     * Changes to the SMS button go through these codes: 0 disables it while a request is in
     * flight, 1 re-enables it after a failure, 2 swaps in the resend background, 4 shows the
     * remaining seconds, and 5 restores the first look and resets time.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    sendMsg.setEnabled(false);
                    break;
                case 1:
                    sendMsg.setEnabled(true);
                    break;
                case 2:
                    sendMsg.setBackgroundResource(R.mipmap.chongxinhuoqu);
                    break;
                case 4:
                    sendMsg.setText("重新获取(" + time + ")s");
                    break;
                case 5:
                    sendMsg.setBackgroundResource(R.mipmap.huoquyangzheng);
                    sendMsg.setEnabled(true);
                    sendMsg.setText("获取验证码");
                    time = 60;
                    break;
            }
        }
    };

    @Override
    public int initLayout() {
        return R.layout.activity_refund;
    }

    @Override
    public void initView() {
        rightText1 = (TextView) findViewById(R.id.rightText1);
        rightText1.setText("退费记录");
        centerText = (TextView) findViewById(R.id.centerText);
        centerText.setText("申请退款");
        back = (ImageView) findViewById(R.id.back);
        remind = (TextView) findViewById(R.id.remind);
        helpBtn = (ImageView) findViewById(R.id.helpBtn);
        mobileFormat = (TextView) findViewById(R.id.mobileFormat);
        zfbAccount = (EditText) findViewById(R.id.zfbAccount);
        formatInfo = (TextView) findViewById(R.id.formatInfo);
        equalInfo = (TextView) findViewById(R.id.equalInfo);
        configAccount = (EditText) findViewById(R.id.configAccount);
        refundMoney = (EditText) findViewById(R.id.refundMoney);
        servicePayText = (TextView) findViewById(R.id.servicePayText);
        sendMsg = (TextView) findViewById(R.id.sendMsg);
        commit = (Button) findViewById(R.id.commit);
        code = (EditText) findViewById(R.id.code);
        userName = (EditText) findViewById(R.id.userName);
    }

    @Override
    public void initData() {
        remind.setText(ConfigData.money + "");
        refundPresenter = new RefundPresenter(this);
        smsPresenter = new SmsPresenter(this);
        // Fetches balance, phone hint and fee rate; the result comes back in responseSuccess with
        // tag apply_info.
        refundPresenter.applyInfo(this);

        //跳转到退费记录
        rightText1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RefundActivity.this, RefundRecordActivity.class));
            }
        });

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                // No enter animation; the closing page slides out to the right.
                overridePendingTransition(0, R.anim.close_right_out);
            }
        });

        helpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = View.inflate(RefundActivity.this, R.layout.fragment_refund, null);
                String moreMessage = "退费申请成功后金额将在<font color=\"#FF0000\">7个工作日</font>退还至设置支付宝账户。";
                String message = "退款手续费为<font color=\"#FF0000\">6‰</font>，最小<font color=\"#FF0000\">0.01</font>元。";
                new DialogBuilder(RefundActivity.this, R.style.CustomDialogStyle, view).setCancelable(false)
                        .moreMessage(moreMessage)
                        .message(message)
                        .setLeftOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).build().show();
            }
        });

        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty amount stops here, before parseDouble, which throws on an empty string.
                if (refundMoney.getText() == null || refundMoney.getText().toString().length() <= 0) {
                    T.showShort(RefundActivity.this, "请填写退款金额");
                } else {
                    Double d = Double.parseDouble(refundMoney.getText().toString());
                    BigDecimal b = BigDecimal.valueOf(d);
                    // Rounds up to two decimals; the amount watcher already caps the decimals, so
                    // 25.5 stays 25.5.
                    final Double refundAmount = b.setScale(2, BigDecimal.ROUND_UP).doubleValue();
                    // What reaches the account: the rounded amount less the fee, to the cent.
                    final BigDecimal net = BigDecimal.valueOf(refundAmount).subtract(BigDecimal.valueOf(servicePay));
                    final View view = View.inflate(RefundActivity.this, R.layout.fragment_refund_confirm, null);
                    String message = "提交后退费金额将会在<font color=\"#FF0000\">7个工作日</font>内退 还到您的支付宝账户。您可以在退费记录 查看退费信息。";
                    // net is a BigDecimal, so 25.5 less a 0.03 fee prints as 25.47 rather than a
                    // binary fraction.
                    String moreMessage = "退款金额：" + refundAmount + "元<br/><font color=\"#FF0000\">实际到账：" + net + "元</font>";
                    new DialogBuilder(RefundActivity.this, R.style.CustomDialogStyle, view).setCancelable(false)
                            .moreMessage(moreMessage)
                            .message(message)
                            .setLeftOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Sends the raw field text as the amount, together with the
                                    // net and fee computed above; the reply comes back with tag
                                    // apply_add.
                                    refundPresenter.applyAdd(RefundActivity.this, code.getText().toString(), zfbAccount.getText().toString(),
                                            configAccount.getText().toString(), refundMoney.getText().toString(), net + "", servicePay + "", userName.getText().toString());
                                }
                            })
                            .setRightOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }).build().show();
                }
            }
        });

        zfbAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke and checks the whole current text, so the hint always
                // matches what is in the field.
                formatInfo.setVisibility(View.VISIBLE);
                if (MathUtils.checkAlipay(zfbAccount.getText().toString())) {
                    formatInfo.setText("正确");
                    formatInfo.setTextColor(Color.parseColor("#FF13BE43"));
                } else {
                    formatInfo.setText("账号格式错误");
                    formatInfo.setTextColor(Color.parseColor("#FFFF0000"));
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        configAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String temp = configAccount.getText().toString();
                // Only edits to this field refresh equalInfo; changing zfbAccount afterwards
                // leaves the last result shown.
                if (temp != null && temp.equals(zfbAccount.getText().toString())) {
                    equalInfo.setVisibility(View.GONE);
                } else {
                    equalInfo.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        refundMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cuts input back to two decimals: "12.345" has its point at index 2 and three
                // digits after it, so it becomes "12.34".
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 2 + 1);
                        // setText fires this watcher again for the new text before this call goes
                        // on.
                        refundMoney.setText(s);
                        refundMoney.setSelection(s.length());
                    }
                }
                // A lone "." becomes "0.", with the cursor placed after it.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    refundMoney.setText(s);
                    refundMoney.setSelection(2);
                }

                // A leading zero not followed by a point is cut back to "0", so "05" becomes "0".
                // The nested watcher call then computes the fee for 0, which the minimum turns
                // into 0.01.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1
                        && !s.toString().substring(1, 2).equals(".")) {
                    refundMoney.setText(s.subSequence(0, 1));
                    refundMoney.setSelection(1);
                } else {
                    if (refundMoney.getText().toString() != null && refundMoney.getText().toString().length() > 0) {
                        // Fee = rate × current field text: at rate 0.001, an amount of 25.5 gives
                        // 0.0255, rounded up to 0.03, while 5 gives 0.005, raised to the 0.01
                        // minimum.
                        servicePay = BigDecimal.valueOf(service).multiply(new BigDecimal(refundMoney.getText().toString())).doubleValue();
                        if (servicePay <= 0.01) {
                            servicePay = 0.01;
                        } else {
                            BigDecimal b = BigDecimal.valueOf(servicePay);
                            servicePay = b.setScale(2, BigDecimal.ROUND_UP).doubleValue();
                        }
                        servicePayText.setText("手续费：" + servicePay + "元");
                    } else {
                        servicePayText.setText("手续费：0.00元");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }


    @Override
    public void networkError(String tag) {
        // A failed code request gives the SMS button back, as a refused one does.
        if ("sms".equals(tag)) {
            mHandler.sendEmptyMessage(1);
        }
    }

    @Override
    public void responseError(String tag, String message) {
        // Handled the same way as networkError; other tags are ignored here.
        if ("sms".equals(tag)) {
            mHandler.sendEmptyMessage(1);
        }
    }

    @Override
    public void responseSuccess(String tag, final String response, String status, final Map<String, String> map) {
        // status is "success" on success. On failure it carries the message shown to the user.
        if ("success".equals(status)) {
            if ("apply_info".equals(tag)) {
                remind.setText(map.get("surplus_money") + "");
                mobileFormat.setText(map.get("mobile_format") + "");
                service = Double.parseDouble(map.get("service") + "");
                // The SMS button becomes clickable only from here. Each click sends to the mobile
                // number from this response and disables the button until the request resolves.
                sendMsg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        smsPresenter.sms(RefundActivity.this, map.get("mobile") + "", "refund");
                        mHandler.sendEmptyMessage(0);
                    }
                });
            } else if ("sms".equals(tag)) {
                // The button stays disabled through the countdown; only message 5, sent at zero,
                // enables it again.
                startTime();
                mHandler.sendEmptyMessage(2);
                T.showShort(this, "发送成功");
            } else if ("apply_add".equals(tag)) {
                T.showShort(this, "提交成功");
            }
        } else {
            if ("sms".equals(tag)) {
                T.showShort(this, status);
                mHandler.sendEmptyMessage(1);
            } else if ("apply_add".equals(tag)) {
                T.showShort(this, status);
            }
        }
    }

    //开启倒计时
    public void startTime() {
        // The first tick runs on the new thread, and each later tick is posted to mHandler one
        // second apart. Starting from 60, that gives 59 text updates, then the reset when time
        // reaches zero.
        Runnable runnable = new Runnable() {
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

    //销毁页面后暂停handle
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing all callbacks and messages also stops a countdown that is still chained through
        // postDelayed.
        mHandler.removeCallbacksAndMessages(null);
    }

}
