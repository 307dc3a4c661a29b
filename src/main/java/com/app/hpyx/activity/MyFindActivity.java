/*
 * Shows a paged list of the user's discovered stations. initData sends the first request with "0",
 * and MyFindListPresenter answers through responseSuccess, responseError or networkError. These
 * callbacks share dataList, the list view and the fallback layout. Reaching the end of the list
 * calls onLoad, which asks for the page after the last loaded item's id.
 */
package com.app.hpyx.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hpyx.R;
import com.app.hpyx.adapter.MyFindListAdapter;
import com.app.hpyx.bean.MyFind;
import com.app.hpyx.presenter.MyFindListPresenter;
import com.app.hpyx.utils.DefaultLoadUtils;
import com.app.hpyx.utils.LoadingDialogUtil;
import com.app.hpyx.utils.T;
import com.app.hpyx.view.LoadListView;
import com.app.hpyx.viewfeatures.MyFindListView;

import java.util.ArrayList;
import java.util.Map;

public class MyFindActivity extends BaseActivity implements MyFindListView, LoadListView.IloadListener {
    private ImageView back;
    private TextView centerText;
    private LoadListView listView;
    /**
     * Backs the adapter. Pages are appended and never cleared.
     */
    private ArrayList<MyFind> dataList;
    private MyFindListAdapter adapter;
    private MyFindListPresenter myFindListPresenter;
    private RelativeLayout dataLayout;

    @Override
    public int initLayout() {
        return R.layout.activity_my_find;
    }

    @Override
    public void initView() {
        centerText = (TextView) findViewById(R.id.centerText);
        centerText.setText("发现电站");
        back = (ImageView) findViewById(R.id.back);
        listView = (LoadListView) findViewById(R.id.list);
        dataLayout = (RelativeLayout) findViewById(R.id.dataLayout);
    }

    @Override
    public void initData() {
        dataList = new ArrayList<MyFind>();
        adapter = new MyFindListAdapter(dataList, this);
        listView.setAdapter(adapter);
        listView.setInterface(this);
        myFindListPresenter = new MyFindListPresenter(this);
        LoadingDialogUtil.startProgressDialog(MyFindActivity.this, true, true);
        // "0" requests the first page. onLoad later substitutes the last item's id.
        myFindListPresenter.getMyFindList(MyFindActivity.this, "0");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyFindActivity.this.finish();
            }
        });
    }

    @Override
    public void networkError(String tag) {
        T.showShort(MyFindActivity.this, "网络错误");
        // The retry fallback is used only while nothing has loaded. Once items are shown, a
        // failure only shows the toast and keeps the list.
        if (dataList.size() == 0) {
            DefaultLoadUtils.setDefaultNet(dataLayout, new DefaultLoadUtils.RefreshNet() {
                @Override
                public void onRefreshNet() {
                    LoadingDialogUtil.startProgressDialog(MyFindActivity.this, true, true);
                    // The retry repeats the first-page request, which fits because dataList is
                    // still empty here.
                    myFindListPresenter.getMyFindList(MyFindActivity.this, "0");
                }
            });
            listView.setVisibility(View.GONE);
        }
        // Clears the loading state so scrolling can request a page again.
        listView.loadComplete();
        LoadingDialogUtil.stopProgressDialog();
    }

    @Override
    public void responseError(String tag, String message) {
        // Same handling as a network error but without a toast.
        if (dataList.size() == 0) {
            DefaultLoadUtils.setDefaultNet(dataLayout, new DefaultLoadUtils.RefreshNet() {
                @Override
                public void onRefreshNet() {
                    LoadingDialogUtil.startProgressDialog(MyFindActivity.this, true, true);
                    myFindListPresenter.getMyFindList(MyFindActivity.this, "0");
                }
            });
            listView.setVisibility(View.GONE);
        }
        listView.loadComplete();
        LoadingDialogUtil.stopProgressDialog();
    }

    @Override
    public void responseSuccess(String tag, String response, String status, ArrayList<MyFind> arrayList, Map<String, String> map) {
        LoadingDialogUtil.stopProgressDialog();
        listView.loadComplete();
        // Only "find_list" replies are applied. Any other tag or a null list changes nothing
        // beyond the dialog and loading state cleared above.
        if ("find_list".equals(tag) && arrayList != null) {
            dataList.addAll(arrayList);
            // An empty page ends paging. For example, after 20 items an empty page disables
            // further loads and leaves the 20 visible.
            if (arrayList.size() == 0) {
                listView.setCanLoad(false);
            }
            // Testing the accumulated list means the empty-state image and text appear only when
            // the first page itself is empty.
            if (dataList.size() > 0) {
                adapter.notifyDataSetChanged();
                listView.setVisibility(View.VISIBLE);
                DefaultLoadUtils.cancelDefaultData(dataLayout);
            } else {
                listView.setVisibility(View.GONE);
                DefaultLoadUtils.setDefaultData(dataLayout, "没有发现新电桩，赶快行动吧", R.mipmap.wudianzhuang);
            }
        }
    }

    @Override
    public void onLoad() {
        // Paging needs at least one item to take the cursor id from.
        if (dataList.size() > 0) {
            LoadingDialogUtil.startProgressDialog(MyFindActivity.this, false, false);
            myFindListPresenter.getMyFindList(MyFindActivity.this, dataList.get(dataList.size() - 1).getId());
        }
    }
}
