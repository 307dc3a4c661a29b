/*
 * Shows charging stations around the device location in one of two panels: a list sorted by
 * driving time, or markers on the map. A 3D rotation flips between the panels. A location fix from
 * the AMap layer stores the position in ConfigData, starts a reverse geocode for the city label
 * and asks MapPresenter for nearby stations; these go to DistanceSearch, and once driving
 * distances return they fill the sorted list. The map panel loads filtered markers through
 * MapPresenter, and tapping one asks StationPresenter for details, which open in a bottom popup
 * only while mode is 2. Request codes 301 to 303 bring back city, filter and address choices
 * through onActivityResult.
 */
package com.app.hpyx.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.route.DistanceResult;
import com.amap.api.services.route.DistanceSearch;
import com.app.hpyx.ConfigData;
import com.app.hpyx.R;
import com.app.hpyx.adapter.StationListAdapter;
import com.app.hpyx.bean.BillingSlot;
import com.app.hpyx.bean.MapBean;
import com.app.hpyx.bean.MapMarkerBean;
import com.app.hpyx.bean.Speed;
import com.app.hpyx.presenter.MapPresenter;
import com.app.hpyx.presenter.StationPresenter;
import com.app.hpyx.utils.DefaultLoadUtils;
import com.app.hpyx.utils.L;
import com.app.hpyx.utils.LoadingDialogUtil;
import com.app.hpyx.utils.MapUtils;
import com.app.hpyx.utils.MathUtils;
import com.app.hpyx.utils.SPUtils;
import com.app.hpyx.utils.ShakeUtils;
import com.app.hpyx.utils.T;
import com.app.hpyx.view.Rotate3dAnimation;
import com.app.hpyx.viewfeatures.BaseMapView;
import com.app.hpyx.viewfeatures.BaseStationView;
import com.zhy.autolayout.AutoLayoutActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements the presenter view interfaces so MapPresenter and StationPresenter can call back into
 * it, plus the geocode and distance listeners of the AMap search SDK.
 */
