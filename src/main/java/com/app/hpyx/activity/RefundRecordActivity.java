/*
 * Shows the user's refund records as a paged list. RefundListPresenter fetches the first page with
 * id "0", and onLoad requests each further page with the id of the last loaded record. Pages are
 * appended to dataList, which backs the adapter. If an error comes while nothing is loaded yet, a
 * retry view replaces the list and restarts from the first page; an empty first result shows a
 * no-records message instead.
 */
package com.app.hpyx.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hpyx.R;
import com.app.hpyx.adapter.RefundRecordListAdapter;
import com.app.hpyx.bean.Refund;
import com.app.hpyx.presenter.RefundListPresenter;
import com.app.hpyx.utils.DefaultLoadUtils;
import com.app.hpyx.utils.LoadingDialogUtil;
import com.app.hpyx.utils.T;
import com.app.hpyx.view.LoadListView;
import com.app.hpyx.viewfeatures.BaseRefundView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 退费记录列表
 *
 */
public class RefundRecordActivity extends BaseActivity implements BaseRefundView, LoadListView.IloadListener {
    private TextView centerText;
    private ImageView back;
    private LoadListView listView;
    private RelativeLayout dataLayout; // 数据显示、没数据显示
    private RefundListPresenter refundListPresenter;
    private RefundRecordListAdapter adapter;
    /**
     * Every loaded page in order; the id of its last element is the cursor for the next page.
     */
    private ArrayList<Refund> dataList;

    @Override
    public int initLayout() {
        return R.layout.activity_refund_record;
    }

    @Override
    public void initView() {
        centerText = (TextView) findViewById(R.id.centerText);
        centerText.setText("退费记录");
        back = (ImageView) findViewById(R.id.back);
        listView = (LoadListView) findViewById(R.id.list);
        dataLayout = (RelativeLayout) findViewById(R.id.dataLayout);
    }

    @Override
    public void initData() {
        dataList = new ArrayList<Refund>();
        adapter = new RefundRecordListAdapter(dataList, this);
        listView.setAdapter(adapter);
        listView.setInterface(RefundRecordActivity.this);
        refundListPresenter = new RefundListPresenter(this);
        LoadingDialogUtil.startProgressDialog(this, true, true);
        // First page; results arrive in responseListSuccess, and failures arrive in networkError
        // or responseError.
        refundListPresenter.getList(this, "0");
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void networkError(String tag) {
        T.showShort(this, "网络错误");
        // When records are already shown, an error only ends the loading state and the list stays
        // visible.
        if (dataList.size() == 0) {
            DefaultLoadUtils.setDefaultNet(dataLayout, new DefaultLoadUtils.RefreshNet() {
                @Override
                public void onRefreshNet() {
                    LoadingDialogUtil.startProgressDialog(RefundRecordActivity.this, true, true);
                    refundListPresenter.getList(RefundRecordActivity.this, "0");
                }
            });
            listView.setVisibility(View.GONE);
        }
        listView.loadComplete();
        LoadingDialogUtil.stopProgressDialog();
    }

    @Override
    public void responseError(String tag, String message) {
        if (dataList.size() == 0) {
            DefaultLoadUtils.setDefaultNet(dataLayout, new DefaultLoadUtils.RefreshNet() {
                @Override
                public void onRefreshNet() {
                    LoadingDialogUtil.startProgressDialog(RefundRecordActivity.this, true, true);
                    refundListPresenter.getList(RefundRecordActivity.this, "0");
                }
            });
            listView.setVisibility(View.GONE);
        }
        listView.loadComplete();
        LoadingDialogUtil.stopProgressDialog();
    }

    /**
     * List results arrive through responseListSuccess, so this callback does nothing.
     */
    @Override
    public void responseSuccess(String tag, final String response, String status, final Map<String, String> map) {
    }

    @Override
    public void responseListSuccess(String tag, String response, String status, List<Refund> mList, Map<String, String> map) {
        LoadingDialogUtil.stopProgressDialog();
        listView.loadComplete();
        if ("get_list".equals(tag) && mList != null) {
            dataList.addAll(mList);
            if (mList.size() == 0) {
                // An empty page ends paging, so the list stops asking for more.
                listView.setCanLoad(false);
            }
            if (dataList.size() > 0) {
                adapter.notifyDataSetChanged();
                listView.setVisibility(View.VISIBLE);
                // Removes a retry or empty view left by an earlier failed or empty load.
                DefaultLoadUtils.cancelDefaultData(dataLayout);
            } else {
                listView.setVisibility(View.GONE);
                DefaultLoadUtils.setDefaultData(dataLayout, "暂无退款记录");
            }
        }
    }

    @Override
    public void onLoad() {
        LoadingDialogUtil.startProgressDialog(this, false, false);
        // Reads the last record, so it relies on at least one record having been loaded before the
        // list asks for more.
        refundListPresenter.getList(this, dataList.get(dataList.size() - 1).getId());
    }


}
