/*
 * Lets the user pick a recharge amount and a payment channel, asks the server to create an order,
 * and hands the returned data to the WeChat or Alipay payment step. initData first requests base
 * info, and a successful reply stores the balance in ConfigData.money. The amount buttons or the
 * text field set payMoney, and the two payment icons set payType. Tapping gotoRecharge calls
 * makeOrder and disables itself until a BaseView callback or the payment Handler enables it again.
 * Payment outcomes arrive on mHandler, where a success adds payMoney to ConfigData.money and opens
 * RechargeSuccessActivity with the amount as a string extra.
 */
package com.app.hpyx.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.hpyx.ConfigData;
import com.app.hpyx.MyApplication;
import com.app.hpyx.R;
import com.app.hpyx.presenter.PayPresenter;
import com.app.hpyx.utils.L;
import com.app.hpyx.utils.LoadingDialogUtil;
import com.app.hpyx.utils.PayResult;
import com.app.hpyx.utils.PayUtils;
import com.app.hpyx.utils.T;
import com.app.hpyx.viewfeatures.BaseView;

import java.util.Map;

public class RechargeActivity extends BaseActivity  implements BaseView{

	private TextView centerText,hundredBtn,fiftyBtn,twoHundredBtn,fiveHundredBtn,thousandBtn,thirtyBtn,gotoRecharge;
	
	private ImageView back,pay2,pay3;
	
	private EditText editText;
	
	/**
	 * payType 0 goes with the pay2 icon and the "wxpay" mode, and 1 goes with pay3 and "alipay".
	 * payMoney is a whole amount, and 0 means nothing is chosen, which makes gotoRecharge only
	 * show a prompt.
	 */
	private int payType=0,payMoney=0;
	
	/**
	 * Set to true once the base_info request succeeds.
	 */
	private boolean isInit=false; 
	
	private PayPresenter payPresenter;
	
