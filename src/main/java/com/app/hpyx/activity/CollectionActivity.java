/*
 * Shows the user's favourited stations in a paged list and reloads it from the first page each
 * time the screen resumes. initData wires the adapter, the row buttons, item clicks and the back
 * button, and creates the presenter. onResume clears the list and asks the presenter for cursor
 * "0". The presenter answers through responseSuccess, responseError or networkError, which append
 * rows, show or hide the list and swap placeholder views into dataLayout. onLoad asks for the next
 * page, using the id of the last loaded entry as its cursor.
 */
package com.app.hpyx.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.app.hpyx.ConfigData;
import com.app.hpyx.R;
import com.app.hpyx.adapter.CollectionListAdapter;
import com.app.hpyx.bean.FavoriteBean;
import com.app.hpyx.presenter.CollectionListPresenter;
import com.app.hpyx.utils.DefaultLoadUtils;
import com.app.hpyx.utils.DialogBuilder;
import com.app.hpyx.utils.LoadingDialogUtil;
import com.app.hpyx.utils.MapUtils;
import com.app.hpyx.utils.T;
import com.app.hpyx.view.LoadListView;
import com.app.hpyx.viewfeatures.FavoriteView;

import java.util.ArrayList;
import java.util.Map;

/**
 * 我的收藏
 */

public class CollectionActivity extends BaseActivity implements FavoriteView, LoadListView.IloadListener {
    private TextView centerText;
    private ImageView back;
    private LoadListView listView;
    private RelativeLayout dataLayout;
    private CollectionListAdapter adapter;
    private CollectionListPresenter collectionListPresenter;
    /**
     * Backing list handed to the adapter in initData and never reassigned, so every change must
     * mutate it in place and be followed by notifyDataSetChanged.
     */
    private ArrayList<FavoriteBean> dataList;

    @Override
    public int initLayout() {
        return R.layout.activity_collection;
    }

    @Override
    public void initView() {
        centerText = (TextView) findViewById(R.id.centerText);
        centerText.setText("我的收藏");
        back = (ImageView) findViewById(R.id.back);
        listView = (LoadListView) findViewById(R.id.list);
        dataLayout = (RelativeLayout) findViewById(R.id.dataLayout);
    }

    @Override
    public void initData() {
        dataList = new ArrayList<>();
        adapter = new CollectionListAdapter(dataList, this);
        listView.setAdapter(adapter);
        listView.setInterface(this);
        // Callbacks for the buttons inside each row, as opposed to a tap on the whole row handled
        // further down.
        adapter.setOnAdapterItemClick(new CollectionListAdapter.adapterItemClick() {
            @Override
            public void onParkDialog(int position, String detail) {
                // The detail text is shown as the message of a dialog built on the
                // fragment_park_detail layout, with cancelling turned off.
                View contentView = View.inflate(CollectionActivity.this, R.layout.fragment_park_detail, null);
                new DialogBuilder(CollectionActivity.this, R.style.CustomDialogStyle, contentView)
                        .setCancelable(false)
                        .message(detail)
                        .setLeftOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).build()
                        .show();
            }

            @Override
            public void onGotoNavi(int position, LatLng latLng) {
                // Navigation is only offered once a current location is known; only the
                // destination is passed on, and only the null check on ConfigData.locationLatLng
                // is done here.
                if (ConfigData.locationLatLng != null) {
                    MapUtils.checkNavi(CollectionActivity.this, latLng);
                } else {
                    T.showShort(CollectionActivity.this, "无法定位");
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CollectionActivity.this, StationDetailActivity.class);
                // The position indexes dataList directly, and + "" turns the station id into a
                // String whatever its type; StationDetailActivity receives it under the key "poi".
                intent.putExtra("poi", dataList.get(position).getStation_id() + "");
                startActivity(intent);
            }
        });
        // onResume calls the presenter without a null check, so it must exist before the first
        // resume.
        collectionListPresenter = new CollectionListPresenter(this);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume restarts from page one: clear the rows, refresh the adapter so stale rows
        // disappear, then re-enable paging that an earlier empty page may have turned off, before
        // requesting cursor "0".
        LoadingDialogUtil.startProgressDialog(this, true, true);
        dataList.clear();
        adapter.notifyDataSetChanged();
        listView.setCanLoad(true);
        collectionListPresenter.getFavoriteList(this, "0");
    }

    @Override
    public void networkError(String tag) {
        T.showShort(this, "网络错误");
        // The retry placeholder replaces the list only when nothing is loaded; if earlier pages
        // are on screen, a failed page load leaves them and only shows the toast. Retry asks for
        // cursor "0" again.
        if (dataList.size() == 0) {
            DefaultLoadUtils.setDefaultNet(dataLayout, new DefaultLoadUtils.RefreshNet() {
                @Override
                public void onRefreshNet() {
                    LoadingDialogUtil.startProgressDialog(CollectionActivity.this, true, true);
                    collectionListPresenter.getFavoriteList(CollectionActivity.this, "0");
                }
            });
            listView.setVisibility(View.GONE);
        }
        // The dialog and the list's loading state are ended on every failure path, so the user can
        // trigger loading again.
        LoadingDialogUtil.stopProgressDialog();
        listView.loadComplete();
    }

    @Override
    public void responseError(String tag, String status) {
        // Same handling as networkError but without a toast; the status value is not used.
        if (dataList.size() == 0) {
            DefaultLoadUtils.setDefaultNet(dataLayout, new DefaultLoadUtils.RefreshNet() {
                @Override
                public void onRefreshNet() {
                    LoadingDialogUtil.startProgressDialog(CollectionActivity.this, true, true);
                    collectionListPresenter.getFavoriteList(CollectionActivity.this, "0");
                }
            });
            listView.setVisibility(View.GONE);
        }
        LoadingDialogUtil.stopProgressDialog();
        listView.loadComplete();
    }

    @Override
    public void responseSuccess(String tag, String msg, String status, ArrayList<FavoriteBean> list, Map<String, String> map) {
        LoadingDialogUtil.stopProgressDialog();
        listView.loadComplete();
        // Responses with other tags are ignored, though the dialog and loading state were already
        // ended above.
        if ("favorite_my_list".equals(tag)) {
            // A null list leaves the screen unchanged. An empty page turns paging off. Example:
            // the first request returns 0 items, so dataList stays empty and the "暂无收藏"
            // placeholder appears. If instead 10 rows are loaded and the next page is empty,
            // paging stops and the 10 rows stay visible.
            if (list != null) {
                dataList.addAll(list);
                if (list.size() == 0) {
                    listView.setCanLoad(false);
                }
                if (dataList.size() == 0) {
                    listView.setVisibility(View.GONE);
                    DefaultLoadUtils.setDefaultData(dataLayout, "暂无收藏", R.mipmap.wushoucang);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    DefaultLoadUtils.cancelDefaultData(dataLayout);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onLoad() {
        // The cursor is the id of the last loaded entry. Example: with 20 rows whose last id is
        // "57", the request uses "57". With no rows nothing is sent, because the first page comes
        // from onResume or the retry placeholder.
        if (dataList.size() > 0) {
            LoadingDialogUtil.startProgressDialog(this, false, false);
            collectionListPresenter.getFavoriteList(this, dataList.get(dataList.size() - 1).getId());
        }
    }
}
