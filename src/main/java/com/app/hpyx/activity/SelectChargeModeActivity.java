/*
 * Lets the user choose a charging amount (10, 20, 50 or a typed whole number) and a way to pay,
 * then has PayPresenter create an order and moves on to PrepareChargeActivity once it is paid.
 * payType and payMoney are the shared state that every click handler reads and changes.
 * PayPresenter answers through the BaseView callbacks, which are told apart by the tag "base_info"
 * or "make_order". External payments report back to mHandler as message 1 (Alipay) or 2 (WeChat
 * Pay). The station, pile and gun ids from the launching intent are sent with every order.
 */
package com.app.hpyx.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.hpyx.ConfigData;
import com.app.hpyx.MyApplication;
import com.app.hpyx.R;
import com.app.hpyx.presenter.PayPresenter;
import com.app.hpyx.utils.ActivityTask;
import com.app.hpyx.utils.LoadingDialogUtil;
import com.app.hpyx.utils.PayResult;
import com.app.hpyx.utils.PayUtils;
import com.app.hpyx.utils.T;
import com.app.hpyx.viewfeatures.BaseView;

import java.util.Map;

public class SelectChargeModeActivity extends BaseActivity  implements BaseView{

    private TextView centerText,tenBtn,twentyBtn,fiftyBtn,gotoCharge,remain;
    private ImageView back,pay1,pay2,pay3;
    private EditText editText;
    /**
     * 0 pays from the account balance, 1 by WeChat Pay, 2 by Alipay, matching the icons pay1, pay2
     * and pay3 and the makeOrder modes "account", "wxpay" and "alipay".
     */
    private int payType=0;
    /**
     * Chosen amount in whole yuan; 0 means nothing is chosen, and gotoCharge refuses to go on.
     */
    private int payMoney=0;
    private PayPresenter payPresenter;
    /**
     * Becomes true once base_info succeeds and ConfigData.money has been refreshed; until then the
     * balance check before a balance payment is skipped.
     */
    private boolean isInit=false;
    /**
     * payment_id of the last external order, passed to gotoPrepare when mHandler reports success.
     */
    private String orderId="";
    private String gun_id="",station_id="",pile_id="";
    @Override
    public int initLayout() {
        return R.layout.activity_select_charge_mode;
    }

    @Override
    public void initView() {
        centerText=(TextView)findViewById(R.id.centerText);
        centerText.setText("选择充电方式");
        back=(ImageView)findViewById(R.id.back);
        pay1=(ImageView)findViewById(R.id.pay1);
        pay2=(ImageView)findViewById(R.id.pay2);
        pay3=(ImageView)findViewById(R.id.pay3);
        tenBtn=(TextView)findViewById(R.id.tenBtn);
        twentyBtn=(TextView)findViewById(R.id.twentyBtn);
        fiftyBtn=(TextView)findViewById(R.id.fiftyBtn);
        editText=(EditText)findViewById(R.id.editText);
        gotoCharge=(TextView)findViewById(R.id.gotoCharge);
        remain=(TextView)findViewById(R.id.remain);
        remain.setText("可用余额"+ConfigData.money+"元");
    }

