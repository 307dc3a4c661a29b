/*
 * Shows a paged list of coupons in one of two modes, picked by the "type" extra. Type 1 lists the
 * user's coupons and adds a header link that reopens this screen with type 2, which lists coupon
 * usage records. initData wires the adapter to dataList and sends the first request with "0". The
 * presenter answers through responseSuccess, responseError or networkError, which all share
 * dataList, the list view and the fallback layout. Scrolling to the end calls onLoad, which
 * requests the next page from the last loaded item's id.
 */
package com.app.hpyx.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hpyx.R;
import com.app.hpyx.adapter.CouponListAdapter;
import com.app.hpyx.bean.CouponBean;
import com.app.hpyx.presenter.CouponListPresenter;
import com.app.hpyx.utils.DefaultLoadUtils;
import com.app.hpyx.utils.LoadingDialogUtil;
import com.app.hpyx.utils.T;
import com.app.hpyx.view.LoadListView;
import com.app.hpyx.viewfeatures.CouponView;

import java.util.ArrayList;
import java.util.Map;

public class MyCouponActivity extends BaseActivity implements CouponView, LoadListView.IloadListener {
    private ImageView back;
    private TextView rightText1, centerText;
    private LoadListView listView;
    /**
     * Owned by the adapter as well. Pages are only appended and never cleared, so each success
     * response extends what is shown.
     */
    private ArrayList<CouponBean> dataList;
    private CouponListAdapter adapter;
    private CouponListPresenter couponListPresenter;
    private RelativeLayout dataLayout;
    private Intent intent = null;
    /**
     * 1 means the user's coupons and any other value means usage records. It falls back to 1 when
     * the extra is missing.
     */
    private int type = 1;

    @Override
    public int initLayout() {
        return R.layout.activity_my_coupon;
    }

    @Override
    public void initView() {
        centerText = (TextView) findViewById(R.id.centerText);
        // For type 1 this title is replaced with the coupon title in initData, so it only remains
        // for the usage-record mode.
        centerText.setText("使用记录");
        rightText1 = (TextView) findViewById(R.id.rightText1);
        back = (ImageView) findViewById(R.id.back);
        listView = (LoadListView) findViewById(R.id.list);
        dataLayout = (RelativeLayout) findViewById(R.id.dataLayout);
    }

    @Override
    public void initData() {
        dataList = new ArrayList<CouponBean>();
        adapter = new CouponListAdapter(dataList, this);
        listView.setAdapter(adapter);
        listView.setInterface(this);
        couponListPresenter = new CouponListPresenter(this);
        intent = getIntent();
        type = intent.getIntExtra("type", 1);
        LoadingDialogUtil.startProgressDialog(MyCouponActivity.this, true, true);
        if (type == 1) {
            rightText1.setText("使用记录");
            centerText.setText("优惠券");
            rightText1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a second instance of this activity in usage-record mode. The current
                    // screen stays underneath, so back returns to the coupon list.
                    Intent intent = new Intent(MyCouponActivity.this, MyCouponActivity.class);
                    intent.putExtra("type", 2);
                    MyCouponActivity.this.startActivity(intent);
                }
            });
            // "0" asks for the first page. Later pages pass the last item's id instead (see
            // onLoad).
            couponListPresenter.getMyCouponList(MyCouponActivity.this, "0");
        } else {
            couponListPresenter.getUsedCouponList(MyCouponActivity.this, "0");
        }
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyCouponActivity.this.finish();
            }
        });
    }

    @Override
    public void networkError(String tag) {
        T.showShort(MyCouponActivity.this, "网络错误");
        // The retry fallback replaces the list only when nothing has loaded yet. If earlier pages
        // are showing, they stay visible and only the toast appears.
        if (dataList.size() == 0) {
            DefaultLoadUtils.setDefaultNet(dataLayout, new DefaultLoadUtils.RefreshNet() {
                @Override
                public void onRefreshNet() {
                    // The retry repeats the first-page request for the current mode. This works
                    // because dataList is still empty whenever this fallback is shown.
                    LoadingDialogUtil.startProgressDialog(MyCouponActivity.this, true, true);
                    if (type == 1) {
                        couponListPresenter.getMyCouponList(MyCouponActivity.this, "0");
                    } else {
                        couponListPresenter.getUsedCouponList(MyCouponActivity.this, "0");
                    }
                }
            });
            listView.setVisibility(View.GONE);
        }
        // Ends the list's loading state so a later scroll can trigger onLoad again.
        listView.loadComplete();
        LoadingDialogUtil.stopProgressDialog();
    }

    @Override
    public void responseError(String tag, String message) {
        if (dataList.size() == 0) {
            DefaultLoadUtils.setDefaultNet(dataLayout, new DefaultLoadUtils.RefreshNet() {
                @Override
                public void onRefreshNet() {
                    LoadingDialogUtil.startProgressDialog(MyCouponActivity.this, true, true);
                    if (type == 1) {
                        couponListPresenter.getMyCouponList(MyCouponActivity.this, "0");
                    } else {
                        couponListPresenter.getUsedCouponList(MyCouponActivity.this, "0");
                    }
                }
            });
            listView.setVisibility(View.GONE);
        }
        listView.loadComplete();
        LoadingDialogUtil.stopProgressDialog();
    }

    @Override
    public void responseSuccess(String tag, String response, String status, ArrayList<CouponBean> arrayList, Map<String, String> map) {
        LoadingDialogUtil.stopProgressDialog();
        listView.loadComplete();
        // A null list changes nothing on screen; only the dialog and the loading state were
        // cleared above.
        if (arrayList != null) {
            dataList.addAll(arrayList);
            // An empty page means there is nothing further, so paging is switched off. For
            // example, with 10 coupons loaded, an empty next page disables loading while the 10
            // stay visible.
            if (arrayList.size() == 0) {
                listView.setCanLoad(false);
            }
            // This checks the accumulated dataList, not the new page, so only an empty first page
            // shows the "no data" text for the current mode.
            if (dataList.size() > 0) {
                adapter.notifyDataSetChanged();
                listView.setVisibility(View.VISIBLE);
                DefaultLoadUtils.cancelDefaultData(dataLayout);
            } else {
                listView.setVisibility(View.GONE);
                if (type == 1) {
                    DefaultLoadUtils.setDefaultData(dataLayout, "暂无优惠券");
                } else {
                    DefaultLoadUtils.setDefaultData(dataLayout, "暂无优惠券使用记录");
                }
            }
        }
    }

    @Override
    public void onLoad() {
        // With no items there is no last id to page from, so the request is skipped.
        if (dataList.size() > 0) {
            LoadingDialogUtil.startProgressDialog(MyCouponActivity.this, false, false);
            if (type == 1) {
                // The last loaded item's id replaces the initial "0" as the paging cursor for the
                // next request.
                couponListPresenter.getMyCouponList(MyCouponActivity.this, dataList.get(dataList.size() - 1).getId());
            } else {
                couponListPresenter.getUsedCouponList(MyCouponActivity.this, dataList.get(dataList.size() - 1).getId());
            }
        }
    }
}
