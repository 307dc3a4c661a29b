/*
 * Shows the current balance above three pageable record lists and links out to refund and recharge
 * screens. initView looks up the views, and initData builds three pages from the same layout. Each
 * page gets its own data list and adapter, and initData fires the first request for each list with
 * cursor "0". The presenter reports back through responseListSuccess, networkError or
 * responseError with a tag naming the list. New records are appended, and the last record's id
 * becomes the cursor for the next page. The shared state field, set by tab clicks and page
 * scrolls, decides which tab is highlighted and which list onLoad extends.
 */
package com.app.hpyx.activity;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hpyx.ConfigData;
import com.app.hpyx.R;
import com.app.hpyx.adapter.PropertyListAdapter;
import com.app.hpyx.adapter.ViewAdapter;
import com.app.hpyx.bean.MoneyRecordBean;
import com.app.hpyx.presenter.MoneyRecordListPresenter;
import com.app.hpyx.utils.DefaultLoadUtils;
import com.app.hpyx.utils.LoadingDialogUtil;
import com.app.hpyx.view.LoadListView;
import com.app.hpyx.viewfeatures.BaseMoneyView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @desc 我的余额
 */
public class PropertyActivity extends BaseActivity implements
        ViewPager.OnPageChangeListener, BaseMoneyView,
        LoadListView.IloadListener {
    /**
     * remind shows the balance, not a message; it is refreshed in onResume.
     */
    private TextView rightText1, centerText, tab1, tab2, tab3, recharge, remind;
    private ImageView back;
    private ViewPager viewPager;
    private LayoutInflater inflater;
    private List<View> viewList = new ArrayList<View>();
    private ViewAdapter viewAdapter;
    private View view1, view2, view3;
    private LoadListView listView1, listView2, listView3;
    /**
     * Index of the current page, 0 to 2. Both tab clicks and onPageScrolled write it, and setTab
     * and onLoad read it.
     */
    private int state = 0;
    private MoneyRecordListPresenter moneyRecordListPresenter;
    /**
     * Each list is shared with the adapter of the same number and is only appended to, never
     * cleared. Its last element's id is therefore the paging cursor for that list.
     */
    private List<MoneyRecordBean> dataList1, dataList2, dataList3;
    private PropertyListAdapter adapter1, adapter2, adapter3;
    /**
     * Containers inside each page where DefaultLoadUtils puts the empty-list or retry placeholder.
     */
    private RelativeLayout dataLayout1, dataLayout2, dataLayout3;

    @Override
    public int initLayout() {
        return R.layout.activity_property;
    }

    @Override
    public void initView() {
        rightText1 = (TextView) findViewById(R.id.rightText1);
        rightText1.setText("申请退费");
        centerText = (TextView) findViewById(R.id.centerText);
        centerText.setText("我的余额");
        back = (ImageView) findViewById(R.id.back);
        tab1 = (TextView) findViewById(R.id.tab1);
        tab2 = (TextView) findViewById(R.id.tab2);
        tab3 = (TextView) findViewById(R.id.tab3);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        recharge = (TextView) findViewById(R.id.recharge);
        remind = (TextView) findViewById(R.id.remind);
    }

    @Override
    public void initData() {
        dataList1 = new ArrayList<MoneyRecordBean>();
        dataList2 = new ArrayList<MoneyRecordBean>();
        dataList3 = new ArrayList<MoneyRecordBean>();
        moneyRecordListPresenter = new MoneyRecordListPresenter(this);
        rightText1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(PropertyActivity.this,
                        RefundActivity.class));
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        inflater = LayoutInflater.from(this);

        // The same layout is inflated three times with no parent, so each page has its own list
        // and dataLayout instances.
        view1 = inflater.inflate(R.layout.fragment_list, null);
        view2 = inflater.inflate(R.layout.fragment_list, null);
        view3 = inflater.inflate(R.layout.fragment_list, null);

        listView1 = (LoadListView) view1.findViewById(R.id.list);
        listView2 = (LoadListView) view2.findViewById(R.id.list);
        listView3 = (LoadListView) view3.findViewById(R.id.list);

        dataLayout1 = (RelativeLayout) view1.findViewById(R.id.dataLayout);
        dataLayout2 = (RelativeLayout) view2.findViewById(R.id.dataLayout);
        dataLayout3 = (RelativeLayout) view3.findViewById(R.id.dataLayout);

        // The order of adds fixes the page index: page 0 is listView1, page 1 is listView2 and
        // page 2 is listView3, matching state and the tab numbering.
        viewList.add(view1);
        viewList.add(view2);
        viewList.add(view3);

        viewAdapter = new ViewAdapter(viewList);
        viewPager.setAdapter(viewAdapter);

        adapter1 = new PropertyListAdapter(dataList1, this);
        listView1.setAdapter(adapter1);
        // All three lists report to the same onLoad, which uses state to decide which list to
        // extend.
        listView1.setInterface(this);
        adapter2 = new PropertyListAdapter(dataList2, this);
        listView2.setAdapter(adapter2);
        listView2.setInterface(this);
        adapter3 = new PropertyListAdapter(dataList3, this);
        listView3.setAdapter(adapter3);
        listView3.setInterface(this);

        // One dialog covers all three requests, and every callback below calls stopProgressDialog.
        // The dialog is therefore dismissed when the first of the three responses arrives.
        LoadingDialogUtil.startProgressDialog(this, true, true);
        // "0" asks for the first page; later pages pass the id of the last record already held.
        moneyRecordListPresenter.getList(this, "0");
        moneyRecordListPresenter.getPayList(this, "0");
        moneyRecordListPresenter.getRechargeList(this, "0");

        tab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting state here marks the target page right away; onPageScrolled then keeps
                // it in step while the pager animates.
                state = 0;
                viewPager.setCurrentItem(state);
            }
        });
        tab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                state = 1;
                viewPager.setCurrentItem(state);
            }
        });
        tab3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                state = 2;
                viewPager.setCurrentItem(state);
            }
        });

        // Tab colours change only through onPageScrolled calling setTab.
        viewPager.setOnPageChangeListener(this);

        recharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(PropertyActivity.this,
                        RechargeActivity.class));
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // ConfigData.money is read on every resume, not once, so the text follows whatever value
        // it holds when the screen returns to the front. Concatenating "" turns the value into a
        // string.
        remind.setText(ConfigData.money + "");
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        state = position;
        setTab();
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int scrollState) {

    }

    public void setTab() {
        // All tabs are reset first so only one stays white. Any state other than 0 or 1 highlights
        // tab3.
        tab1.setTextColor(getResources().getColor(R.color.tabColor));
        tab2.setTextColor(getResources().getColor(R.color.tabColor));
        tab3.setTextColor(getResources().getColor(R.color.tabColor));
        if (state == 0) {
            tab1.setTextColor(Color.WHITE);
        } else if (state == 1) {
            tab2.setTextColor(Color.WHITE);
        } else {
            tab3.setTextColor(Color.WHITE);
        }
    }

    @Override
    public void networkError(String tag) {
        LoadingDialogUtil.stopProgressDialog();
        listView1.loadComplete();
        listView2.loadComplete();
        listView3.loadComplete();
        if ("get_list".equals(tag)) {
            if (dataList1.size() == 0) {
                // The retry asks for the first page again with "0". A success then reaches
                // responseListSuccess, which shows the list and removes the placeholder.
                DefaultLoadUtils.setDefaultNet(dataLayout1, new DefaultLoadUtils.RefreshNet() {
                    @Override
                    public void onRefreshNet() {
                        LoadingDialogUtil.startProgressDialog(PropertyActivity.this, true, true);
                        moneyRecordListPresenter.getList(PropertyActivity.this, "0");
                    }
                });
                listView1.setVisibility(View.GONE);
            }
        }
        if ("get_pay_list".equals(tag)) {
            if (dataList2.size() == 0) {
                DefaultLoadUtils.setDefaultNet(dataLayout2, new DefaultLoadUtils.RefreshNet() {
                    @Override
                    public void onRefreshNet() {
                        LoadingDialogUtil.startProgressDialog(PropertyActivity.this, true, true);
                        moneyRecordListPresenter.getPayList(PropertyActivity.this, "0");
                    }
                });
                listView2.setVisibility(View.GONE);
            }
        }
        if ("get_recharge_list".equals(tag)) {
            if (dataList3.size() == 0) {
                DefaultLoadUtils.setDefaultNet(dataLayout3, new DefaultLoadUtils.RefreshNet() {
                    @Override
                    public void onRefreshNet() {
                        LoadingDialogUtil.startProgressDialog(PropertyActivity.this, true, true);
                        moneyRecordListPresenter.getRechargeList(PropertyActivity.this, "0");
                    }
                });
                listView3.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void responseError(String tag, String error) {
        LoadingDialogUtil.stopProgressDialog();
        listView1.loadComplete();
        listView2.loadComplete();
        listView3.loadComplete();
        if ("get_list".equals(tag)) {
            if (dataList1.size() == 0) {
                DefaultLoadUtils.setDefaultNet(dataLayout1, new DefaultLoadUtils.RefreshNet() {
                    @Override
                    public void onRefreshNet() {
                        LoadingDialogUtil.startProgressDialog(PropertyActivity.this, true, true);
                        moneyRecordListPresenter.getList(PropertyActivity.this, "0");
                    }
                });
                listView1.setVisibility(View.GONE);
            }
        }
        if ("get_pay_list".equals(tag)) {
            if (dataList2.size() == 0) {
                DefaultLoadUtils.setDefaultNet(dataLayout2, new DefaultLoadUtils.RefreshNet() {
                    @Override
                    public void onRefreshNet() {
                        LoadingDialogUtil.startProgressDialog(PropertyActivity.this, true, true);
                        moneyRecordListPresenter.getPayList(PropertyActivity.this, "0");
                    }
                });
                listView2.setVisibility(View.GONE);
            }
        }
        if ("get_recharge_list".equals(tag)) {
            if (dataList3.size() == 0) {
                DefaultLoadUtils.setDefaultNet(dataLayout3, new DefaultLoadUtils.RefreshNet() {
                    @Override
                    public void onRefreshNet() {
                        LoadingDialogUtil.startProgressDialog(PropertyActivity.this, true, true);
                        moneyRecordListPresenter.getRechargeList(PropertyActivity.this, "0");
                    }
                });
                listView3.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void responseSuccess(String tag, String msg, String status,
                                Map<String, String> map) {

    }

    @Override
    public void responseListSuccess(String tag, String msg, String status,
                                    List<MoneyRecordBean> mList, Map<String, String> map) {
        // As in the error paths, all three footers are ended whichever list answered.
        LoadingDialogUtil.stopProgressDialog();
        listView1.loadComplete();
        listView2.loadComplete();
        listView3.loadComplete();
        if ("get_list".equals(tag)) {
            // A null list changes nothing here beyond ending the footers.
            if (mList != null) {
                // Results are appended, and a retry with "0" only happens while the list is empty,
                // so the first page is not added twice.
                dataList1.addAll(mList);
                adapter1.notifyDataSetChanged();
                // An empty page means the server has no more records, so further loading is
                // switched off for this list. For example, a first page of 10 and a second of 0
                // leaves 10 rows and no more requests.
                if (mList.size() == 0) {
                    listView1.setCanLoad(false);
                }
                // The check uses the accumulated list, not this page. An empty page after earlier
                // records keeps the list visible, while an empty first page shows the "暂无记录" (no
                // records) placeholder.
                if (dataList1.size() > 0) {
                    listView1.setVisibility(View.VISIBLE);
                    DefaultLoadUtils.cancelDefaultData(dataLayout1);
                } else {
                    listView1.setVisibility(View.GONE);
                    DefaultLoadUtils.setDefaultData(dataLayout1, "暂无记录");
                }
            }
        }
        if ("get_pay_list".equals(tag)) {
            if (mList != null) {
                dataList2.addAll(mList);
                adapter2.notifyDataSetChanged();
                if (mList.size() == 0) {
                    listView2.setCanLoad(false);
                }
                if (dataList2.size() > 0) {
                    listView2.setVisibility(View.VISIBLE);
                    DefaultLoadUtils.cancelDefaultData(dataLayout2);
                } else {
                    listView2.setVisibility(View.GONE);
                    DefaultLoadUtils.setDefaultData(dataLayout2, "暂无记录");
                }
            }
        }
        if ("get_recharge_list".equals(tag)) {
            if (mList != null) {
                dataList3.addAll(mList);
                adapter3.notifyDataSetChanged();
                if (mList.size() == 0) {
                    listView3.setCanLoad(false);
                }
                if (dataList3.size() > 0) {
                    listView3.setVisibility(View.VISIBLE);
                    DefaultLoadUtils.cancelDefaultData(dataLayout3);
                } else {
                    listView3.setVisibility(View.GONE);
                    DefaultLoadUtils.setDefaultData(dataLayout3, "暂无记录");
                }
            }
        }
    }

    @Override
    public void onLoad() {
        if (state == 0) {
            if (dataList1.size() > 0) {
                LoadingDialogUtil.startProgressDialog(this, false, false);
                moneyRecordListPresenter.getList(this,
                        dataList1.get(dataList1.size() - 1).getId());
            }
        }
        if (state == 1) {
            if (dataList2.size() > 0) {
                LoadingDialogUtil.startProgressDialog(this, false, false);
                moneyRecordListPresenter.getPayList(this,
                        dataList2.get(dataList2.size() - 1).getId());
            }
        }
        if (state == 2) {
            if (dataList3.size() > 0) {
                LoadingDialogUtil.startProgressDialog(this, false, false);
                moneyRecordListPresenter.getRechargeList(this,
                        dataList3.get(dataList3.size() - 1).getId());
            }
        }
    }
}
