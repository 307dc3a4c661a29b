/*
 * Message history screen. It loads a list through MyMsgListPresenter and shows it in a
 * SwipeMenuListView, where a swipe item deletes one message; two buttons mark all messages read
 * and clear them all. Every request answers through the BaseMsgView callbacks by tag. Deleting and
 * clearing fetch the list again, and each list result replaces the adapter. A failed list request
 * swaps the list for a retry placeholder in dataLayout, and an empty list shows a no-messages
 * placeholder.
 */
package com.app.hpyx.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hpyx.R;
import com.app.hpyx.adapter.MsgListAdapter;
import com.app.hpyx.bean.Msg;
import com.app.hpyx.presenter.MyMsgListPresenter;
import com.app.hpyx.utils.DefaultLoadUtils;
import com.app.hpyx.utils.ImageUtils;
import com.app.hpyx.utils.LoadingDialogUtil;
import com.app.hpyx.utils.T;
import com.app.hpyx.viewfeatures.BaseMsgView;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.util.List;
import java.util.Map;

public class MsgActivity extends BaseActivity implements BaseMsgView {
    private SwipeMenuListView listView;
    private MyMsgListPresenter myMsgListPresenter;
    private TextView centerText;
    private ImageView back;
    private TextView rightText1;
    private Button clear;
    private MsgListAdapter adapter;
    private RelativeLayout dataLayout;

    @Override
    public int initLayout() {
        return R.layout.activity_msg;
    }

    @Override
    public void initView() {
        centerText = (TextView) findViewById(R.id.centerText);
        centerText.setText("消息记录");
        back = (ImageView) findViewById(R.id.back);
        listView = (SwipeMenuListView) findViewById(R.id.list);
        rightText1 = (TextView) findViewById(R.id.rightText1);
        rightText1.setText("全部已读");
        clear = (Button) findViewById(R.id.clear);
        dataLayout = (RelativeLayout) findViewById(R.id.dataLayout);
    }

    @Override
    public void initData() {
        // The views used here come from initView, so initView must have run before initData.
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MsgActivity.this.finish();
            }
        });
        myMsgListPresenter = new MyMsgListPresenter(this);
        // This loading dialog is closed by responseListSuccess or by either error callback for
        // "get_list".
        LoadingDialogUtil.startProgressDialog(this, true, true);
        myMsgListPresenter.getList(MsgActivity.this, "0");
        rightText1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Marking all read does not reload the list; responseSuccess only shows a toast.
                myMsgListPresenter.readAll(MsgActivity.this, "0");
            }
        });
        clear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                myMsgListPresenter.rmAll(MsgActivity.this, "0");
            }
        });
    }

    @Override
    public void networkError(String tag) {
        // Only list-load failures change the screen. Network failures also show a toast, while
        // responseError below shows only the placeholder.
        if ("get_list".equals(tag)) {
            LoadingDialogUtil.stopProgressDialog();
            T.showShort(this, "网络错误");
            DefaultLoadUtils.setDefaultNet(dataLayout,
                    new DefaultLoadUtils.RefreshNet() {
                        @Override
                        public void onRefreshNet() {
                            // Retry reopens the loading dialog and sends the same list request
                            // again.
                            LoadingDialogUtil.startProgressDialog(MsgActivity.this, true, true);
                            myMsgListPresenter.getList(MsgActivity.this, "0");
                        }
                    });
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public void responseError(String tag, String message) {
        if ("get_list".equals(tag)) {
            LoadingDialogUtil.stopProgressDialog();
            DefaultLoadUtils.setDefaultNet(dataLayout, new DefaultLoadUtils.RefreshNet() {
                @Override
                public void onRefreshNet() {
                    LoadingDialogUtil.startProgressDialog(MsgActivity.this, true, true);
                    myMsgListPresenter.getList(MsgActivity.this, "0");
                }
            });
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public void responseSuccess(String tag, String response, String status, Map<String, String> map) {
        if ("success".equals(status) && "rm".equals(tag)) {
            // Appending "" turns a missing state into "null", so only a state of 1 counts as
            // deleted.
            if ("1".equals(map.get("state") + "")) {
                T.showShort(this, "删除成功");
                // The list is fetched again without reopening the loading dialog.
                myMsgListPresenter.getList(MsgActivity.this, "0");
            } else {
                T.showShort(this, "删除失败");
            }
        } else if ("success".equals(status) && "read_all".equals(tag)) {
            T.showShort(this, "请求成功");
        } else if ("success".equals(status) && "rm_all".equals(tag)) {
            T.showShort(this, "清空成功");
            // The clear button is hidden at once. The new list shows it again only if messages
            // remain.
            clear.setVisibility(View.GONE);
            myMsgListPresenter.getList(MsgActivity.this, "0");
        } else {
            // Any other tag, or any non-success answer, is shown as a toast of status.
            T.showShort(this, status);
        }
    }

    @Override
    public void responseListSuccess(String tag, String response, String status, final List<Msg> msgList, Map<String, String> map) {
        LoadingDialogUtil.stopProgressDialog();
        // A null list leaves the screen as it was, apart from the closed dialog.
        if (msgList != null) {
            if (msgList.size() > 0) {
                clear.setVisibility(View.VISIBLE);
                // A new adapter and menu creator are set on every load, so a fetch after a delete
                // rebuilds the whole list.
                adapter = new MsgListAdapter(msgList, this);
                SwipeMenuCreator creator = new SwipeMenuCreator() {
                    @Override
                    public void create(SwipeMenu menu) {
                        // 侧滑删除项，背景取自布局生成的图片
                        SwipeMenuItem deleteItem = new SwipeMenuItem(
                                getApplicationContext());
                        // The delete item's background is the item_list_msg_right layout drawn
                        // into a bitmap. Its width is read from that view after the bitmap is
                        // made.
                        View view = getLayoutInflater().inflate(R.layout.item_list_msg_right, null);
                        Bitmap bitmap = ImageUtils.generatBitmap(view);
                        deleteItem.setBackground(new BitmapDrawable(bitmap));
                        deleteItem.setWidth(view.getWidth());
                        menu.addMenuItem(deleteItem);
                    }
                };
                listView.setMenuCreator(creator);
                listView.setAdapter(adapter);
                listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                        // position indexes this response's list, which is also the adapter's data,
                        // and the delete result returns through responseSuccess with tag "rm".
                        // Returning false lets the menu close after the click.
                        myMsgListPresenter.rmMsg(MsgActivity.this, msgList.get(position).getId());
                        return false;
                    }
                });

                listView.setVisibility(View.VISIBLE);
                // Removes any placeholder left by an earlier error or empty result.
                DefaultLoadUtils.cancelDefaultData(dataLayout);
            } else {
                // An empty list hides both the list and the clear button and shows the no-messages
                // placeholder instead.
                clear.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                DefaultLoadUtils.setDefaultData(dataLayout,
                        "暂无消息");
            }
        }
    }
}
