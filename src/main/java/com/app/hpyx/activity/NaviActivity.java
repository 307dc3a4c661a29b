package com.app.hpyx.activity;

import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.app.hpyx.ConfigData;
import com.app.hpyx.R;
import com.app.hpyx.utils.MapUtils;

/**
 * In-app navigation, used when neither AMap nor Baidu Maps is installed. It shows the destination
 * handed on by MapUtils.checkNavi (double extras "lat" and "lon", optional "name") with a marker,
 * and the straight-line distance to it from the current position.
 */
public class NaviActivity extends BaseActivity {

    private TextView centerText;
    private ImageView back;
    private TextView distance;
    private MapView mapView;
    private AMap aMap;
    private LatLng endLatLng;
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map view must receive onCreate before getMap is used.
        mapView.onCreate(savedInstanceState);
        initMap();
    }

    @Override
    public int initLayout() {
        return R.layout.activity_navi;
    }

    @Override
    public void initView() {
        centerText = findViewById(R.id.centerText);
        back = findViewById(R.id.back);
        distance = findViewById(R.id.distance);
        mapView = findViewById(R.id.map);
    }

    @Override
    public void initData() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        endLatLng = new LatLng(getIntent().getDoubleExtra("lat", 0), getIntent().getDoubleExtra("lon", 0));
        name = getIntent().getStringExtra("name");
        centerText.setText(name != null ? name : "导航");
    }

    private void initMap() {
        aMap = mapView.getMap();
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(endLatLng);
        markerOption.title(name);
        aMap.addMarker(markerOption);
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(endLatLng, 14));
        // The last fix is used when there is one; otherwise the map's own location fills in the
        // distance when it arrives.
        if (ConfigData.locationLatLng != null) {
            showDistance(ConfigData.locationLatLng);
        } else {
            aMap.setOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener() {
                @Override
                public void onMyLocationChange(Location location) {
                    showDistance(new LatLng(location.getLatitude(), location.getLongitude()));
                }
            });
            aMap.setMyLocationEnabled(true);
        }
    }

    private void showDistance(LatLng start) {
        distance.setText("距离 " + MapUtils.calculateLineDistance(start, endLatLng) + "公里");
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }
}
