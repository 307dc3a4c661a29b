/*
 * Lists the cities from the city_list string array. A tap writes the chosen name into the shared
 * static ConfigData.currentCity before returning, so the caller reads the choice from that field
 * rather than from a result intent. The back arrow finishes without setting a result, so the
 * caller gets RESULT_CANCELED and the field keeps its earlier value.
 */
package com.app.hpyx.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.hpyx.ConfigData;
import com.app.hpyx.R;

/**
 * 选择城市. A tap stores the city in ConfigData.currentCity, without its trailing 市 as the
 * location fix stores it, and returns RESULT_OK; TabActivity1 reads the field on request 301.
 */
public class CityActivity extends BaseActivity {

    private TextView centerText;
    private ImageView back;
    private ListView listView;
    /**
     * Kept as a field so the click listener maps a position back to the same array the adapter
     * shows.
     */
    private String[] cities;

    @Override
    public int initLayout() {
        return R.layout.activity_city;
    }

    @Override
    public void initView() {
        centerText = findViewById(R.id.centerText);
        centerText.setText("选择城市");
        back = findViewById(R.id.back);
        listView = findViewById(R.id.list);
    }

    @Override
    public void initData() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cities = getResources().getStringArray(R.array.city_list);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cities));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                String city = cities[position];
                // Only the last character is dropped, so "北京市" becomes "北京". Each entry must be at
                // least one character long, or the end index would be -1.
                ConfigData.currentCity = city.substring(0, city.length() - 1);
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
