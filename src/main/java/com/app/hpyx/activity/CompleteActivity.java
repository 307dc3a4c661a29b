/*
 * Shows the receipt for a finished charging session. initData reads charge_order_id from the
 * intent and asks ChargePresenter for that order. The reply arrives in the Billing-list overload
 * of responseListSuccess, which fills the text views from the map and shows the per-tier price
 * rows from the billing list. The station id saved from that reply is passed to CommitActivity
 * when gotoCommit is tapped, so a tap before the reply arrives passes null. Network errors only
 * show a toast, and the other presenter callbacks are left empty.
 */
package com.app.hpyx.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

public class CompleteActivity extends BaseActivity implements BasePileView {
    private TextView centerText;
    private ImageView back;
    private RelativeLayout gotoCommit;
    private TextView stationTitle; //充电站名称
    private TextView totalMoney; //充电总消费
    private TextView orderNumber; //订单编号
    private TextView amount; //电度
    private TextView pileNumber; //电桩编号+枪号
    private TextView useTime; //总时间
    private TextView beginTime; //充电开始时间
    private TextView stopTime; //充电结束时间
    private TextView servicePrice; //服务费
    private TextView couponMoney; //优惠金额
    private ImageView add1;
    private ImageView add2;
    private ImageView add3;
    private TextView firstTitle;
    private TextView firstPrice;
    private LinearLayout firstPriceLinear;
    private TextView secondTitle;
    private TextView secondPrice;
    private LinearLayout secondPriceLinear;
    private TextView thirdTitle;
    private TextView thirdPrice;
    private LinearLayout thirdPriceLinear;
    private TextView fourTitle;
    private TextView fourPrice;
    private LinearLayout fourPriceLinear;
    private ChargePresenter chargePresenter;
    /**
     * Order id taken from the intent extra "charge_order_id"; it is the only input to the order
     * request.
     */
    private String charge_order_id;
    /**
     * Filled only by a successful "info_order" reply and read by the gotoCommit click; it stays
     * null until then.
     */
    private String station_id;


    @Override
    public int initLayout() {
        return R.layout.activity_complete;
    }

    @Override
    public void initView() {
        stationTitle = (TextView) findViewById(R.id.stationTitle);
        totalMoney = (TextView) findViewById(R.id.totalMoney);
        orderNumber = (TextView) findViewById(R.id.orderNumber);
        amount = (TextView) findViewById(R.id.amount);
        pileNumber = (TextView) findViewById(R.id.pileNumber);
        useTime = (TextView) findViewById(R.id.useTime);
        beginTime = (TextView) findViewById(R.id.beginTime);
        stopTime = (TextView) findViewById(R.id.stopTime);
        servicePrice = (TextView) findViewById(R.id.servicePrice);
        couponMoney = (TextView) findViewById(R.id.couponMoney);
        firstTitle = (TextView) findViewById(R.id.firstTitle);
        firstPrice = (TextView) findViewById(R.id.firstPrice);
        secondTitle = (TextView) findViewById(R.id.secondTitle);
        secondPrice = (TextView) findViewById(R.id.secondPrice);
        thirdTitle = (TextView) findViewById(R.id.thirdTitle);
        thirdPrice = (TextView) findViewById(R.id.thirdPrice);
        fourTitle = (TextView) findViewById(R.id.fourTitle);
        fourPrice = (TextView) findViewById(R.id.fourPrice);
        firstPriceLinear = (LinearLayout) findViewById(R.id.firstPriceLinear);
        secondPriceLinear = (LinearLayout) findViewById(R.id.secondPriceLinear);
        thirdPriceLinear = (LinearLayout) findViewById(R.id.thirdPriceLinear);
        fourPriceLinear = (LinearLayout) findViewById(R.id.fourPriceLinear);

        add1 = (ImageView) findViewById(R.id.add1);
        add2 = (ImageView) findViewById(R.id.add2);
        add3 = (ImageView) findViewById(R.id.add3);
        centerText = (TextView) findViewById(R.id.centerText);
        centerText.setText("充电完成");
        back = (ImageView) findViewById(R.id.back);
        gotoCommit = (RelativeLayout) findViewById(R.id.gotoCommit);
    }

