/*
 * Loads the service list when the screen opens. initData shows a loading dialog and asks
 * ServicePresenter for the list, and the presenter answers through the BaseListView callbacks this
 * class implements. A success with items fills the ListView with the titles. A network or response
 * error shows a retry view whose tap repeats the same request. Every callback path closes the
 * loading dialog.
 */
package com.app.hpyx.activity;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hpyx.R;
import com.app.hpyx.bean.MyService;
import com.app.hpyx.presenter.ServicePresenter;
import com.app.hpyx.utils.DefaultLoadUtils;
import com.app.hpyx.utils.LoadingDialogUtil;
import com.app.hpyx.utils.T;
import com.app.hpyx.viewfeatures.BaseListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 服务中心: the titles of the services /service returns. No login is needed.
 */
public class ServiceCenterActivity extends BaseActivity implements BaseListView {

    private TextView centerText;
    private ImageView back;
    private ListView listView;
    private RelativeLayout dataLayout;

    /**
     * Created once in initData with this screen as its view, and reused by the retry callback.
     */
    private ServicePresenter servicePresenter;

    @Override
    public int initLayout() {
        return R.layout.activity_service_center;
    }

    @Override
    public void initView() {
        centerText = findViewById(R.id.centerText);
        centerText.setText("服务中心");
        back = findViewById(R.id.back);
        listView = findViewById(R.id.list);
        dataLayout = findViewById(R.id.dataLayout);
    }

    @Override
    public void initData() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        servicePresenter = new ServicePresenter(this);
        LoadingDialogUtil.startProgressDialog(this, true, true);
        // The reply comes back through responseSuccess, networkError or responseError.
        servicePresenter.service(this);
    }

    @Override
    public void networkError(String tag) {
        // Only a network failure raises a toast; a server error message is not shown and just
        // leads to the retry view.
        T.showShort(this, "网络错误");
        showRetry();
    }

    @Override
    public void responseError(String tag, String message) {
        showRetry();
    }

    /**
     * Puts a retry view into dataLayout and hides the list so the two never show together. It
     * closes the dialog because this path ends the request.
     */
    private void showRetry() {
        DefaultLoadUtils.setDefaultNet(dataLayout, new DefaultLoadUtils.RefreshNet() {
            @Override
            public void onRefreshNet() {
                LoadingDialogUtil.startProgressDialog(ServiceCenterActivity.this, true, true);
                servicePresenter.service(ServiceCenterActivity.this);
            }
        });
        listView.setVisibility(View.GONE);
        LoadingDialogUtil.stopProgressDialog();
    }

    @Override
    public void responseSuccess(String tag, String response, String status, ArrayList<MyService> list, Map<String, String> map) {
        LoadingDialogUtil.stopProgressDialog();
        // Replies with any other tag are ignored, though the dialog has already been closed above.
        if ("service".equals(tag)) {
            // A failed reply or an empty list shows the empty placeholder instead of the list.
            if ("success".equals(status) && list != null && list.size() > 0) {
                List<String> titles = new ArrayList<>();
                for (MyService myService : list) {
                    titles.add(myService.getTitle());
                }
                listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
                listView.setVisibility(View.VISIBLE);
                // Removes any earlier placeholder or retry view, for example after a retry
                // succeeds.
                DefaultLoadUtils.cancelDefaultData(dataLayout);
            } else {
                listView.setVisibility(View.GONE);
                DefaultLoadUtils.setDefaultData(dataLayout);
            }
        }
    }
}
