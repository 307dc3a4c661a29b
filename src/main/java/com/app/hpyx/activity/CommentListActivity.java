/*
 * Lists the user's own comments in a paged list fed by CommentListPresenter. Unlike a
 * resume-driven screen, the first page (cursor "0") is requested once, in initData, so coming back
 * to this screen does not refresh it. Results are appended to dataList, the list the adapter
 * reads. An empty page turns paging off. When nothing has loaded yet, both error callbacks swap in
 * a retry placeholder. onLoad passes the last item's id as the cursor for the next page.
 */
package com.app.hpyx.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hpyx.R;
import com.app.hpyx.adapter.CommentListAdapter;
import com.app.hpyx.bean.CommentBean;
import com.app.hpyx.presenter.CommentListPresenter;
import com.app.hpyx.utils.DefaultLoadUtils;
import com.app.hpyx.utils.LoadingDialogUtil;
import com.app.hpyx.utils.T;
import com.app.hpyx.view.LoadListView;
import com.app.hpyx.viewfeatures.CommentView;

import java.util.ArrayList;
import java.util.Map;

/**
 *  评论列表 （我的评论）
 */

public class CommentListActivity extends BaseActivity implements CommentView, LoadListView.IloadListener {
    private LoadListView listView;
    private TextView centerText;
    private ImageView back;
    private RelativeLayout dataLayout;
    private CommentListAdapter adapter;
    /**
     * Backing list shared with the adapter; it is only appended to here and never cleared, so
     * every new page adds to the rows already shown.
     */
    private ArrayList<CommentBean> dataList;
    private CommentListPresenter commentListPresenter;

    @Override
    public int initLayout() {
        return R.layout.activity_all_comment;
    }

    @Override
    public void initView() {
        listView = (LoadListView) findViewById(R.id.list);
        centerText = (TextView) findViewById(R.id.centerText);
        centerText.setText("我的评论");
        back = (ImageView) findViewById(R.id.back);
        dataLayout = (RelativeLayout) findViewById(R.id.dataLayout);
    }
    
    @Override
    public void initData() {
        dataList = new ArrayList<>();
        adapter = new CommentListAdapter(dataList,this);
        listView.setAdapter(adapter);
        listView.setInterface(this);
        commentListPresenter = new CommentListPresenter(this);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The only automatic first-page request. Later pages come from onLoad, and a retry after
        // an empty failure comes from the placeholder.
        LoadingDialogUtil.startProgressDialog(this,true,true);
        commentListPresenter.getCommitList(this,"0");
    }
    @Override
    public void networkError(String tag) {
        T.showShort(this,"网络错误");
        // The retry placeholder appears only when no rows exist. Otherwise a failed page load
        // keeps the loaded rows and shows just the toast.
        if (dataList.size() == 0) {
            DefaultLoadUtils.setDefaultNet(dataLayout, new DefaultLoadUtils.RefreshNet() {
                @Override
                public void onRefreshNet() {
                    LoadingDialogUtil.startProgressDialog(CommentListActivity.this, true, true);
                    commentListPresenter.getCommitList(CommentListActivity.this, "0");
                }
            });
            listView.setVisibility(View.GONE);
        }
        // The loading state and dialog are ended in both error paths, so scrolling can ask for the
        // page again.
        listView.loadComplete();
        LoadingDialogUtil.stopProgressDialog();
    }
    @Override
    public void responseError(String tag, String status) {
        // Same as networkError but silent; the status is ignored.
        if (dataList.size() == 0) {
            DefaultLoadUtils.setDefaultNet(dataLayout, new DefaultLoadUtils.RefreshNet() {
                @Override
                public void onRefreshNet() {
                    LoadingDialogUtil.startProgressDialog(CommentListActivity.this, true, true);
                    commentListPresenter.getCommitList(CommentListActivity.this, "0");
                }
            });
            listView.setVisibility(View.GONE);
        }
        listView.loadComplete();
        LoadingDialogUtil.stopProgressDialog();
    }
    @Override
    public void responseSuccess(String tag, String msg, String status, ArrayList<CommentBean> list, Map<String, String> map) {
        LoadingDialogUtil.stopProgressDialog();
        listView.loadComplete();
        // Responses with other tags are ignored after the dialog and loading state have already
        // been stopped.
        if ("comment_list".equals(tag)) {
            if (list != null) {
                dataList.addAll(list);
                // An empty page calls setCanLoad(false). Example: after 30 comments load, a page
                // with 0 items turns paging off and leaves the 30 rows visible. If the very first
                // page is empty, the "暂无评论" placeholder replaces the list.
                if (list.size() == 0) {
                    listView.setCanLoad(false);
                }
                if (dataList.size() > 0) {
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
        // The cursor is the id of the last loaded comment. An empty list sends nothing, so a first
        // page that failed must be reloaded through the placeholder.
        if (dataList.size() > 0) {
            LoadingDialogUtil.startProgressDialog(this, false, false);
            commentListPresenter.getCommitList(this, dataList.get(dataList.size() - 1).getId());
        }
    }
}
