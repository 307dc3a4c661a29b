/*
 * Lists help entries of one type and picks a display from the count. With no entries it shows an
 * empty placeholder; with one it fetches that entry's content and shows it inline; with several it
 * shows a list whose items open HelpContentActivity. Both presenters report to this activity, and
 * the tag "help" or "content" tells the callbacks which request answered. A loading dialog is
 * started before each request and stopped in each callback. On failure, a retry placeholder is
 * installed in dataLayout that reissues the request matching the tag.
 */
package com.app.hpyx.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.hpyx.R;
import com.app.hpyx.adapter.HelpListAdapter;
import com.app.hpyx.bean.HelpBean;
import com.app.hpyx.presenter.HelpContentPresenter;
import com.app.hpyx.presenter.HelpPresenter;
import com.app.hpyx.utils.DefaultLoadUtils;
import com.app.hpyx.utils.LoadingDialogUtil;
import com.app.hpyx.utils.T;
import com.app.hpyx.viewfeatures.BaseView;
import com.app.hpyx.viewfeatures.HelpView;

import java.util.ArrayList;
import java.util.Map;

/**
 * 帮助列表
 */

public class HelpListActivity extends BaseActivity implements HelpView, BaseView {

    private TextView centerText;

    private RelativeLayout dataLayout;
    private ImageView back;
    private ListView listView;
    private HelpListAdapter helpListAdapter;
    private HelpPresenter helpPresenter;
    private HelpContentPresenter helpContentPresenter;
    /**
     * Read from the "type" extra in initView. "1" titles the page 预约帮助, "2" and "3" title it 帮助,
     * and any other value leaves the title text as the layout set it.
     */
    private String type = "1";    //帮助项类型
    /**
     * Set only when the list holds exactly one entry. The retry after a failed "content" request
     * uses it to fetch the same entry again.
     */
    private String id = "";
    private TextView helpTitle;
    private TextView helpContent;
    private ScrollView contentView;

    @Override
    public int initLayout() {
        return R.layout.activity_help;
    }

    @Override
    public void initView() {

        // Keeps the "1" default when no extra is given, since getStringExtra would return null.
        if (getIntent().getStringExtra("type") != null) {
            type = getIntent().getStringExtra("type");
        }

        centerText = (TextView) findViewById(R.id.centerText);

        if ("1".equals(type)) {
            centerText.setText("预约帮助");
        } else if ("2".equals(type)) {
            centerText.setText("帮助");
        } else if ("3".equals(type)) {
            centerText.setText("帮助");
        }

        dataLayout = (RelativeLayout) findViewById(R.id.dataLayout);
        back = (ImageView) findViewById(R.id.back);
        listView = (ListView) findViewById(R.id.list);

        helpTitle = (TextView) findViewById(R.id.helpTitle);
        helpContent = (TextView) findViewById(R.id.helpContent);
        contentView = (ScrollView) findViewById(R.id.contentView);
    }

    @Override
    public void initData() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpListActivity.this.finish();
            }
        });

        helpPresenter = new HelpPresenter(this);
        helpContentPresenter = new HelpContentPresenter(this);

        LoadingDialogUtil.startProgressDialog(this, true, true);

        helpPresenter.getHelpList(this, type, "0");
    }

    @Override
    public void networkError(String tag) {
        T.showShort(this, "网络错误");

        // The retry captures tag and calls the presenter matching it. For example, a failed
        // "content" call refetches the content for the stored id, not the whole list.
        DefaultLoadUtils.setDefaultNet(dataLayout, new DefaultLoadUtils.RefreshNet() {
            @Override
            public void onRefreshNet() {
                LoadingDialogUtil.startProgressDialog(HelpListActivity.this, true, true);

                if ("help".equals(tag)) {
                    helpPresenter.getHelpList(HelpListActivity.this, type, "0");
                } else if ("content".equals(tag)) {
                    helpContentPresenter.getHelpContent(HelpListActivity.this, id);
                }

            }
        });
        // Hiding the list leaves the placeholder visible. Stopping the dialog here closes the
        // dialog opened before the failed request.
        listView.setVisibility(View.GONE);
        LoadingDialogUtil.stopProgressDialog();
    }

    @Override
    public void responseError(String tag, String msg) {
        DefaultLoadUtils.setDefaultNet(dataLayout, new DefaultLoadUtils.RefreshNet() {
            @Override
            public void onRefreshNet() {
                LoadingDialogUtil.startProgressDialog(HelpListActivity.this, true, true);

                if ("help".equals(tag)) {
                    helpPresenter.getHelpList(HelpListActivity.this, type, "0");
                } else if ("content".equals(tag)) {
                    helpContentPresenter.getHelpContent(HelpListActivity.this, id);
                }
            }
        });
        listView.setVisibility(View.GONE);
        LoadingDialogUtil.stopProgressDialog();
    }

    @Override
    public void responseSuccess(String tag, String tips, String result, Map<String, String> dataMap) {
        LoadingDialogUtil.stopProgressDialog();
        // The plain-map callback is only acted on for "content". A non-success result leaves
        // contentView in its current visibility.
        if ("content".equals(tag)) {
            if ("success".equals(result)) {
                helpTitle.setText(dataMap.get("title"));
                helpContent.setText(dataMap.get("content"));
                contentView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void responseSuccess(String tag, String tips, String result, final ArrayList<HelpBean> arrayList, Map<String, String> dataMap) {
        LoadingDialogUtil.stopProgressDialog();
        // A null list is ignored, with the dialog already stopped above.
        if ("help".equals(tag) && arrayList != null) {

            if (arrayList.size() <= 0) {
                listView.setVisibility(View.GONE);
                contentView.setVisibility(View.GONE);
                DefaultLoadUtils.setDefaultData(dataLayout, "暂无数据");
            } else if (arrayList.size() == 1) {
                // Example: a single entry whose getId() is 7 gives id "7". A "content" request is
                // then sent, and its reply makes contentView visible in the other responseSuccess.
                id = arrayList.get(0).getId() + "";
                listView.setVisibility(View.GONE);
                DefaultLoadUtils.cancelDefaultData(dataLayout);
                helpContentPresenter.getHelpContent(this, id);
            } else {
                contentView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                DefaultLoadUtils.cancelDefaultData(dataLayout);
                helpListAdapter = new HelpListAdapter(arrayList, this);
                listView.setAdapter(helpListAdapter);

                // position indexes the same arrayList the adapter was built from, so the clicked
                // row and the opened id match. The lambda parameter id shadows the field and is
                // not used.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(HelpListActivity.this, HelpContentActivity.class);
                        intent.putExtra("id", arrayList.get(position).getId() + "");
                        startActivity(intent);
                    }
                });
            }

        }
    }
}