    @Override
    public void initData() {
        charge_order_id = getIntent().getStringExtra("charge_order_id");
        chargePresenter = new ChargePresenter(this);
        // The request goes out before the click listeners are set. Its result arrives later
        // through responseListSuccess, not as a return value.
        chargePresenter.getInfoOrder(this, charge_order_id);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        gotoCommit.setOnClickListener(new View.OnClickListener() {
            @Override
           public void onClick(View view) {
                // The comment screen receives the station id under "poi". finish() removes this
                // receipt, so pressing back on the comment screen does not return here.
                startActivity(new Intent(CompleteActivity.this, CommitActivity.class).putExtra("poi", station_id));
                finish();
            }
        });
    }

    @Override
    public void networkError(String tag) {
        T.showShort(this, "网络错误");
    }

    @Override
    public void responseError(String tag, String status) {
    }

    @Override
    public void responseSuccess(String tag, String msg, String status, Map<String, String> map) {

    }

    @Override
    public void responseListSuccess(String tag, String status, List<BillingSlot> billingSlotList, List<Gun> gunList) {

    }

    @Override
    public void responseListSuccess(String tag, String status, List<Billing> billingList, Map<String, String> map) {
        if ("info_order".equals(tag)) {
            if ("success".equals(status)) {
                // Kept for the gotoCommit button; the values below are only displayed.
                station_id = map.get("station_id");
                stationTitle.setText(map.get("station_title")); //充电站名称
                totalMoney.setText(map.get("total_money")); //充电总消费
                // Labels are built by string concatenation, so a key missing from the map prints
                // as "null". Example: pile_number "A01", pile_title "2" and gun_title "1" give
                // "电桩编号：A01 2号桩 1枪".
                orderNumber.setText("订单编号：" + map.get("order_number")); //订单编号
                amount.setText("充电电量：" + map.get("amount") + "度"); //电度
                pileNumber.setText("电桩编号：" + map.get("pile_number") + " " + map.get("pile_title") + "号桩 " + map.get("gun_title") + "枪"); //电桩编号+枪号
                useTime.setText(map.get("use_time_format")); //总时间
                beginTime.setText(map.get("begin_time_datetime")); //充电开始时间
                stopTime.setText(map.get("stop_time_datetime")); //充电结束时间
                servicePrice.setText(map.get("service_money")); //服务费
                couponMoney.setText(map.get("coupon_money")); //优惠金额

                // Each of the four known tier titles maps to one fixed row, and other titles are
                // skipped. Rows are only made visible here, never hidden. A repeated title
                // overwrites that row's price with the later entry.
                if (billingList != null) {
                    for (int i = 0; i < billingList.size();i++){
                        if ("尖".equals(billingList.get(i).getTitle())){
                            firstTitle.setVisibility(View.VISIBLE);
                            firstPriceLinear.setVisibility(View.VISIBLE);
                            firstPrice.setText(billingList.get(i).getSum_money());
                        }
                        // The plus icons add1, add2 and add3 sit before the second, third and
                        // fourth rows. Each one shows only when its tier is not the first list
                        // entry (i > 0), whichever rows came before. Example: a list of [峰, 谷]
                        // shows the second row without add1 (i = 0) and the fourth row with add3
                        // (i = 1). The 尖 row has no icon.
                        if ("峰".equals(billingList.get(i).getTitle())){
                            secondTitle.setVisibility(View.VISIBLE);
                            secondPriceLinear.setVisibility(View.VISIBLE);
                            secondPrice.setText(billingList.get(i).getSum_money());
                            if (i > 0){
                                add1.setVisibility(View.VISIBLE);
                            }
                        }
                        if ("平".equals(billingList.get(i).getTitle())){
                            thirdTitle.setVisibility(View.VISIBLE);
                            thirdPriceLinear.setVisibility(View.VISIBLE);
                            thirdPrice.setText(billingList.get(i).getSum_money());
                            if (i > 0){
                                add2.setVisibility(View.VISIBLE);
                            }
                        }
                        if ("谷".equals(billingList.get(i).getTitle())){
                            fourTitle.setVisibility(View.VISIBLE);
                            fourPriceLinear.setVisibility(View.VISIBLE);
                            fourPrice.setText(billingList.get(i).getSum_money());
                            if (i > 0){
                                add3.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            } else {
                // A failed "info_order" reply shows its status as a toast and leaves the fields
                // empty. Replies with other tags are ignored.
                T.showShort(this, status);
            }
        }
    }
}