    @Override
    public void initData() {
        gun_id=getIntent().getStringExtra("gun_id");
        station_id=getIntent().getStringExtra("station_id");
        pile_id=getIntent().getStringExtra("pile_id");
        // Registering here lets gotoPrepare's destroyAllActivity close this screen too.
        ActivityTask.getInstance().addActivity(this);
        payPresenter=new PayPresenter(this);
        // Asks for base info with type "2"; responseSuccess uses the reply to update the balance
        // and the remain text.
        payPresenter.payBaseInfo(this,"2");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectChargeModeActivity.this.finish();
            }
        });
        pay1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //余额大于充电金额可以直接使用
                if(payMoney>ConfigData.money){
                    return;
                }
                // With a balance of 30, a tap is ignored for an amount of 50 and selects balance
                // payment for an amount of 20.
                setPayType(0);
            }
        });

        pay2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPayType(1);
            }
        });

        pay3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPayType(2);
            }
        });

        tenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each preset clears the highlight on all three buttons, highlights itself,
                // empties the typed amount and re-applies the current pay type, so balance payment
                // is dropped if it no longer covers the amount.
                setAmountView();
                tenBtn.setBackgroundResource(R.drawable.filter_pressed);
                tenBtn.setTextColor(getResources().getColor(R.color.whlte));
                editText.setText("");
                // Has to come after setText(""), because the text watcher sets payMoney to 0 when
                // the box becomes empty.
                payMoney=10;
                setPayType(payType);
            }
        });

        twentyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAmountView();
                twentyBtn.setBackgroundResource(R.drawable.filter_pressed);
                twentyBtn.setTextColor(getResources().getColor(R.color.whlte));
                editText.setText("");
                payMoney=20;
                setPayType(payType);
            }
        });

        fiftyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAmountView();
                fiftyBtn.setBackgroundResource(R.drawable.filter_pressed);
                fiftyBtn.setTextColor(getResources().getColor(R.color.whlte));
                editText.setText("");
                payMoney=50;
                setPayType(payType);
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String temp = s.toString();
                //不允许以0开头的金额
                if (s.toString().length() >= 1 && temp.startsWith("0")) {
                    // Clearing the box runs this watcher again with empty text, so a leading zero
                    // throws away the whole entry and payMoney drops to 0.
                    editText.setText("");
                }
                if(editText.getText().length()>0){
                    setAmountView();
                    // A typed amount clears the preset highlight; e.g. typing "35" sets payMoney
                    // to 35 and checks the pay type against the balance again.
                    payMoney=Integer.parseInt(editText.getText().toString());
                    setPayType(payType);
                }else {
                    payMoney=0;
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        gotoCharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A zero amount is rejected; a balance payment is refused here only when the
                // balance is already known and too small. Each accepted path shows the loading
                // dialog and disables the button until a callback turns it back on.
                if(payMoney==0){
                    T.showShort(SelectChargeModeActivity.this,"请选择充电金额");
                    return;
                }else if(payType==0){
                    if(isInit&&ConfigData.money<payMoney){
                        T.showShort(SelectChargeModeActivity.this,"余额不足");
                        return;
                    }
                    LoadingDialogUtil.startProgressDialog(SelectChargeModeActivity.this,false,false);
                    gotoCharge.setEnabled(false);
                    payPresenter.makeOrder(SelectChargeModeActivity.this,"2","account",payMoney+"",station_id,pile_id,gun_id);
                }else if(payType==2){
                    LoadingDialogUtil.startProgressDialog(SelectChargeModeActivity.this,false,false);
                    gotoCharge.setEnabled(false);
                    payPresenter.makeOrder(SelectChargeModeActivity.this,"2","alipay",payMoney+"",station_id,pile_id,gun_id);
                }else if(payType==1){
                    gotoCharge.setEnabled(false);
                    LoadingDialogUtil.startProgressDialog(SelectChargeModeActivity.this,false,false);
                    payPresenter.makeOrder(SelectChargeModeActivity.this,"2","wxpay",payMoney+"",station_id,pile_id,gun_id);
                }
            }
        });

    }
    private void setPayType(int type){
        // An amount above the balance while balance payment is selected forces WeChat Pay instead
        // of the requested type; e.g. balance 15, payType 0 and amount 20 give payType 1.
        if(payMoney>ConfigData.money&&payType==0){
            type=1;
        }
        this.payType=type;
        // All three icons are first reset to the disabled image, so exactly one shows as selected
        // afterwards.
        setPayView();
        if(payType==0){
            pay1.setImageResource(R.mipmap.select);
        }else if(payType==1){
            pay2.setImageResource(R.mipmap.select);
        }else if(payType==2){
            pay3.setImageResource(R.mipmap.select);
        }
    }
    private void setPayView(){
        pay1.setImageResource(R.mipmap.disabled);
        pay2.setImageResource(R.mipmap.disabled);
        pay3.setImageResource(R.mipmap.disabled);
    }
    /**
     * Resets the three preset buttons to their unselected background and text color; callers then
     * highlight the one chosen.
     */
    private void setAmountView(){
        tenBtn.setBackgroundResource(R.drawable.filter_nor);
        twentyBtn.setBackgroundResource(R.drawable.filter_nor);
        fiftyBtn.setBackgroundResource(R.drawable.filter_nor);
        tenBtn.setTextColor(getResources().getColor(R.color.buttonText));
        twentyBtn.setTextColor(getResources().getColor(R.color.buttonText));
        fiftyBtn.setTextColor(getResources().getColor(R.color.buttonText));
    }
    @Override
    public void networkError(String tag) {
        T.showShort(this, "网络错误");
        // A failed base_info request only shows the toast; a failed order also closes the dialog
        // and turns the button back on so the user can try again.
        if ("base_info".equals(tag)) {

        } else if ("make_order".equals(tag)) {
            LoadingDialogUtil.stopProgressDialog();
            gotoCharge.setEnabled(true);
        }
    }

    @Override
    public void responseError(String tag, String message) {
        // Same recovery as networkError but without a toast.
        if ("base_info".equals(tag)) {

        } else if ("make_order".equals(tag)) {
            LoadingDialogUtil.stopProgressDialog();
            gotoCharge.setEnabled(true);
        }
    }

    @Override
    public void responseSuccess(String tag, String response, String state, Map<String, String> map) {
        if ("base_info".equals(tag)) {
            if("success".equals(state)){
                isInit=true;
                // The server balance replaces the cached ConfigData.money that pay1 and setPayType
                // compare against.
                ConfigData.money=Double.parseDouble(map.get("money"));
                remain.setText("可用余额"+ConfigData.money+"元");
            }
        } else if ("make_order".equals(tag)) {
                if("success".equals(state)){
                    LoadingDialogUtil.stopProgressDialog();
                    // The next step follows the pay_mode the server returns, not the local
                    // payType.
                    String pay_mode=""+map.get("pay_mode");
                    if("wxpay".equals(pay_mode)){
                        orderId=""+map.get("payment_id");
                        // MyApplication.mHandler is pointed at this screen's handler before WeChat
                        // Pay starts; case 2 there expects an Integer result code.
                        MyApplication.mHandler=mHandler;
                        PayUtils.wxPay(this,map);
                    }else  if("alipay".equals(pay_mode)){
                        orderId=""+map.get("payment_id");
                        // Alipay gets mHandler directly together with the bizcontent string, and
                        // its result comes back as message 1.
                        PayUtils.gotoAlipay(this,mHandler,""+map.get("bizcontent"));
                    }else if("account".equals(pay_mode)){//账户余额支付成功直接去充电页面
                        // The cached balance is lowered by the amount, e.g. 30.0 - 20 = 10.0, and
                        // charging goes on with the returned charge_order_id and type "1".
                        ConfigData.money=ConfigData.money-payMoney;
                        gotoPrepare(""+map.get("charge_order_id"),"1");
                    }
                }else {//服务器返回异常的信息
                    // The state string sent by the server is shown as the error text.
                    T.showShort(this, state);
                    gotoCharge.setEnabled(true);
                    LoadingDialogUtil.stopProgressDialog();
                }
        }
    }
    /**
     * Handles payment results: what 1 carries an Alipay result map, what 2 an Integer WeChat Pay
     * code. Both turn the charge button back on first, and on success go to gotoPrepare with the
     * saved orderId and type "2".
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {//支付宝
                    gotoCharge.setEnabled(true);
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(payResult.getResultStatus(), "6001")) {
                        //用户取消
                        T.showShort(SelectChargeModeActivity.this, "用户取消");
                    } else if (TextUtils.equals(payResult.getResultStatus(), "6002")) {
                        //网络连接出错
                        T.showShort(SelectChargeModeActivity.this, "网络连接出错");
                    } else if (TextUtils.equals(payResult.getResultStatus(), "4000")) {
                        //支付失败
                        T.showShort(SelectChargeModeActivity.this, "支付失败");
                    } else if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
                        //支付成功
                        T.showShort(SelectChargeModeActivity.this, "支付成功");
                        gotoPrepare(orderId,"2");
                    }
                    break;
                }
                case 2: {//微信
                    gotoCharge.setEnabled(true);
                    int code=(Integer)msg.obj;
                    // Codes other than 0, -1 and -2 only turn the button back on, with no message.
                    if(code==0){
                        T.showShort(SelectChargeModeActivity.this, "支付成功");
                        gotoPrepare(orderId,"2");
                    }else  if(code==-1){
                        T.showShort(SelectChargeModeActivity.this, "支付错误");
                    }else  if(code==-2){
                        T.showShort(SelectChargeModeActivity.this, "用户取消");
                    }
                }
            }
        }
    };
    /**
     * Starts PrepareChargeActivity with the order id and the type ("1" after balance payment, "2"
     * after an external one), then closes every activity registered with ActivityTask, this one
     * included.
     */
    private void gotoPrepare(String charge_order_id,String type){
        Intent intent=new Intent(this,PrepareChargeActivity.class);
        intent.putExtra("charge_order_id",charge_order_id);
        intent.putExtra("type",type);
        startActivity(intent);
        ActivityTask.getInstance();
        ActivityTask.destroyAllActivity();
    }
}