	/**
	 * 支付结果回调处理：1 为支付宝，2 为微信
	 */
	private Handler mHandler = new Handler() {
		// Both cases enable gotoRecharge first, so the button works again whatever the payment
		// outcome.
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					gotoRecharge.setEnabled(true);
					@SuppressWarnings("unchecked")
					PayResult payResult = new PayResult((Map<String, String>) msg.obj);
					// The status is compared as a string, and a status matching none of the four
					// branches shows nothing.
					String resultStatus = payResult.getResultStatus();
					if (TextUtils.equals(resultStatus, "6001")) {
						T.showShort(RechargeActivity.this,"用户取消");
					} else if (TextUtils.equals(resultStatus, "6002")) {
						T.showShort(RechargeActivity.this, "网络连接出错");
					} else if (TextUtils.equals(resultStatus, "4000")) {
						T.showShort(RechargeActivity.this, "支付失败");
					} else if (TextUtils.equals(resultStatus, "9000")) {
						T.showShort(RechargeActivity.this,"支付成功");
						// Adds the amount to the locally held balance instead of reading it again,
						// e.g. a balance of 20.0 plus payMoney 50 gives 70.0. This screen is then
						// replaced by the success screen.
						ConfigData.money+=payMoney;
						Intent intent=new Intent(RechargeActivity.this,RechargeSuccessActivity.class);
						intent.putExtra("payMoney", payMoney+"");
						startActivity(intent);
						finish();
					}
					break;
				case 2:
					gotoRecharge.setEnabled(true);
					// msg.obj is cast to Integer here, and codes other than 0, -1 and -2 fall
					// through with no message.
					int code=(Integer) msg.obj;
					if(code==0){
						T.showShort(RechargeActivity.this,"支付成功");
						ConfigData.money+=payMoney;
						Intent intent=new Intent(RechargeActivity.this,RechargeSuccessActivity.class);
						intent.putExtra("payMoney", payMoney+"");
						startActivity(intent);
						finish();
					}else if(code==-1){
						T.showShort(RechargeActivity.this,"支付错误");
					}else if(code==-2){
						T.showShort(RechargeActivity.this,"用户取消");
					}
					break;
				default:
					break;
			}
		};
	};
	
	@Override
	public int initLayout() {
		return R.layout.activity_recharge;
	}

	@Override
	public void initView() {
		
		centerText=(TextView)findViewById(R.id.centerText);
		centerText.setText("充值");
		
		back=(ImageView)findViewById(R.id.back);
		
		pay2=(ImageView)findViewById(R.id.pay2);
		pay3=(ImageView)findViewById(R.id.pay3);
		
		thirtyBtn=(TextView)findViewById(R.id.thirtyBtn);
		hundredBtn=(TextView)findViewById(R.id.hundredBtn);
		fiftyBtn=(TextView)findViewById(R.id.fiftyBtn);
		twoHundredBtn=(TextView)findViewById(R.id.twoHundredBtn);
		fiveHundredBtn=(TextView)findViewById(R.id.fiveHundredBtn);
		thousandBtn=(TextView)findViewById(R.id.thousandBtn);
		
		editText=(EditText)findViewById(R.id.editText);
		
	}

	@Override
	public void initData() {
		
		payPresenter = new PayPresenter(this);
		
		// The result arrives in responseSuccess under the tag base_info.
		payPresenter.payBaseInfo(this, "1");
		
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Runs after finish so that the exit uses the close_right_out animation.
				overridePendingTransition(0, R.anim.close_right_out);
			}
		});
		
		pay2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets both icons to disabled before marking the tapped one, so only one shows
				// as selected.
				setPayView();
				pay2.setImageResource(R.mipmap.select);
				payType=0;
			}
		});
		
		pay3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setPayView();
				pay3.setImageResource(R.mipmap.select);
				payType=1;
			}
		});
		
		thirtyBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets all six presets to the normal look before highlighting this one. Clearing
				// the field fires the watcher, which sets payMoney to 0, so the preset value has
				// to be assigned after the clear.
				setAmountView();
				thirtyBtn.setBackgroundResource(R.drawable.filter_pressed);
				thirtyBtn.setTextColor(getResources().getColor(R.color.whlte));
				editText.setText("");
				payMoney=30;
			}
		});
		
		hundredBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setAmountView();
				hundredBtn.setBackgroundResource(R.drawable.filter_pressed);
				hundredBtn.setTextColor(getResources().getColor(R.color.whlte));
				editText.setText("");
				payMoney=100;
			}
		});
		
		fiftyBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setAmountView();
				fiftyBtn.setBackgroundResource(R.drawable.filter_pressed);
				fiftyBtn.setTextColor(getResources().getColor(R.color.whlte));
				editText.setText("");
				payMoney=50;
			}
		});
		
		twoHundredBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setAmountView();
				twoHundredBtn.setBackgroundResource(R.drawable.filter_pressed);
				twoHundredBtn.setTextColor(getResources().getColor(R.color.whlte));
				editText.setText("");
				payMoney=200;
			}
		});
		
		fiveHundredBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setAmountView();
				fiveHundredBtn.setBackgroundResource(R.drawable.filter_pressed);
				fiveHundredBtn.setTextColor(getResources().getColor(R.color.whlte));
				editText.setText("");
				payMoney=500;
			}
		});
		
		thousandBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setAmountView();
				thousandBtn.setBackgroundResource(R.drawable.filter_pressed);
				thousandBtn.setTextColor(getResources().getColor(R.color.whlte));
				editText.setText("");
				payMoney=1000;
			}
		});
		
		gotoRecharge=(TextView)findViewById(R.id.gotoRecharge);
		
		gotoRecharge.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 0 means neither a preset nor a typed amount is active.
				if(payMoney==0){
					T.showShort(RechargeActivity.this, "请选择充值金额");
				}else{
					if(payType==0){
						// The blocking dialog and the disabled button stop a second order while
						// this one is pending; networkError, responseError or responseSuccess
						// closes the dialog later.
						LoadingDialogUtil.startProgressDialog(RechargeActivity.this, false, false);
						gotoRecharge.setEnabled(false);
						// The amount is sent as a string, e.g. payMoney 200 becomes "200".
						payPresenter.makeOrder(RechargeActivity.this, "1", "wxpay", payMoney+"");
					}else if(payType==1){
						gotoRecharge.setEnabled(false);
						LoadingDialogUtil.startProgressDialog(RechargeActivity.this, false, false);
						payPresenter.makeOrder(RechargeActivity.this, "1", "alipay", payMoney+"");
					}else{
						gotoRecharge.setEnabled(false);
					}
				}
			}
		});
		
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String str=s.toString();
				// A leading zero empties the field, so typing "0" leaves it blank, and the check
				// below then sets payMoney to 0.
				if(s.toString().length()>=1){
					if(str.startsWith("0")){//第一个字符为0的时候就清空
						editText.setText("");
					}
				}
				// Reads the field itself rather than s, because the text may just have been
				// cleared above. A typed "80" sets payMoney to 80 and removes the highlight from
				// every preset.
				if(editText.getText().length() > 0)	{
					payMoney = Integer.parseInt(editText.getText().toString());
					setAmountView();
				}else{
					payMoney=0;
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}
	
	private void setPayView(){
		pay2.setImageResource(R.mipmap.disabled);
		pay3.setImageResource(R.mipmap.disabled);
	}
	
	private void setAmountView(){
		thirtyBtn.setBackgroundResource(R.drawable.filter_nor);
		hundredBtn.setBackgroundResource(R.drawable.filter_nor);
		fiftyBtn.setBackgroundResource(R.drawable.filter_nor);
		twoHundredBtn.setBackgroundResource(R.drawable.filter_nor);
		fiveHundredBtn.setBackgroundResource(R.drawable.filter_nor);
		thousandBtn.setBackgroundResource(R.drawable.filter_nor);
		thirtyBtn.setTextColor(getResources().getColor(R.color.buttonText));
		hundredBtn.setTextColor(getResources().getColor(R.color.buttonText));
		fiftyBtn.setTextColor(getResources().getColor(R.color.buttonText));
		twoHundredBtn.setTextColor(getResources().getColor(R.color.buttonText));
		fiveHundredBtn.setTextColor(getResources().getColor(R.color.buttonText));
		thousandBtn.setTextColor(getResources().getColor(R.color.buttonText));
	}

	@Override
	public void networkError(String methodTag) {
		// Only the order request has UI state to undo, so a base_info failure changes nothing.
		if("base_info".equals(methodTag)){
		}else if("make_order".equals(methodTag)){
			LoadingDialogUtil.stopProgressDialog();
			gotoRecharge.setEnabled(true);
		}
	}

	@Override
	public void responseError(String methodTag, String error) {
		if("base_info".equals(methodTag)){
		}else if("make_order".equals(methodTag)){
			LoadingDialogUtil.stopProgressDialog();
			gotoRecharge.setEnabled(true);
		}
	}

	@Override
	public void responseSuccess(String methodTag, String response, String result,Map<String, String> resultMap) {
		// The balance is the "money" entry of resultMap, parsed as a double.
		if("base_info".equals(methodTag)&&"success".equals(result)){
			isInit=true;
			ConfigData.money=Double.parseDouble(resultMap.get("money"));
		}else if("make_order".equals(methodTag)&&"success".equals(result)){
			LoadingDialogUtil.stopProgressDialog();
				// The "" prefix turns a missing pay_mode into the string "null", which matches
				// neither branch.
				if("wxpay".equals(""+resultMap.get("pay_mode"))){
					L.e(""+resultMap.get("prepayid"));
					// Stores mHandler on MyApplication before starting the WeChat payment, whereas
					// the Alipay call below receives the handler directly.
					MyApplication.mHandler=mHandler;
					PayUtils.wxPay(RechargeActivity.this, resultMap);
				}else if("alipay".equals(""+resultMap.get("pay_mode"))){
					// The bizcontent entry is the order string passed on to the Alipay step.
					PayUtils.gotoAlipay(this, mHandler,""+resultMap.get("bizcontent"));
				}
		}
	}
}
