/*
 * Shows a screen with a back button, a help icon and a list. The help icon opens HelpListActivity
 * with type "1". The list is filled through PileListAdapter from four empty strings built in
 * initData, so it always has four rows; what each row shows is decided by the adapter, not by
 * these values.
 */
package com.app.hpyx.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hpyx.R;
import com.app.hpyx.adapter.PileListAdapter;

import java.util.ArrayList;
import java.util.List;

public class PileListActivity extends BaseActivity {
    private ImageView back, rightImg1;
    private TextView centerText;
    private ListView listView;
    private PileListAdapter adapter;

    @Override
    public int initLayout() {
        return R.layout.activity_pile_list;
    }

    @Override
    public void initView() {
        centerText = (TextView) findViewById(R.id.centerText);
        centerText.setText("预约充电");
        back = (ImageView) findViewById(R.id.back);
        rightImg1 = (ImageView) findViewById(R.id.rightImg1);
        rightImg1.setImageResource(R.mipmap.heip);
        listView = (ListView) findViewById(R.id.list);
    }

    @Override
    public void initData() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PileListActivity.this.finish();
            }
        });

        rightImg1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PileListActivity.this, HelpListActivity.class);
                // The type is passed as the String "1". A reader must use getStringExtra, since
                // getIntExtra would not find it.
                intent.putExtra("type", "1");
                PileListActivity.this.startActivity(intent);
            }
        });

        // The row count comes from the size of this list: four entries give four rows.
        List<String> datas = new ArrayList<>();
        datas.add("");
        datas.add("");
        datas.add("");
        datas.add("");
        adapter = new PileListAdapter(datas, this);
        listView.setAdapter(adapter);
    }
}
