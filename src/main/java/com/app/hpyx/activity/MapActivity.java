/*
 * Map screen for picking a point. It shows the device location on an AMap view, places one marker
 * where the user taps and reverse-geocodes that point asynchronously through GeocodeSearch. The
 * tap handler clears the previous address fields, and the geocode callback fills them in again.
 * The confirm button adds the marker's coordinates, those fields and the latest location accuracy
 * to the launching intent as the result. The activity forwards its lifecycle calls to the MapView,
 * and the location listener keeps mLatLng current for the recenter button.
 */
package com.app.hpyx.activity;

import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.app.hpyx.R;
import com.app.hpyx.utils.T;

public class MapActivity extends BaseActivity implements GeocodeSearch.OnGeocodeSearchListener {

    /**
     * Latest device position. It is null until the first fix, which is how the listener knows to
     * center the camera only once.
     */
    private LatLng mLatLng = null;
    /**
     * The point the user tapped. It stays null until a tap, and confirm refuses to return a result
     * while it is null.
     */
    private LatLng markerLatLng = null;
    private TextView locationConfig;
    private ImageView back;
    private MapView mapView;
    private AMap aMap;
    private UiSettings mUiSettings;
    private MyLocationStyle myLocationStyle;
    private MarkerOptions markerOption;
    private ImageView zoomlargeBtn;
    private float mapZoom;
    private ImageView zoomSmallBtn;
    private GeocodeSearch geocoderSearch;
    private String country;
    private String city;
    private String district;
    private String province;
    /**
     * Filled only by onRegeocodeSearched and cleared on each tap. These fields can still be null
     * at confirm time if the lookup has not answered or has failed.
     */
    private String address = null;
    /**
     * Accuracy of the latest fix as a string, from Location.getAccuracy in meters. It is null
     * until a fix arrives.
     */
    private String acc;
    private ImageView locationBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mapView = (MapView) findViewById(R.id.map);
        // The MapView must get onCreate with the saved state before initDatas calls getMap on it.
        mapView.onCreate(savedInstanceState);
        initDatas();
        initViews();
        // Taps that use geocoderSearch can only arrive after onCreate returns, and by then this
        // line has set it.
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);

    }

    @Override
    public int initLayout() {
        setStatusBarLight(false);
        return R.layout.activity_map;
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
    }

    /**
     * 初始化
     */
    private void initDatas() {
        aMap = mapView.getMap();
        mUiSettings = aMap.getUiSettings();
        myLocationStyle = new MyLocationStyle();// 自定义系统定位蓝点
        myLocationStyle.myLocationType(6);
        // Location updates are requested every 8000 ms.
        myLocationStyle.interval(8000);
        aMap.setMyLocationStyle(myLocationStyle);
        myLocationStyle.myLocationIcon(
                BitmapDescriptorFactory.fromResource(R.mipmap.dingweidian));
        // 精度圆的边框和填充设为透明
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));

        // The style is applied a second time so the icon and transparent circle set after the
        // first call take effect.
        aMap.setMyLocationStyle(myLocationStyle);
        mUiSettings.setMyLocationButtonEnabled(false);// 隐藏默认定位按钮
        // Starts at zoom 14. The zoom buttons then step one level at a time from whatever zoom the
        // camera shows.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(14));

        aMap.setMyLocationEnabled(true);// 显示定位层并可触发定位
        mUiSettings.setZoomControlsEnabled(false);
    }

    private void initViews() {
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, R.anim.close_right_out);
            }
        });
        locationConfig = (TextView) findViewById(R.id.locationConfig);
        locationConfig.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (markerLatLng == null) {
                    T.showShort(MapActivity.this, "请选择地址");
                } else {
                    // The result is the launching intent itself with the extras added. Coordinates
                    // go as strings, so a latitude of 30.5 becomes "30.5".
                    Intent intent = getIntent();
                    Bundle bundle = new Bundle();
                    bundle.putString("address", address);
                    bundle.putString("lat", markerLatLng.latitude + "");
                    bundle.putString("lon", markerLatLng.longitude + "");
                    bundle.putString("country", country);
                    bundle.putString("city", city);
                    bundle.putString("province", province);
                    bundle.putString("district", district);
                    bundle.putString("acc", acc);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                    overridePendingTransition(0, R.anim.close_right_out);
                }
            }
        });

        zoomSmallBtn = (ImageView) findViewById(R.id.zoomSmallBtn);
        zoomSmallBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the live zoom so pinch zooming is respected. At 14.0 the camera animates
                // to 13.0 around its current center; at 3.0 or below only a toast is shown.
                mapZoom = aMap.getCameraPosition().zoom;
                if (mapZoom <= 3) {
                    T.showShort(MapActivity.this, "已是最小级别");
                } else {
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                            aMap.getCameraPosition().target, --mapZoom));
                }
            }
        });
        zoomlargeBtn = (ImageView) findViewById(R.id.zoomlargeBtn);
        zoomlargeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mapZoom = aMap.getCameraPosition().zoom;
                // The upper bound of 19 mirrors the lower bound of 3. For example, 18.4 steps to
                // 19.4, and the next press is refused.
                if (mapZoom >= 19) {
                    T.showShort(MapActivity.this, "已是最大级别");
                } else {
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                            aMap.getCameraPosition().target, ++mapZoom));
                }
            }
        });
        locationBtn = (ImageView) findViewById(R.id.locationBtn);
        locationBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Does nothing until the first location fix has set mLatLng.
                if (mLatLng != null) {
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(mLatLng));
                }
            }
        });

        aMap.setOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener() {

            @Override
            public void onMyLocationChange(Location location) {
                // Only the first fix moves the camera, so later updates leave the view where the
                // user has panned it.
                if (mLatLng == null) {
                    mLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(mLatLng));
                }
                acc = location.getAccuracy() + "";
                mLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            }
        });
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {

            @Override
            public void onMapClick(LatLng latLng) {
                markerLatLng = latLng;
                // The previous point's address no longer applies; the lookup below fills it again.
                address = country = province = city = district = null;
                markerOption = new MarkerOptions();
                markerOption.position(markerLatLng);
                BitmapDescriptor bd = BitmapDescriptorFactory
                        .fromResource(R.mipmap.chongdianzhuang_leifeng_icon);
                markerOption.icon(bd);
                markerOption.visible(true);
                // clear removes the earlier marker, so the map shows at most one tapped marker at
                // a time.
                aMap.clear();
                aMap.addMarker(markerOption);
                // 参数一：地理坐标点
                // 参数二：范围，单位为米
                // 参数三：坐标系，"autonavi" 为高德坐标
                LatLonPoint latLonPoint = new LatLonPoint(markerLatLng.latitude,
                        markerLatLng.longitude);
                RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
                        "autonavi");
                // The answer comes back in onRegeocodeSearched. Until then the address fields stay
                // null.
                geocoderSearch.getFromLocationAsyn(query);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each lifecycle step of the activity is passed on to the MapView in the matching
        // callback.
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

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        // 逆地理编码失败时没有结果
        if (regeocodeResult == null || regeocodeResult.getRegeocodeAddress() == null) {
            // On failure the address fields stay empty for this tap; rCode is not checked.
            return;
        }
        // Only the formatted address and the administrative names are kept. They go into the
        // result bundle when the user confirms.
        address = regeocodeResult.getRegeocodeAddress().getFormatAddress();
        country = regeocodeResult.getRegeocodeAddress().getCountry();
        province = regeocodeResult.getRegeocodeAddress().getProvince();
        city = regeocodeResult.getRegeocodeAddress().getCity();
        district = regeocodeResult.getRegeocodeAddress().getDistrict();
    }

    /**
     * Only reverse lookups are sent, so this callback has nothing to handle.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

    }
}
