/*
 * Reservation list screen. It fills a ListView through YuyueRecordListAdapter and shows
 * confirmation dialogs when a row's extend or cancel action fires. initView must run before
 * initData, because initData attaches listeners to the back button and list found there. Neither
 * dialog sends a request; the left button only shows a toast.
 */
package com.app.hpyx.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hpyx.R;
import com.app.hpyx.adapter.YuyueRecordListAdapter;
import com.app.hpyx.utils.DialogBuilder;
import com.app.hpyx.utils.T;

import java.util.ArrayList;
import java.util.List;

public class YuyueRecordActivity extends BaseActivity {
    private TextView centerText;
    private ImageView back;
    private ListView listView;
    private YuyueRecordListAdapter adapter;

    @Override
    public int initLayout() {
        return R.layout.activity_yuyue_record;
    }

    @Override
    public void initView() {
        centerText = (TextView) findViewById(R.id.centerText);
        centerText.setText("我的预约");
        back = (ImageView) findViewById(R.id.back);
        listView = (ListView) findViewById(R.id.list);
    }

    @Override
    public void initData() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Three entries make three rows for the adapter; the entries themselves are empty strings.
        List<String> datas=new ArrayList<>();
        datas.add("");
        datas.add("");
        datas.add("");
        adapter=new YuyueRecordListAdapter(datas,this);
        listView.setAdapter(adapter);
        // Both callbacks receive the tapped row's position from the adapter.
        adapter.setOnAdapterItemClick(new YuyueRecordListAdapter.adapterItemClick() {
            @Override
            public void onExtendYuyue(int position) {
                // Extend dialog: setCancelable(false) is passed to the builder, the left button
                // shows a success toast, and the right button's listener does nothing.
                new DialogBuilder(YuyueRecordActivity.this, R.style.CustomDialogStyle)
                        .setCancelable(false)
                        .message("是否选择续约该桩，该桩将为您 延长预留15分钟，当天只有一次 续约机会。 ")
                        .setLeftOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                T.showShort(YuyueRecordActivity.this,"续约成功");
                            }
                        })
                        .setRightOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).build().show();
            }

            @Override
            public void onCancelYuyue(int position) {
                // Cancel dialog, built the same way as the extend dialog, with a different message
                // and a different toast on the left button.
                new DialogBuilder(YuyueRecordActivity.this, R.style.CustomDialogStyle)
                        .setCancelable(false)
                        .message("是否选择取消预约，当天取消预 约后不能使用预约功能。 ")
                        .setLeftOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                T.showShort(YuyueRecordActivity.this,"取消成功");
                            }
                        })
                        .setRightOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).build().show();
            }
        });
    }
}
