/*
 * Shows a paged list of one station's comments, driven by StationCommentPresenter, which answers
 * through the CommentView callbacks. initData wires the list and adapter, then asks for the first
 * page with cursor "0". onLoad asks for each later page, and responseSuccess appends each page and
 * switches between the list and an empty-state placeholder. Both error callbacks show a retry
 * placeholder only while nothing has loaded, so a failed later page keeps the rows already on
 * screen.
 */
package com.app.hpyx.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hpyx.R;
import com.app.hpyx.adapter.AllCommentListAdapter;
import com.app.hpyx.bean.CommentBean;
import com.app.hpyx.presenter.StationCommentPresenter;
import com.app.hpyx.utils.DefaultLoadUtils;
import com.app.hpyx.utils.LoadingDialogUtil;
import com.app.hpyx.utils.T;
import com.app.hpyx.view.LoadListView;
import com.app.hpyx.viewfeatures.CommentView;

import java.util.ArrayList;
import java.util.Map;

/**
 * Lists the comments of the station in the "poi" extra with cursor paging: each page is requested
 * with the id of the last comment already loaded, and results are appended to dataList, which the
 * adapter shares.
 */
public class AllCommentActivity extends BaseActivity implements CommentView, LoadListView.IloadListener{

    private ImageView back;
    private TextView centerText;
    private LoadListView listView;
    private RelativeLayout dataLayout;

    private StationCommentPresenter stationCommentPresenter;
    /**
     * initData hands this same list to the adapter, and responses only ever add to it in place.
     */
    private ArrayList<CommentBean> dataList;
    private AllCommentListAdapter adapter;
    /**
     * Read once from the "poi" extra and reused for the first page, every later page and every
     * retry.
     */
    private String stationId;

    @Override
    public int initLayout() {
        return R.layout.activity_all_comment;
    }

    @Override
    public void initView() {
        centerText = (TextView) findViewById(R.id.centerText);
        centerText.setText("全部评论");

        back = (ImageView) findViewById(R.id.back);
        listView = (LoadListView) findViewById(R.id.list);
        dataLayout = (RelativeLayout) findViewById(R.id.dataLayout);
    }

    @Override
    public void initData() {
        dataList = new ArrayList<>();
        adapter = new AllCommentListAdapter(dataList, this);
        listView.setAdapter(adapter);
        // Registers this activity as the list's IloadListener, so the list's load-more requests
        // reach onLoad below.
        listView.setInterface(this);

        stationId = getIntent().getStringExtra("poi");
        stationCommentPresenter = new StationCommentPresenter(this);
        LoadingDialogUtil.startProgressDialog(this, true, true);
        // Cursor "0" requests the first page. The retry placeholders also restart from "0", which
        // is consistent because they appear only while dataList is empty.
        stationCommentPresenter.getComment(this,stationId, "0");

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void networkError(String tag) {
        T.showShort(this, "网络错误");
        // The placeholder replaces the list only when nothing has loaded yet. If a later page
        // fails, the user just gets the toast and keeps the comments already shown.
        if(dataList.size() == 0) {
            DefaultLoadUtils.setDefaultNet(dataLayout, new DefaultLoadUtils.RefreshNet() {
                @Override
                public void onRefreshNet() {
                    //重新加载
                    LoadingDialogUtil.startProgressDialog(AllCommentActivity.this, true, true);
                    stationCommentPresenter.getComment(AllCommentActivity.this,stationId, "0");
                }
            });
            listView.setVisibility(View.GONE);
        }
        // loadComplete and stopProgressDialog run on every outcome, error or success, so the
        // load-more state and the dialog are ended whichever way the request went.
        listView.loadComplete();
        LoadingDialogUtil.stopProgressDialog();
    }

    @Override
    public void responseError(String tag, String message) {
        // Same fallback as networkError but without the toast. The server's message is not shown.
        if(dataList.size() == 0) {
            DefaultLoadUtils.setDefaultNet(dataLayout, new DefaultLoadUtils.RefreshNet() {
                @Override
                public void onRefreshNet() {
                    //重新加载
                    LoadingDialogUtil.startProgressDialog(AllCommentActivity.this, true, true);
                    stationCommentPresenter.getComment(AllCommentActivity.this,stationId, "0");
                }
            });
            listView.setVisibility(View.GONE);
        }
        listView.loadComplete();
        LoadingDialogUtil.stopProgressDialog();
    }

    @Override
    public void responseSuccess(String tag, String response, String status, ArrayList<CommentBean> dataList, Map<String, String> maps) {
        LoadingDialogUtil.stopProgressDialog();
        listView.loadComplete();
        // The parameter dataList shadows the field, so this.dataList is the accumulated list and
        // dataList is just this page. A null page changes nothing beyond the dialog and
        // loadComplete.
        if ("comment_station_list".equals(tag)) {
            if (dataList != null) {
                this.dataList.addAll(dataList);
                // An empty page marks the end. For example, after pages of 10, 10 and 4 comments,
                // the next request returns 0 and setCanLoad(false) stops further paging.
                if(dataList.size() == 0) {
                    listView.setCanLoad(false);
                }
                // The choice rests on the accumulated size, not the page size. An empty later page
                // leaves the list visible, while an empty first page shows the "暂无评论" placeholder
                // with its image.
                if(this.dataList.size() > 0) {
                    adapter.notifyDataSetChanged();
                    listView.setVisibility(View.VISIBLE);
                    DefaultLoadUtils.cancelDefaultData(dataLayout);
                } else {
                    listView.setVisibility(View.GONE);
                    DefaultLoadUtils.setDefaultData(dataLayout, "暂无评论", R.mipmap.wupinglun);
                }
            }
        }
    }

    @Override
    public void onLoad() {
        // With no comments there is no last id to use as a cursor, so no request is sent.
        if(dataList.size() > 0) {
            LoadingDialogUtil.startProgressDialog(this, false, false);
            // The cursor is the id of the last comment held. For example, if the loaded comments
            // end with id "57", the next call is getComment(this, stationId, "57").
            stationCommentPresenter.getComment(this,stationId, dataList.get(dataList.size() - 1).getId());
        }
    }
}
