/*
 * Lists charge records page by page through MyChargeRecordPresenter. The first page is requested
 * with cursor "0", and each later page with the id of the last record held. Pages arrive in
 * responseListSuccess and are appended to dataList, which the adapter also holds. Tapping a row
 * opens ChargeRecordDetailActivity with that record's id. The error callbacks show a retry
 * placeholder only while the list is empty.
 */
package com.app.hpyx.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hpyx.R;
import com.app.hpyx.adapter.ChargeRecordListAdapter;
import com.app.hpyx.bean.ChargeRecordBean;
import com.app.hpyx.presenter.MyChargeRecordPresenter;
import com.app.hpyx.utils.DefaultLoadUtils;
import com.app.hpyx.utils.LoadingDialogUtil;
import com.app.hpyx.utils.T;
import com.app.hpyx.view.LoadListView;
import com.app.hpyx.viewfeatures.BaseChargeRecordView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//充电记录
public class ChargeRecordActivity extends BaseActivity implements BaseChargeRecordView, LoadListView.IloadListener {

    private ImageView back;
    private TextView centerText;
    private RelativeLayout dataLayout;
    private LoadListView listView;

    private MyChargeRecordPresenter myChargeRecordPresenter;
    /**
     * Shared with the adapter and only ever appended to, so click positions index directly into
     * the rows on screen.
     */
    private List<ChargeRecordBean> dataList;
    private ChargeRecordListAdapter adapter;

    @Override
    public int initLayout() {
        return R.layout.activity_charge_record;
    }

    @Override
    public void initView() {
        centerText = (TextView) findViewById(R.id.centerText);
        centerText.setText("充电记录");

        back = (ImageView) findViewById(R.id.back);
        listView = (LoadListView) findViewById(R.id.list);

        dataLayout = (RelativeLayout) findViewById(R.id.dataLayout);
    }

    @Override
    public void initData() {
        dataList = new ArrayList<>();
        adapter = new ChargeRecordListAdapter(dataList, this);
        listView.setAdapter(adapter);
        listView.setInterface(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(ChargeRecordActivity.this, ChargeRecordDetailActivity.class);
                // The click position is used directly as the dataList index, and the record's id
                // becomes the detail screen's "id" extra.
                intent.putExtra("id", dataList.get(position).getId());
                startActivity(intent);
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        myChargeRecordPresenter = new MyChargeRecordPresenter(this);
        LoadingDialogUtil.startProgressDialog(this, true, true);
        // Cursor "0" requests the first page. The retries in the error callbacks use it too, which
        // fits because they appear only while nothing is loaded.
        myChargeRecordPresenter.getList(this, "0");
    }

    @Override
    public void networkError(String tag) {
        T.showShort(this, "网络错误");
        // The retry placeholder replaces the list only while no records have loaded. A failed
        // later page keeps the existing rows and just shows the toast.
        if(dataList.size() == 0) {
            DefaultLoadUtils.setDefaultNet(dataLayout, new DefaultLoadUtils.RefreshNet() {
                @Override
                public void onRefreshNet() {
                    //重新加载
                    LoadingDialogUtil.startProgressDialog(ChargeRecordActivity.this, true, true);
                    myChargeRecordPresenter.getList(ChargeRecordActivity.this, "0");
                }
            });
            listView.setVisibility(View.GONE);
        }
        listView.loadComplete();
        LoadingDialogUtil.stopProgressDialog();
    }

    @Override
    public void responseError(String tag, String message) {
        // Same fallback as networkError without the toast, and the server's message is not
        // displayed.
        if(dataList.size() == 0) {
            DefaultLoadUtils.setDefaultNet(dataLayout, new DefaultLoadUtils.RefreshNet() {
                @Override
                public void onRefreshNet() {
                    //重新加载
                    LoadingDialogUtil.startProgressDialog(ChargeRecordActivity.this, true, true);
                    myChargeRecordPresenter.getList(ChargeRecordActivity.this, "0");
                }
            });
            listView.setVisibility(View.GONE);
        }
        listView.loadComplete();
        LoadingDialogUtil.stopProgressDialog();
    }

    /**
     * Records arrive through responseListSuccess, so this callback has nothing to do on this
     * screen.
     */
    @Override
    public void responseSuccess(String tag, String response, String status, Map<String, String> maps) {

    }

    @Override
    public void responseListSuccess(String tag, String response, String status, List<ChargeRecordBean> dataList, Map<String, String> map) {
        LoadingDialogUtil.stopProgressDialog();
        listView.loadComplete();
        // The parameter dataList shadows the field, so this.dataList is the accumulated list. A
        // null page changes nothing beyond the dialog and loadComplete.
        if ("get_list".equals(tag)) {
            if (dataList != null) {
                this.dataList.addAll(dataList);
                // An empty page means there are no more records, so setCanLoad(false) stops
                // further load-more requests.
                if(dataList.size() == 0) {
                    listView.setCanLoad(false);
                }
                // The decision uses the accumulated size. An empty later page keeps the list, and
                // an empty first page shows the no-records text.
                if(this.dataList.size() > 0) {
                    adapter.notifyDataSetChanged();
                    listView.setVisibility(View.VISIBLE);
                    DefaultLoadUtils.cancelDefaultData(dataLayout);
                } else {
                    listView.setVisibility(View.GONE);
                    DefaultLoadUtils.setDefaultData(dataLayout, "暂无记录，赶快开始您的充电之旅！");
                }
            }
        }
    }

    @Override
    public void onLoad() {
        // An empty list has no last id to serve as a cursor, so nothing is requested. If the last
        // record's id is "120", the next call is getList(this, "120").
        if(dataList.size() > 0) {
            LoadingDialogUtil.startProgressDialog(this, false, false);
            myChargeRecordPresenter.getList(this, dataList.get(dataList.size() - 1).getId());
        }
    }
}
