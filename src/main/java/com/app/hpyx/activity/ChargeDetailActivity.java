/*
 * Live screen for one running charge order, whose id comes in the "charge_order_id" extra.
 * initData starts the charging animation and sends one basic-data request and one real-time
 * request. ChargePresenter answers through BasePileView: responseSuccess fills prices, parking and
 * live readings by tag, and responseListSuccess fills up to four billing time slots. The stop
 * button opens a confirmation dialog whose left button sends the stop request, and that reply
 * opens CompleteActivity. The back arrow is hidden and onBackPressed is empty, so the stop reply
 * is the only place this code finishes the screen.
 */
package com.app.hpyx.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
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
import com.app.hpyx.utils.DialogBuilder;
import com.app.hpyx.utils.MathUtils;
import com.app.hpyx.utils.T;
import com.app.hpyx.viewfeatures.BasePileView;

import java.util.List;
import java.util.Map;

public class ChargeDetailActivity extends BaseActivity implements BasePileView {

    private ImageView back;
    private TextView centerText;
    private ImageView animBg;
    private RelativeLayout stopCharge;
    private AnimationDrawable animationDrawable;

    /**
     * Four fixed title/price rows for billing periods, filled by position. A row becomes visible
     * only when the slot list is long enough: with 2 slots, only the first and second rows are
     * shown.
     */
    private TextView firstTitle, firstPrice;
    private TextView secondTitle, secondPrice;
    private TextView thirdTitle, thirdPrice;
    private TextView fourTitle, fourPrice;
    private LinearLayout firstPriceLinear, secondPriceLinear, thirdPriceLinear, fourPriceLinear, parkLinear;
    /**
     * parkPrice shows a numeric parking price inside parkLinear. parkDetail shows either the
     * free-parking text or a link that opens a dialog with the raw parking text.
     */
    private TextView parkPrice, parkDetail;
    private TextView servicePrice;
    private TextView interfaceTypeTitle;
    private TextView orderTime;

    private TextView soc;
    private TextView current;
    private TextView voltage;
    private TextView used_time;
    private TextView surplus_time;
    private TextView account_balance;
    private TextView money;

    private ChargePresenter chargePresenter;
    /**
     * Read once in initData and used for every presenter call, then forwarded to CompleteActivity
     * after a stop.
     */
    private String charge_order_id;

    @Override
    public int initLayout() {
        return R.layout.activity_charge_detail;
    }

    @Override
    public void initView() {
        centerText = (TextView) findViewById(R.id.centerText);
        centerText.setText("充电详情");

        back = (ImageView) findViewById(R.id.back);
        // The back arrow is hidden, and together with the empty onBackPressed below this leaves no
        // back navigation on this screen.
        back.setVisibility(View.GONE);

        stopCharge = (RelativeLayout) findViewById(R.id.stopCharge);
        animBg = (ImageView) findViewById(R.id.animBg);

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

        parkLinear = (LinearLayout) findViewById(R.id.parkLinear);
        parkPrice = (TextView) findViewById(R.id.parkPrice);
        parkDetail = (TextView) findViewById(R.id.parkDetail);
        servicePrice = (TextView) findViewById(R.id.servicePrice);
        interfaceTypeTitle = (TextView) findViewById(R.id.interfaceTypeTitle);
        orderTime = (TextView) findViewById(R.id.orderTime);

        soc = (TextView) findViewById(R.id.soc);
        current = (TextView) findViewById(R.id.current);
        voltage = (TextView) findViewById(R.id.voltage);
        used_time = (TextView) findViewById(R.id.used_time);
        surplus_time = (TextView) findViewById(R.id.surplus_time);
        account_balance = (TextView) findViewById(R.id.account_balance);
        money = (TextView) findViewById(R.id.money);
    }

