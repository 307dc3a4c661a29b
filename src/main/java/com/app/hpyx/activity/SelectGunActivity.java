/*
 * Shows the guns of one charging pile and lets the user pick one to start charging. initData reads
 * the pile id from the launching intent and asks PilePresenter for that pile's info; the presenter
 * answers through the BasePileView callbacks, which this class filters by the tag pile_get_info.
 * responseSuccess fills the station header, charge speed icon, service price and parking area from
 * a string map, and keeps pile_id and station_id. responseListSuccess binds the gun list and up to
 * four billing slot rows. A gun click later reads the ids that responseSuccess stored, so they are
 * only set once that callback has run with a success status.
 */
package com.app.hpyx.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hpyx.R;
import com.app.hpyx.adapter.GunListAdapter;
import com.app.hpyx.bean.Billing;
import com.app.hpyx.bean.BillingSlot;
import com.app.hpyx.bean.Gun;
import com.app.hpyx.presenter.PilePresenter;
import com.app.hpyx.utils.ActivityTask;
import com.app.hpyx.utils.DialogBuilder;
import com.app.hpyx.utils.MathUtils;
import com.app.hpyx.utils.T;
import com.app.hpyx.viewfeatures.BasePileView;

import java.util.List;
import java.util.Map;

public class SelectGunActivity extends BaseActivity implements BasePileView{

    private TextView centerText,stationName,pileNum,servicePrice;
    private ImageView back,chargeType;
    private TextView firstTitle,firstPrice,secondTitle,secondPrice,thirdTitle,thirdPrice,fourTitle,fourPrice;
    private LinearLayout firstPriceLinear,secondPriceLinear,thirdPriceLinear,fourPriceLinear,parkLinear;
    private ListView listView;
    private PilePresenter pilePresenter;
    private GunListAdapter adapter;
    /**
     * id starts empty but is overwritten by the intent extra, which is null if the launcher did
     * not put one; pile_id and station_id stay null until a successful pile_get_info map arrives.
     */
    private String id="",pile_id,station_id;
    private TextView parkDetail,parkPrice;

    @Override
    public int initLayout() {
        return R.layout.activity_select_gun;
    }

    @Override
    public void initView() {
        centerText = (TextView)findViewById(R.id.centerText);
        centerText.setText("选择电枪");
        back = (ImageView) findViewById(R.id.back);
        listView = (ListView) findViewById(R.id.list);
        stationName = (TextView) findViewById(R.id.stationName);
        chargeType = (ImageView)findViewById(R.id.chargeType);
        pileNum = (TextView) findViewById(R.id.pileNum);
        servicePrice = (TextView) findViewById(R.id.servicePrice);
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
        parkDetail = (TextView) findViewById(R.id.parkDetail);
        parkPrice = (TextView) findViewById(R.id.parkPrice);
    }

    @Override
    public void initData() {

        ActivityTask.getInstance().addActivity(this);

        id = getIntent().getStringExtra("id");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        pilePresenter = new PilePresenter(this);
        // The third argument is passed through as given; results come back later through
        // responseSuccess and responseListSuccess rather than as a return value.
        pilePresenter.getPileinfo(this,id,"1");
    }

    //view层
    @Override
    public void networkError(String tag) {

    }

    @Override
    public void responseError(String tag,String message) {

    }

