/*
 * Shows one charge record's details, fetched once with the "id" extra through
 * MyChargeRecordPresenter. The reply comes back to responseSuccess as a string map under tag
 * "info" and fills eight labelled text fields. The error and list callbacks do nothing here, so a
 * failed fetch leaves the layout's initial text in place.
 */
package com.app.hpyx.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.hpyx.R;
import com.app.hpyx.bean.ChargeRecordBean;
import com.app.hpyx.presenter.MyChargeRecordPresenter;
import com.app.hpyx.viewfeatures.BaseChargeRecordView;

import java.util.List;
import java.util.Map;

public class ChargeRecordDetailActivity extends BaseActivity implements BaseChargeRecordView {

    private ImageView back;
    private TextView centerText;

    private TextView stationName;
    private TextView totalMoney;
    private TextView orderNumber;
    private TextView pileInfo;
    private TextView amount;
    private TextView useTime;
    private TextView beginTimeDatetime;
    private TextView stopTimeDatetime;

    private MyChargeRecordPresenter myChargeRecordPresenter;

    @Override
    public int initLayout() {
        return R.layout.activity_charge_record_detail;
    }

    @Override
    public void initView() {
        centerText = (TextView) findViewById(R.id.centerText);
        centerText.setText("详情");

        back = (ImageView) findViewById(R.id.back);

        stationName = (TextView) findViewById(R.id.stationName);
        totalMoney = (TextView) findViewById(R.id.totalMoney);
        orderNumber = (TextView) findViewById(R.id.orderNumber);
        pileInfo = (TextView) findViewById(R.id.pileInfo);
        amount = (TextView) findViewById(R.id.amount);
        useTime = (TextView) findViewById(R.id.useTime);
        beginTimeDatetime = (TextView) findViewById(R.id.beginTimeDatetime);
        stopTimeDatetime = (TextView) findViewById(R.id.stopTimeDatetime);
    }

    @Override
    public void initData() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        myChargeRecordPresenter = new MyChargeRecordPresenter(this);

        String id = getIntent().getStringExtra("id");
        // Without an id extra, no request is sent and every field keeps its layout text.
        if(id != null) {
            myChargeRecordPresenter.getInfo(this, id);
        }
    }

    @Override
    public void networkError(String tag) {

    }

    @Override
    public void responseError(String tag, String message) {

    }

    @Override
    public void responseSuccess(String tag, String response, String status, Map<String, String> maps) {
        // Both the tag and the status must match. Any other status leaves the fields untouched.
        if("info".equals(tag) && "success".equals(status)) {
            stationName.setText("" + maps.get("station_title"));
            totalMoney.setText("" + maps.get("total_money"));
            orderNumber.setText("订单编号：" + maps.get("order_number"));
            // For example, pile_number "A01", pile_title "2" and gun_title "1" give "电桩编号：A01 2号桩
            // 1枪". A missing key shows as "null" inside the text.
            pileInfo.setText("电桩编号：" + maps.get("pile_number") + " " + maps.get("pile_title") + "号桩 " + maps.get("gun_title") + "枪");
            amount.setText("充电电量：" + maps.get("amount") + "度");
            useTime.setText("充电用时：" + maps.get("use_time_format"));
            beginTimeDatetime.setText("开始时间：" + maps.get("begin_time_datetime"));
            stopTimeDatetime.setText("结束时间：" + maps.get("stop_time_datetime"));
        }
    }

    /**
     * The detail reply comes through responseSuccess, so this list callback is left empty.
     */
    @Override
    public void responseListSuccess(String tag, String response, String status, List<ChargeRecordBean> dataList, Map<String, String> map) {

    }
}