    @Override
    public void initData() {
        charge_order_id = getIntent().getStringExtra("charge_order_id");
        chargePresenter = new ChargePresenter(this);

        stopCharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View dialogView = View.inflate(ChargeDetailActivity.this, R.layout.fragment_stop_charge, null);
                // Cancelable is off, so the dialog waits for a button. Only the left button acts;
                // the right button's listener does nothing in this code.
                new DialogBuilder(ChargeDetailActivity.this, R.style.CustomDialogStyle, dialogView)
                        .setCancelable(false)
                        .setLeftOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // This sends the stop request. Its result comes back in
                                // responseSuccess with tag "stop".
                                chargePresenter.stopCharge(ChargeDetailActivity.this, charge_order_id);
                            }
                        })
                        .setRightOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        }).build().show();
            }
        });

        // The cast requires chargeing_animlist to be an animation-list drawable; any other
        // drawable type would throw a ClassCastException here.
        animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.chargeing_animlist);
        animBg.setBackground(animationDrawable);
        animationDrawable.start();

        // Basic and real-time data are each requested once here. Both answers arrive in
        // responseSuccess and are told apart by the tag. Slots arrive in
        // responseListSuccess.
        chargePresenter.getBasicData(this, charge_order_id);
        chargePresenter.getRealTimeData(this, charge_order_id);
    }

    @Override
    public void networkError(String tag) {
        // The toast is the only reaction, for any tag. A stop request that fails on the network
        // therefore leaves the user on this screen with the charge still shown.
        T.showShort(this, "网络错误");
    }

    /**
     * Server errors are ignored for every tag, so the fields keep whatever text they already had.
     */
    @Override
    public void responseError(String tag, String message) {

    }

    @Override
    public void responseSuccess(String tag, String response, String status, Map<String, String> maps) {
        // A field is only filled when the status is "success".
        if("success".equals(status) && "get_basic_data".equals(tag)) {
            // "" + value turns a missing key into the text "null" rather than throwing, and the
            // same holds for the other map lookups below.
            servicePrice.setText("" + maps.get("service_price"));
            interfaceTypeTitle.setText("充电接口标识：" + maps.get("interface_type_title"));
            orderTime.setText("扫码时间：" + maps.get("order_time"));

            // Three cases: "0" shows free parking. A value MathUtils.isInteger accepts, such as
            // "5", is shown as a price. Anything else is treated as free text and behind a
            // "查看详请>>" link. The value is final because the dialog listener captures it.
            final String parkPriceString = maps.get("parking_price");
            // Tested first so that zero reads as free parking rather than as a price of 0.
            if ("0".equals(parkPriceString)) {
                parkDetail.setText("免费停车");
                parkDetail.setVisibility(View.VISIBLE);
                parkLinear.setVisibility(View.GONE);
            } else if(MathUtils.isInteger(parkPriceString)) {
                parkDetail.setVisibility(View.GONE);
                parkPrice.setText(parkPriceString);
                parkLinear.setVisibility(View.VISIBLE);
            } else {
                parkDetail.setText("查看详请>>");
                parkDetail.setVisibility(View.VISIBLE);
                parkLinear.setVisibility(View.GONE);
                // Each basic-data reply that reaches this branch sets a new listener, replacing
                // the previous one, so the dialog always shows the latest text.
                parkDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        View dialogView = View.inflate(ChargeDetailActivity.this, R.layout.fragment_park_detail, null);
                        // The dialog's message is the raw parking_price string. Its single
                        // button's listener does nothing here.
                        new DialogBuilder(ChargeDetailActivity.this, R.style.CustomDialogStyle, dialogView)
                                .setCancelable(false)
                                .message(parkPriceString)
                                .setLeftOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                    }
                                }).build().show();
                    }
                });
            }
        }

        if("success".equals(status) && "get_realtime_data".equals(tag)) {
            // soc is shown as a percentage, so "80" becomes "80%". The other readings are shown as
            // received.
            soc.setText(maps.get("soc") + "%");
            current.setText("" + maps.get("current"));
            voltage.setText("" + maps.get("voltage"));
            used_time.setText("" + maps.get("used_time"));
            surplus_time.setText("" + maps.get("surplus_time"));
            account_balance.setText("" + maps.get("account_balance"));
            money.setText("" + maps.get("money"));
        }

        // "stop" is handled whatever the status, which holds the text for the toast. The order id
        // is passed on, and finish() keeps this screen out of the back stack.
        if("stop".equals(tag)) {
            // For this tag the status string is used as the toast text, and the next screen opens
            // whether the stop succeeded or not.
            T.showShort(this, status);
            Intent intent = new Intent(this, CompleteActivity.class);
            intent.putExtra("charge_order_id", charge_order_id);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void responseListSuccess(String tag, String status, List<BillingSlot> billingSlotList, List<Gun> gunList) {
        // Slots map by index to the four rows: 0 to first, 1 to second, and so on, with a "时段"
        // suffix on the title. Slots beyond the fourth are not shown. With 3 slots, the fourth row
        // keeps its layout state.
        if("get_basic_data".equals(tag)) {
            if (billingSlotList.size() > 0) {
                firstTitle.setText(billingSlotList.get(0).getTitle() + "时段");
                firstPrice.setText("" + billingSlotList.get(0).getElty_price());
                firstTitle.setVisibility(View.VISIBLE);
                firstPriceLinear.setVisibility(View.VISIBLE);
            }
            if(billingSlotList.size() > 1) {
                secondTitle.setText(billingSlotList.get(1).getTitle() + "时段");
                secondPrice.setText("" + billingSlotList.get(1).getElty_price());
                secondTitle.setVisibility(View.VISIBLE);
                secondPriceLinear.setVisibility(View.VISIBLE);
            }
            if(billingSlotList.size() > 2) {
                thirdTitle.setText(billingSlotList.get(2).getTitle() + "时段");
                thirdPrice.setText("" + billingSlotList.get(2).getElty_price());
                thirdTitle.setVisibility(View.VISIBLE);
                thirdPriceLinear.setVisibility(View.VISIBLE);
            }
            if(billingSlotList.size() > 3) {
                fourTitle.setText(billingSlotList.get(3).getTitle() + "时段");
                fourPrice.setText("" + billingSlotList.get(3).getElty_price());
                fourTitle.setVisibility(View.VISIBLE);
                fourPriceLinear.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void responseListSuccess(String tag, String status, List<Billing> billingList, Map<String, String> maps) {

    }

    /**
     * Without a super call the back key does nothing, matching the hidden back arrow.
     */
    @Override
    public void onBackPressed() {

    }
}