public class TabActivity1 extends AutoLayoutActivity implements
        GeocodeSearch.OnGeocodeSearchListener,
        BaseMapView, DistanceSearch.OnDistanceSearchListener, BaseStationView {
    private MapView mapView;
    private AMap aMap;
    private UiSettings mUiSettings;
    private TextView centerText;
    private ImageView centerImg;
    private RelativeLayout dataLayout;
    private LinearLayout layout_main;

    private ImageView rightImg1;
    private RelativeLayout relativeLayout1;
    private RelativeLayout relativeLayout2;
    private TextView chooseCity;
    private ImageView gotoList;
    private ImageView gotoAddStation;
    private ImageView filterBtn;
    private TextView gotoSearch;
    private ImageView trafficBtn;
    private ImageView helpBtn;
    private ImageView zoomSmallBtn;
    private ImageView zoomlargeBtn;
    private ImageView locationBtn;

    /**
     * 1 while the station list panel is selected, 2 after the map button was tapped;
     * responseListSuccess opens the detail popup only in mode 2.
     */
    private int mode = 1;
    private boolean isTraffic = false;
    /**
     * Keeps popup from stacking a second window; set by popup and initPopup, cleared only in
     * closePop.
     */
    private boolean mIsShowing = false;
    private PopupWindow popupWindow;
    /**
     * The activity window's attributes, kept so popup can dim the whole screen to alpha 0.3 and
     * closePop can restore it to 1.
     */
    private WindowManager.LayoutParams params;
    private GeocodeSearch geocoderSearch;
    private MapPresenter mapPresenter;
    private StationPresenter stationPresenter;
    private DistanceSearch distanceSearch;
    private ListView listView;
    private StationListAdapter stationListAdapter;
    private ShakeUtils mShakeUtils;
    /**
     * Last zoom read from the camera, moved by one level per zoom button press.
     */
    private float mapZoom;
    private MyLocationStyle myLocationStyle;
    private Rotate3dAnimation closeAnimation;
    private Rotate3dAnimation openAnimation;
    /**
     * Pivot for the flip, recomputed as half the width and height of layout_main each time
     * startAnimation runs.
     */
    private int centerX;
    private int centerY;
    /**
     * Depth passed to Rotate3dAnimation, and the duration in milliseconds of each of the two
     * halves of a flip, so a full flip takes 600 ms.
     */
    private int depthZ = 700;
    private int duration = 300;
    /**
     * Which panel the next flip goes to: false makes the next flip run closeAnimation and end on
     * relativeLayout2, true runs openAnimation and ends on relativeLayout1.
     */
    private boolean isOpen = false;
    private AlertDialog alertDialog;

    /**
     * Stations of the list panel; replaced by each non-empty map_list response and sorted in place
     * by driving duration, so list positions index into it.
     */
    private List<MapBean> mapBeanList = null;
    /**
     * Markers last drawn on the map; a marker's title is its index in this list, which
     * onMarkerClick uses to find the station id. Stays null until the first successful marker_list
     * response.
     */
    List<MapMarkerBean> markerList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab1);
        // Publishes this instance through a static field so other classes can reach it.
        ConfigData.tabActivity1 = this;
        params = getWindow().getAttributes();

        mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        aMap = mapView.getMap();
        mUiSettings = aMap.getUiSettings();

        mapPresenter = new MapPresenter(this);
        stationPresenter = new StationPresenter(this);

        // Driving distances for the station list are computed here; results arrive in
        // onDistanceSearched.
        distanceSearch = new DistanceSearch(this);
        distanceSearch.setDistanceSearchListener(this);
        mapBeanList = new ArrayList<>();

        mUiSettings.setMyLocationButtonEnabled(false);
        aMap.moveCamera(CameraUpdateFactory.zoomTo(14));// 设定缩放级别
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        mUiSettings.setZoomControlsEnabled(false);// 如果为true，则表示缩放按钮显示，默认是true

        // Runs on each location update: stores the position, reverse geocodes it within a 200 m
        // radius for the city label, and loads nearby stations behind a progress dialog. That
        // dialog is dismissed by onDistanceSearched, by an empty station list or by an error
        // callback. geocoderSearch is only created in initViews, later in onCreate, and this
        // callback dereferences it.
        aMap.setOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                if (location != null) {
                    L.e(location.getLatitude() + "=====" + location.getLongitude());
                    ConfigData.locationLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                    LatLonPoint latLonPoint = new LatLonPoint(location.getLatitude(), location.getLongitude());
                    RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
                    geocoderSearch.getFromLocationAsyn(query);
                    LoadingDialogUtil.startProgressDialog(TabActivity1.this, true, true);
                    mapPresenter.getMapList(TabActivity1.this, "" + location.getLongitude(), "" + location.getLatitude());
                }
            }
        });

        // Without the location permission on Android 6.0 and later, the location style and marker
        // click handler are not set up here; getPermission can set them up later.
        if (checkPermission(this, ConfigData.LOCATION_PERMISSION)) {
            startLocation();
        }

        initViews();

        // 初始化摇一摇的工具类
        mShakeUtils = new ShakeUtils(this);
        //设置SetOnShakeListener监听器
        mShakeUtils.setOnShakeListener(new ShakeUtils.OnShakeListener() {
            @Override
            public void onShake() {
                // Shaking acts only when the isTuijian preference is true, and then hands the last
                // stored location to MapUtils.checkNavi.
                boolean isTuijian = (boolean) SPUtils.get(TabActivity1.this, "isTuijian", false);
                if (isTuijian) {
                    MapUtils.checkNavi(TabActivity1.this, ConfigData.locationLatLng);
                }
            }
        });
    }

    /**
     * Public wrapper around startLocation for callers outside this class, since onCreate only
     * calls it when the permission is already held.
     */
    public void getPermission() {
        startLocation();
    }

    /**
     * Configures the location layer and installs the marker click handler; the network-error retry
     * calls it again, which rebuilds the style.
     */
    public void startLocation() {
        myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);//定位一次，且将视角移动到地图中心点。
        myLocationStyle.interval(15000);
        aMap.setMyLocationStyle(myLocationStyle);
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.dingweidian));
        // Fully transparent stroke and fill leave only the custom icon, with no accuracy circle
        // drawn.
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
        // Applied a second time because the icon and colours were set after the first
        // setMyLocationStyle call.
        aMap.setMyLocationStyle(myLocationStyle);

        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Only station markers are drawn flat, so the flat check picks them out; the title
                // is parsed back into a markerList index. Returning false keeps the map's default
                // click handling.
                if (marker.isFlat()) {
                    stationPresenter.get_info(TabActivity1.this, markerList.get(Integer.parseInt(marker.getTitle())).getStation_id());
                    marker.setInfoWindowEnable(false);
                }
                return false;
            }
        });
    }

    /**
     * Reloads map markers using the filter preferences stored in SPUtils; nothing is requested
     * until a location fix has set ConfigData.locationLatLng.
     */
    private void refreshMap() {
        boolean isFreePark = (boolean) SPUtils.get(TabActivity1.this, "isFreePark", false);
        boolean isHavePosition = (boolean) SPUtils.get(TabActivity1.this, "isHavePosition", false);
        boolean isScType = (boolean) SPUtils.get(TabActivity1.this, "isScType", true);
        boolean isKcType = (boolean) SPUtils.get(TabActivity1.this, "isKcType", true);
        boolean isMcType = (boolean) SPUtils.get(TabActivity1.this, "isMcType", true);
        // The progress preference defaults to 20 and is capped at 100, so a stored 150 is sent as
        // "100".
        int value = (int) SPUtils.get(TabActivity1.this, "progress", 20);
        if (value > 100) {
            value = 100;
        }
        if (ConfigData.locationLatLng != null) {
            // Coordinates go as longitude then latitude, and each flag as "1" or "0"; with default
            // preferences free park and have position send "0" and the three type flags send "1".
            mapPresenter.getMapMarkerList(TabActivity1.this,
                    "" + ConfigData.locationLatLng.longitude,
                    "" + ConfigData.locationLatLng.latitude,
                    "" + value,
                    isFreePark ? "1" : "0",
                    isHavePosition ? "1" : "0",
                    isScType ? "1" : "0",
                    isKcType ? "1" : "0",
                    isMcType ? "1" : "0");
        }
    }

    /**
     * Opens the station detail popup at the bottom of layout_main and dims the window; ignored
     * while one is already showing. Called from responseListSuccess in mode 2.
     */
    public void popup(List<Speed> speedList, Map<String, String> map) {
        if (!mIsShowing) {
            initPopup(speedList, map);
            params.alpha = 0.3f;
            getWindow().setAttributes(params);
            popupWindow.showAtLocation((View) findViewById(R.id.layout_main), Gravity.BOTTOM, 0, 0);
            mIsShowing = true;
        }
    }

    /**
     * Builds a fresh PopupWindow each time from the station map and speed list; the keys lat, lng,
     * station_title, operator_title, the three prices and station_id fill the views and the click
     * targets.
     */
    private void initPopup(List<Speed> speedList, final Map<String, String> map) {
        View pop = View.inflate(this, R.layout.fragment_station_dialog, null);
        RelativeLayout bgView1 = (RelativeLayout) pop.findViewById(R.id.bgView1);
        TextView title = (TextView) pop.findViewById(R.id.title);
        TextView operator_title = (TextView) pop.findViewById(R.id.operator_title);
        TextView elty_price = (TextView) pop.findViewById(R.id.elty_price);
        TextView service_price = (TextView) pop.findViewById(R.id.service_price);
        TextView parking_price = (TextView) pop.findViewById(R.id.parking_price);
        TextView speed1 = (TextView) pop.findViewById(R.id.speed1);
        TextView speed2 = (TextView) pop.findViewById(R.id.speed2);
        TextView speed3 = (TextView) pop.findViewById(R.id.speed3);
        TextView distance = (TextView) pop.findViewById(R.id.distance);

        // A missing key turns into the text "null", which Double.parseDouble rejects with a
        // NumberFormatException.
        final double lat = Double.parseDouble("" + map.get("lat"));
        final double lng = Double.parseDouble("" + map.get("lng"));

        operator_title.setText("" + map.get("operator_title"));
        elty_price.setText(map.get("elty_price") + "元/度");
        service_price.setText(map.get("service_price") + "元/度");
        String parkPriceString = map.get("parking_price");
        // Whole-number parking prices get a per-hour unit appended; any other text is shown as it
        // is.
        if (MathUtils.isInteger(parkPriceString)) {
            parking_price.setText(parkPriceString + "元/小时");
        } else {
            parking_price.setText(parkPriceString);
        }

        // Each of the three known charge-speed titles fills its own label as free/total, so 2 free
        // of 5 reads ":2/5" after the title; other titles are ignored, and a title that never
        // appears leaves that label's layout text.
        for (int i = 0; i < speedList.size(); i++) {
            Speed speed = speedList.get(i);
            if ("闪充".equals(speed.getTitle())) {
                speed1.setText("闪充:" + speed.getFree() + "/" + speed.getTotal());
            } else if ("快充".equals(speed.getTitle())) {
                speed2.setText("快充:" + speed.getFree() + "/" + speed.getTotal());
            } else if ("慢充".equals(speed.getTitle())) {
                speed3.setText("慢充:" + speed.getFree() + "/" + speed.getTotal());
            }
        }

        title.setText("" + map.get("station_title"));
        // Straight-line distance to the station is shown only once a location is known.
        if (ConfigData.locationLatLng != null) {
            distance.setText(MapUtils.calculateLineDistance(ConfigData.locationLatLng, new LatLng(lat, lng)) + "km");
        }

        // Tapping the background closes the popup and restores the window brightness.
        bgView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePop();
            }
        });

        LinearLayout detail = (LinearLayout) pop.findViewById(R.id.detail);
        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The station id travels under the extra "poi", the same key the comments screen
                // and the list use.
                Intent intent = new Intent(TabActivity1.this, StationDetailActivity.class);
                intent.putExtra("poi", "" + map.get("station_id"));
                startActivity(intent);
            }
        });

        LinearLayout commit = (LinearLayout) pop.findViewById(R.id.commit);
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TabActivity1.this, AllCommentActivity.class).putExtra("poi", "" + map.get("station_id")));
            }
        });

        LinearLayout yuyue = (LinearLayout) pop.findViewById(R.id.yuyue);
        yuyue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Booking only shows a toast saying the feature is not open.
                T.showShort(TabActivity1.this, "该功能暂未开放");
            }
        });
        ImageView gotoNavi = (ImageView) pop.findViewById(R.id.gotoNavi);
        gotoNavi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes before navigation so the window alpha is restored first.
                closePop();
                LatLng latLng = new LatLng(lat, lng);
                MapUtils.checkNavi(TabActivity1.this, latLng);
            }
        });

        // Full width and content height; outside touches do not dismiss it, so it is closed
        // through bgView1 or gotoNavi.
        popupWindow = new PopupWindow(pop, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        popupWindow.setAnimationStyle(R.style.anim_menu_bottombar);
        mIsShowing = true;
    }

    /**
     * Tolerates a null popupWindow and resets alpha and the showing flag either way.
     */
    private void closePop() {
        if (null != popupWindow) {
            popupWindow.dismiss();
        }
        // Undoes the dimming that popup() applied.
        params.alpha = 1f;
        getWindow().setAttributes(params);
        mIsShowing = false;
    }

    /**
     * Flips layout_main in two halves. The first half turns the panel edge-on, and its end
     * listener swaps which of relativeLayout1 and relativeLayout2 is visible and starts the second
     * half. Both first-half animations are built once, on the first call.
     */
    private void startAnimation() {
        centerX = layout_main.getWidth() / 2;
        centerY = layout_main.getHeight() / 2;
        // 创建3D旋转，参数分别为开始的角度，结束的角度，X中心值，Y中心值，Z中心值以及是否翻转
        if (openAnimation == null) {
            initOpenAnim();
            initCloseAnim();
        }
        // Taps during a running first half are dropped, so the visibility swap and isOpen stay in
        // step; the second half is a separate animation and is not checked.
        if ((openAnimation.hasStarted() && !openAnimation.hasEnded()) || (closeAnimation.hasStarted() && !closeAnimation.hasEnded())) {
            return;
        }
        // isOpen starts false, so the first flip runs closeAnimation and ends on relativeLayout2;
        // the flag is toggled as soon as the animation starts, not when it ends.
        if (isOpen) {
            layout_main.startAnimation(openAnimation);
        } else {
            layout_main.startAnimation(closeAnimation);
        }
        isOpen = !isOpen;
    }

    /**
     * 0 to 90 degrees turns the panel edge-on; at its end relativeLayout1 is shown and a 270 to
     * 360 rotation brings it back face-on.
     */
    private void initOpenAnim() {
        openAnimation = new Rotate3dAnimation(0, 90, centerX, centerY, depthZ, true);
        openAnimation.setDuration(duration);
        openAnimation.setFillAfter(true);
        openAnimation.setInterpolator(new AccelerateInterpolator());
        openAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override

            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                relativeLayout2.setVisibility(View.GONE);
                relativeLayout1.setVisibility(View.VISIBLE);

                Rotate3dAnimation rotateAnimation = new Rotate3dAnimation(270, 360,
                        centerX, centerY, depthZ, false);
                rotateAnimation.setDuration(duration);
                rotateAnimation.setFillAfter(true);
                rotateAnimation.setInterpolator(new DecelerateInterpolator());
                layout_main.startAnimation(rotateAnimation);
            }
        });
    }

    /**
     * Mirror of initOpenAnim: 360 to 270, then 90 to 0, ending with relativeLayout2 visible.
     */
    private void initCloseAnim() {
        closeAnimation = new Rotate3dAnimation(360, 270, centerX, centerY, depthZ, true);
        closeAnimation.setDuration(duration);
        closeAnimation.setFillAfter(true);
        closeAnimation.setInterpolator(new AccelerateInterpolator());
        closeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                relativeLayout2.setVisibility(View.VISIBLE);
                relativeLayout1.setVisibility(View.GONE);
                Rotate3dAnimation rotateAnimation = new Rotate3dAnimation(90, 0,
                        centerX, centerY, depthZ, false);
                rotateAnimation.setDuration(duration);
                rotateAnimation.setFillAfter(true);
                rotateAnimation.setInterpolator(new DecelerateInterpolator());
                layout_main.startAnimation(rotateAnimation);
            }
        });
    }

    /**
     * Looks up the views and wires the toolbar buttons; it also creates geocoderSearch, which the
     * location callback registered in onCreate depends on.
     */
    private void initViews() {
        centerText = (TextView) findViewById(R.id.centerText);
        centerText.setVisibility(View.GONE);
        centerImg = (ImageView) findViewById(R.id.centerImg);
        centerImg.setVisibility(View.VISIBLE);
        dataLayout = (RelativeLayout) findViewById(R.id.dataLayout);

        layout_main = (LinearLayout) findViewById(R.id.layout_main);
        gotoSearch = (TextView) findViewById(R.id.gotoSearch);

        rightImg1 = (ImageView) findViewById(R.id.rightImg1);
        rightImg1.setImageResource(R.mipmap.map_btn);
        listView = (ListView) findViewById(R.id.list);
        relativeLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
        relativeLayout2 = (RelativeLayout) findViewById(R.id.relativeLayout2);
        rightImg1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map button selects mode 2 and a non-transparent status bar with dark icons,
                // flips the panels and loads markers for the current filters.
                mode = 2;
                setStatusBarFullTransparent(false);
                startAnimation();
                refreshMap();
            }
        });
        gotoList = (ImageView) findViewById(R.id.gotoList);
        gotoList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list button selects mode 1 and a transparent status bar, then flips; no
                // reload happens here because the list comes from the location callback.
                mode = 1;
                setStatusBarFullTransparent(true);
                startAnimation();
            }
        });

        chooseCity = (TextView) findViewById(R.id.city);
        chooseCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request codes: 301 city choice, 302 filters, 303 address search.
                startActivityForResult(new Intent(TabActivity1.this, CityActivity.class), 301);
            }
        });
        gotoAddStation = (ImageView) findViewById(R.id.gotoAddStation);
        gotoAddStation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TabActivity1.this, AddStationActivity.class));
            }
        });

        filterBtn = (ImageView) findViewById(R.id.filterBtn);
        filterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(TabActivity1.this, FilterActivity.class), 302);
            }
        });

        trafficBtn = (ImageView) findViewById(R.id.trafficBtn);
        trafficBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap toggles the traffic layer.
                isTraffic = !isTraffic;
                aMap.setTrafficEnabled(isTraffic);
            }
        });
        helpBtn = (ImageView) findViewById(R.id.helpBtn);
        helpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TabActivity1.this, HelpListActivity.class);
                intent.putExtra("type", "2");
                startActivity(intent);
            }
        });

        zoomSmallBtn = (ImageView) findViewById(R.id.zoomSmallBtn);
        zoomSmallBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the live zoom so pinch gestures are taken into account; at 3 or below only
                // a toast shows, otherwise it zooms out one level around the current centre, so
                // 14.0 becomes 13.0.
                mapZoom = aMap.getCameraPosition().zoom;
                if (mapZoom <= 3.0f) {
                    T.showShort(TabActivity1.this, "已是最小级别");
                } else {
                    CameraUpdate zoomOut = CameraUpdateFactory.newLatLngZoom(aMap.getCameraPosition().target, --mapZoom);
                    aMap.animateCamera(zoomOut);
                }
            }
        });
        zoomlargeBtn = (ImageView) findViewById(R.id.zoomlargeBtn);
        zoomlargeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same for zooming in, capped at 19: 18.0 becomes 19.0, and a press at 19 or
                // above only shows a toast.
                mapZoom = aMap.getCameraPosition().zoom;
                if (mapZoom >= 19.0f) {
                    T.showShort(TabActivity1.this, "已是最大级别");
                } else {
                    CameraUpdate zoomIn = CameraUpdateFactory.newLatLngZoom(aMap.getCameraPosition().target, ++mapZoom);
                    aMap.animateCamera(zoomIn);
                }
            }
        });

        locationBtn = (ImageView) findViewById(R.id.locationBtn);
        locationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recentres without changing the zoom, and does nothing before the first fix.
                if (ConfigData.locationLatLng != null) {
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(ConfigData.locationLatLng));
                }
            }
        });

        // Reverse geocode results land in onRegeocodeSearched.
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);

        gotoSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(TabActivity1.this, SearchAddressActivity.class), 303);
            }
        });
    }

    /**
     * Builds the booking confirmation dialog. The no-title feature is requested before show, and
     * the custom layout is set after show so that it replaces the content show creates; the
     * buttons are looked up only after that.
     */
    private void showYuyueDialog() {
        alertDialog = new AlertDialog.Builder(this, R.style.CustomDialogStyle).create();
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.show();
        alertDialog.getWindow().setContentView(R.layout.dialog_yuyue);

        LinearLayout cancelBtn = (LinearLayout) alertDialog.getWindow().findViewById(R.id.cancelBtn);
        LinearLayout configBtn = (LinearLayout) alertDialog.getWindow().findViewById(R.id.configBtn);
        configBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Confirming only dismisses the dialog and shows a success toast.
                T.showShort(TabActivity1.this, "预约成功");
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The city picker's result is read from ConfigData.currentCity rather than from the
        // Intent; null falls back to the default label.
        if (requestCode == 301 && resultCode == RESULT_OK) {
            if (ConfigData.currentCity != null) {
                chooseCity.setText(ConfigData.currentCity);
            } else {
                chooseCity.setText("城市");
            }
        }
        // The filter screen returns with new preferences, so the markers are reloaded.
        if (requestCode == 302 && resultCode == RESULT_OK) {
            refreshMap();
        }
        // The picked place's lat and lon (Strings) move the map there.
        if (requestCode == 303 && resultCode == RESULT_OK) {
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(Double.parseDouble(data.getStringExtra("lat")), Double.parseDouble(data.getStringExtra("lon")))));
        }
    }

    @Override
    protected void onPause() {
        // MapView needs the activity lifecycle forwarded to it; ShakeUtils is paused and resumed
        // alongside it.
        super.onPause();
        mapView.onPause();
        mShakeUtils.onPause();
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
        mShakeUtils.onResume();
    }

    /**
     * Runtime permissions exist only from Android 6.0, so older versions count as granted.
     */
    public static boolean checkPermission(Activity context, String[] perms) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? EasyPermissions.hasPermissions(context, perms) : true;
    }

    /**
     * On 5.0 and later, true lays content under a transparent status bar, while false keeps the
     * fullscreen layout and asks for dark status icons. On 4.4 only a translucent status bar is
     * set, and the argument is ignored.
     */
    protected void setStatusBarFullTransparent(boolean transparent) {
        if (Build.VERSION.SDK_INT >= 21) {//21表示5.0
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (transparent) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            //添加了FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS，系统状态栏部分会默认添加黑色半透明保护，所以需要添加。
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        // A failed lookup has no result and changes nothing.
        if (regeocodeResult == null || regeocodeResult.getRegeocodeAddress() == null) {
            return;
        }
        String city = regeocodeResult.getRegeocodeAddress().getCity();
        // Drops the trailing 市; an empty city stays empty.
        ConfigData.locationCity = city.isEmpty() ? city : city.substring(0, city.length() - 1);
        // currentCity follows the latest reverse geocode, replacing whatever the label showed
        // before.
        ConfigData.currentCity = ConfigData.locationCity;
        ConfigData.cityCode = regeocodeResult.getRegeocodeAddress().getCityCode();
        chooseCity.setText(ConfigData.currentCity);
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
    }

    /**
     * Only map_list failures are handled: the spinner stops, the list hides, and dataLayout shows
     * the default network view, whose retry reruns startLocation. Other tags, such as marker_list,
     * are ignored.
     */
    @Override
    public void networkError(String tag) {
        if ("map_list".equals(tag)) {
            T.showShort(this, "网络错误");
            LoadingDialogUtil.stopProgressDialog();
            DefaultLoadUtils.setDefaultNet(dataLayout, new DefaultLoadUtils.RefreshNet() {
                @Override
                public void onRefreshNet() {
                    startLocation();
                }
            });
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Same as networkError but without the toast.
     */
    @Override
    public void responseError(String tag, String status) {
        if ("map_list".equals(tag)) {
            LoadingDialogUtil.stopProgressDialog();
            DefaultLoadUtils.setDefaultNet(dataLayout, new DefaultLoadUtils.RefreshNet() {
                @Override
                public void onRefreshNet() {
                    startLocation();
                }
            });
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public void responseSuccess(String tag, String status, String result, Map<String, String> map) {

    }

    /**
     * Station detail requested by a marker tap; it is shown only on success and only while the map
     * panel is selected.
     */
    @Override
    public void responseListSuccess(String tag, String status, List<BillingSlot> billingSlotList, List<Speed> speedList, Map<String, String> map) {
        if ("success".equals(status)) {
            if (mode == 2) {
                popup(speedList, map);
            }
        }
    }

    /**
     * Stores non-empty station lists and asks for the driving distance from each station to the
     * current location; origins keep the list order so results can be matched by index. An empty
     * list stops the spinner and hides the list; a null list does nothing.
     */
    @Override
    public void responseMapListSuccess(String tag, String status, String result, List<MapBean> mList, Map<String, String> map) {
        if ("map_list".equals(tag)) {
            if (mList != null) {
                if (mList.size() > 0) {
                    mapBeanList = mList;
                    List<LatLonPoint> latLonPoints = new ArrayList<>();
                    // locationLatLng is set in the location callback before the station request is
                    // sent.
                    LatLonPoint dest = new LatLonPoint(ConfigData.locationLatLng.latitude, ConfigData.locationLatLng.longitude);
                    for (int i = 0; i < mList.size(); i++) {
                        Double lon = Double.parseDouble(mList.get(i).getLng());
                        Double lat = Double.parseDouble(mList.get(i).getLat());
                        LatLonPoint start = new LatLonPoint(lat, lon);
                        latLonPoints.add(start);
                    }
                    DistanceSearch.DistanceQuery distanceQuery = new DistanceSearch.DistanceQuery();
                    distanceQuery.setOrigins(latLonPoints);
                    distanceQuery.setDestination(dest);
                    distanceQuery.setType(DistanceSearch.TYPE_DRIVING_DISTANCE);
                    distanceSearch.calculateRouteDistanceAsyn(distanceQuery);
                } else {
                    LoadingDialogUtil.stopProgressDialog();
                    listView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Redraws all markers for a successful marker_list; result, not status, is compared with
     * "success". Title i links a marker to entry i of markerList, and the flat flag marks it for
     * onMarkerClick.
     */
    @Override
    public void responseMapMarkerListSuccess(String tag, String status, String result, List<MapMarkerBean> mList, Map<String, String> map) {
        if ("marker_list".equals(tag)) {
            if ("success".equals(result) && mList != null) {
                markerList = mList;
                // Clearing first removes earlier markers, so the index titles match the new list.
                aMap.clear();
                for (int i = 0; i < mList.size(); i++) {
                    MarkerOptions markerOption = new MarkerOptions();
                    LatLng latLng = new LatLng(Double.parseDouble(mList.get(i).getLat()), Double.parseDouble(mList.get(i).getLng()));
                    markerOption.position(latLng);
                    BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.mipmap.chongdianzhuang_leifeng_icon);
                    markerOption.icon(bd);
                    markerOption.visible(true);
                    markerOption.setFlat(true);
                    markerOption.title("" + i);
                    aMap.addMarker(markerOption);
                }
            }
        }
    }

    @Override
    public void onDistanceSearched(DistanceResult distanceResult, int errorCode) {
        // Stops the spinner whatever the outcome; only code 1000 with a non-null result fills the
        // list.
        LoadingDialogUtil.stopProgressDialog();
        if (errorCode == 1000) {
            if (distanceResult != null) {
                DefaultLoadUtils.cancelDefaultData(dataLayout);
                listView.setVisibility(View.VISIBLE);
                // Result i is written to mapBeanList entry i, relying on results arriving in
                // origin order.
                for (int i = 0; i < distanceResult.getDistanceResults().size(); i++) {
                    mapBeanList.get(i).setDuration((int) distanceResult.getDistanceResults().get(i).getDuration());
                    mapBeanList.get(i).setRealDistance(distanceResult.getDistanceResults().get(i).getDistance() + "");
                }

                // Ascending driving duration: durations 600 and 240 put the 240 station first. The
                // distance is kept as text.
                Collections.sort(mapBeanList, new Comparator<MapBean>() {
                    @Override
                    public int compare(MapBean o1, MapBean o2) {
                        return o1.getDuration() - o2.getDuration();
                    }
                });
                // A new adapter over the sorted list each time, so positions in both click
                // handlers index the sorted mapBeanList.
                stationListAdapter = new StationListAdapter(mapBeanList, this);
                listView.setAdapter(stationListAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(TabActivity1.this, StationDetailActivity.class);
                        intent.putExtra("poi", "" + mapBeanList.get(position).getStation_id());
                        startActivity(intent);
                    }
                });
                stationListAdapter.setOnAdapterItemClick(new StationListAdapter.adapterItemClick() {
                    @Override
                    public void onYuyue(int position) {
                        T.showShort(TabActivity1.this, "该功能暂未开放");
                    }

                    @Override
                    public void onGotoNavi(int position) {
                        // Navigation target is the station's own coordinates, parsed from its lat
                        // and lng text.
                        LatLng latLng = new LatLng(Double.parseDouble(mapBeanList.get(position).getLat()), Double.parseDouble(mapBeanList.get(position).getLng()));
                        MapUtils.checkNavi(TabActivity1.this, latLng);
                    }
                });
            }
        }
    }
}