    @Override
    public void responseSuccess(String tag, String code, String status, Map<String, String> map) {
        if ("pile_get_info".equals(tag)) {
            if ("success".equals(status)) {
                pile_id = map.get("pile_id");
                station_id = map.get("station_id");

                stationName.setText(""+map.get("station_title"));
                pileNum.setText(""+map.get("pile_title"));
                String type=""+map.get("charge_speed_icon");
                // The speed code picks an icon: 1, 2 and 3 each map to one mipmap, and any other
                // value, including a missing key (which the concatenation above turns into the
                // text null), leaves the image from the layout untouched.
                if("1".equals(type)){
                    chargeType.setImageResource(R.mipmap.shanc_icon);
                }else  if("2".equals(type)){
                    chargeType.setImageResource(R.mipmap.kuai_icon);
                }else  if("3".equals(type)){
                    chargeType.setImageResource(R.mipmap.manc_icon);
                }



                servicePrice.setText(""+map.get("service_price"));
                // parking_price chooses one of three layouts: exactly "0" shows the free-parking
                // text and hides the price row; a string that MathUtils.isInteger accepts, for
                // example "5", is shown as a price in parkLinear; anything else is kept whole and
                // shown only in a dialog behind a details link. The value is final because the
                // click listener below captures it.
                final String parkPriceString = map.get("parking_price");
                if("0".equals(parkPriceString)){
                    parkDetail.setText("免费停车");
                    parkDetail.setVisibility(View.VISIBLE);
                    parkLinear.setVisibility(View.GONE);
                }else{
                    if(MathUtils.isInteger(parkPriceString)){
                        parkDetail.setVisibility(View.GONE);
                        parkPrice.setText(parkPriceString);
                        parkLinear.setVisibility(View.VISIBLE);
                    }else{
                        parkDetail.setText("查看详请>>");
                        parkDetail.setVisibility(View.VISIBLE);
                        parkLinear.setVisibility(View.GONE);
                        parkDetail.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                View view = View.inflate(SelectGunActivity.this, R.layout.fragment_park_detail, null);
                                // The dialog uses its own layout and style, cannot be cancelled by
                                // touching outside or pressing back, and shows the raw
                                // parking_price string as its message.
                                DialogBuilder builder = new DialogBuilder(SelectGunActivity.this, R.style.CustomDialogStyle, view);
                                builder.setCancelable(false).message(parkPriceString).setLeftOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                }).build().show();
                            }
                        });
                    }

                }

            } else {
                // On a non-success status the status string itself becomes the toast text.
                T.showShort(SelectGunActivity.this, status);
            }
        }
    }

    @Override
    public void responseListSuccess(String tag, String status, final List<BillingSlot> billingSlotList,final List<Gun> gunList) {
        if ("pile_get_info".equals(tag)) {
            if ("success".equals(status)) {
                // A new adapter is created on each successful response from the gun list it
                // carries, so the list view shows exactly the guns of the latest response.
                adapter = new GunListAdapter(gunList,this);
                listView.setAdapter(adapter);
                adapter.setOnAdapterItemClick(new GunListAdapter.adapterItemClick() {
                    @Override
                    public void onBtnClick(int position, String state) {
                        // The adapter reports each button press with the state text shown for that
                        // gun; only the start-charging state opens SelectChargeModeActivity,
                        // carrying the clicked gun's id plus the station and pile ids kept from
                        // responseSuccess. Any other state is shown in a toast after a fixed
                        // prefix.
                        if("开始充电".equals(state)){
                            Intent intent = new Intent(SelectGunActivity.this, SelectChargeModeActivity.class);
                            intent.putExtra("gun_id",gunList.get(position).getId());
                            intent.putExtra("station_id",station_id);
                            intent.putExtra("pile_id",pile_id);
                            startActivity(intent);
                        }else{
                            T.showShort(SelectGunActivity.this,"该电枪"+state);
                        }
                    }
                });
            }
        }

        // Billing slots fill the four fixed rows in order, each title getting a fixed suffix and
        // each price shown as text. With a list of two slots, rows one and two are filled and made
        // visible while rows three and four keep their layout visibility; a fifth or later slot is
        // not shown.
        if(billingSlotList.size()>0){
            firstTitle.setText(billingSlotList.get(0).getTitle()+"时段");
            firstPrice.setText(""+ billingSlotList.get(0).getElty_price());
            firstTitle.setVisibility(View.VISIBLE);
            firstPriceLinear.setVisibility(View.VISIBLE);
        }
        if(billingSlotList.size()>1){
            secondTitle.setText(billingSlotList.get(1).getTitle()+"时段");
            secondPrice.setText(""+billingSlotList.get(1).getElty_price());
            secondTitle.setVisibility(View.VISIBLE);
            secondPriceLinear.setVisibility(View.VISIBLE);
        }
        if(billingSlotList.size()>2){
            thirdTitle.setText(billingSlotList.get(2).getTitle()+"时段");
            thirdPrice.setText(""+billingSlotList.get(2).getElty_price());
            thirdTitle.setVisibility(View.VISIBLE);
            thirdPriceLinear.setVisibility(View.VISIBLE);
        }
        if(billingSlotList.size()>3){
            fourTitle.setText(billingSlotList.get(3).getTitle()+"时段");
            fourPrice.setText(""+billingSlotList.get(3).getElty_price());
            fourTitle.setVisibility(View.VISIBLE);
            fourPriceLinear.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public void responseListSuccess(String tag,String status, List<Billing> billingList, Map<String, String> map) {

    }
}
