/*
 * Checks the station tab's list and map faces, its city, search and filter screens, shake
 * navigation, and navigation from a list row and the detail page. Setup grants location permission
 * and plants a last-known GPS fix before the home screen starts, then launches the tab's content
 * activity from its tab spec. Map tests then flip to the map face and wait for markers. Private
 * state of the tab and of the map object, such as its markers and traffic flag, is read by
 * reflection. Screens started for a result are launched on their own, and their result is passed
 * back to the tab by hand.
 */
package com.app.hpyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.app.hpyx.activity.AllCommentActivity;
import com.app.hpyx.activity.CityActivity;
import com.app.hpyx.activity.FilterActivity;
import com.app.hpyx.activity.HomeActivity;
import com.app.hpyx.activity.NaviActivity;
import com.app.hpyx.activity.SearchAddressActivity;
import com.app.hpyx.activity.SettingActivity;
import com.app.hpyx.activity.StationDetailActivity;
import com.app.hpyx.activity.TabActivity1;
import com.app.hpyx.activity.TabActivity4;
import com.app.hpyx.adapter.StationListAdapter;
import com.app.hpyx.bean.MapBean;
import com.app.hpyx.utils.MapUtils;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Issue 5, jobs 1–8 and 13: the station tab (TabActivity1), its map and navigation. */
public class StationMapJobsTest extends AppTestBase {
    // The fix: a few metres from station 5 (建国门充电站, slow piles only, one flat tariff).
    static final double LAT = 39.9080, LNG = 116.4350, S5_LAT = 39.9079, S5_LNG = 116.4352;
    /**
     * Set by stationTab, so a test can reach the other tabs of the same home screen, as the shake
     * test does with 我的.
     */
    private TabHost tabHost;

    /** Home → tab 电桩 with location granted and a GPS fix; returns once the list is shown. */
    private TabActivity1 stationTab() {
        // Permission and fix are in place before the home screen launches, so the tab finds a
        // location when it starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LAT);
        fix.setLongitude(LNG);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        tabHost = launch(HomeActivity.class, new Intent(app, HomeActivity.class)).getTabHost();
        TabActivity1 tab = launch(TabActivity1.class, shadowOf(shadowOf(tabHost).getSpecByTag("电桩")).getContentAsIntent());
        waitFor(() -> ((ListView) tab.findViewById(R.id.list)).getAdapter() != null);
        return tab;
    }

    private TabActivity1 mapFace() {
        TabActivity1 tab = stationTab();
        // rightImg1 flips the tab to its map face; waiting for at least one marker means the map's
        // station list has arrived.
        tab.findViewById(R.id.rightImg1).performClick();
        waitFor(() -> markerCount(tab) > 0);
        return tab;
    }

    private static AMap map(Activity a) {
        return ((MapView) a.findViewById(R.id.map)).getMap();
    }

    /**
     * Only fields declared on the object's own class are found, as getDeclaredField does not
     * search superclasses; any reflection failure fails the test with its cause attached.
     */
    private static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static int markerCount(Activity a) {
        // Counts the map object's private markers list.
        return ((List<?>) field(map(a), "markers")).size();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Moves the camera onto the point and taps the map's centre, as a finger on a marker. */
    private static void tapMap(Activity a, double lat, double lng) {
        MapView mapView = a.findViewById(R.id.map);
        mapView.getMap().moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(lat, lng)));
        float x = mapView.getWidth() / 2f, y = mapView.getHeight() / 2f;
        // Both events share a down time of 0 and come 10 ms apart at the same point, so the map
        // sees a single tap.
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    private void shake(Sensor accelerometer) {
        // Sends one accelerometer reading of 25 on x, well beyond the 9.8 of gravity on z, to
        // every registered listener.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{25f, 3f, 9.8f}).setTimestamp(1).build());
    }

    private static IntentForResult startedForResult(Activity a, int requestCode) {
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        // Checking the request code makes sure the result passed back later matches the screen the
        // tab started.
        assertEquals(requestCode, r.requestCode);
        return r;
    }

    private static void assertNavi(Intent i, double lat, double lon) {
        assertEquals(NaviActivity.class.getName(), i.getComponent().getClassName());
        // A missing extra reads as 0 and fails these comparisons for any station away from 0,0.
        assertEquals(lat, i.getDoubleExtra("lat", 0), 1e-9);
        assertEquals(lon, i.getDoubleExtra("lon", 0), 1e-9);
    }

    @Test
    public void job1_listShowsNearestStationsByDrivingTimeWithFreeGuns() {
        TabActivity1 tab = stationTab();
        assertEquals("北京", text(tab, R.id.city));
        // The list request must carry the planted fix, compared in Java's string form of the
        // doubles.
        assertEquals("" + LNG, last("/smart/get_list").get("lng"));
        assertEquals("" + LAT, last("/smart/get_list").get("lat"));
        ListView list = tab.findViewById(R.id.list);
        assertEquals(5, list.getAdapter().getCount());
        // Driving time must not decrease down the list: item i-1 is at most item i for i from 1 to
        // 4.
        for (int i = 1; i < 5; i++) {
            assertTrue(((MapBean) list.getAdapter().getItem(i - 1)).getDuration() <= ((MapBean) list.getAdapter().getItem(i)).getDuration());
        }
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("建国门充电站", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("预计用时：3秒", ((TextView) row.findViewById(R.id.duration)).getText().toString());
        assertEquals("慢充: 3", ((TextView) row.findViewById(R.id.mcNum)).getText().toString());

        // A recycled row shows only this station's counts; a lone station where the user stands scores 100.
        View recycled = list.getAdapter().getView(1, null, list);
        // A row made for item 1 and then rebound to item 0 must read exactly as the fresh row for
        // item 0.
        list.getAdapter().getView(0, recycled, list);
        assertEquals(texts(row), texts(recycled));
        MapBean here = (MapBean) list.getAdapter().getItem(0);
        // With duration set to 0 the single station must score 100.
        here.setDuration(0);
        View alone = new StationListAdapter(Collections.singletonList(here), tab).getView(0, null, list);
        assertEquals("100", text(alone, R.id.point));
    }

    @Test
    public void job2_mapFaceFlipsInWithMarkersAndBack() {
        TabActivity1 tab = mapFace();
        Map<String, String> req = last("/map/get_list");
        assertEquals("20", req.get("distance"));
        // Default filters in that order: free parking and free-now off, flash, quick and slow on,
        // giving 00111, with distance 20.
        assertEquals("0" + "0" + "1" + "1" + "1", req.get("free_parking") + req.get("has_free") + req.get("flash") + req.get("quick") + req.get("slow"));
        assertEquals(8, markerCount(tab));
        // A second of looper time lets the flip finish before visibility is read: the map face is
        // relativeLayout2 and the list face relativeLayout1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.relativeLayout2).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.relativeLayout1).getVisibility());
        tab.findViewById(R.id.gotoList).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.relativeLayout1).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.relativeLayout2).getVisibility());
    }

    @Test
    public void job3_markerTapOpensStationPopupWithItsButtons() {
        TabActivity1 tab = mapFace();
        // After the camera move, station 5 sits at the centre, so the tap lands on its marker and
        // the popup asks for that station's info.
        tapMap(tab, S5_LAT, S5_LNG);
        waitFor(() -> shadowOf(app).getLatestPopupWindow() != null);
        assertEquals("5", last("/station/get_info").get("station_id"));
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        View v = pop.getContentView();
        assertEquals("建国门充电站", text(v, R.id.title));
        assertEquals("国网电动", text(v, R.id.operator_title));
        // Four fields joined by spaces: electricity price, service price, parking price and the
        // slow-gun counts.
        assertEquals("0.80元/度 0.50元/度 0元/小时 慢充:3/4", text(v, R.id.elty_price) + " " + text(v, R.id.service_price)
                + " " + text(v, R.id.parking_price) + " " + text(v, R.id.speed3));
        // The distance text is MapUtils' own line distance between fix and station with km
        // appended, so it matches whatever rounding that method applies.
        assertEquals(MapUtils.calculateLineDistance(new LatLng(LAT, LNG), new LatLng(S5_LAT, S5_LNG)) + "km", text(v, R.id.distance));
        v.findViewById(R.id.detail).performClick();
        Intent detail = shadowOf(tab).getNextStartedActivity();
        assertEquals(StationDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("5", detail.getStringExtra("poi"));
        v.findViewById(R.id.commit).performClick();
        assertEquals(AllCommentActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
        // Navigating must close the popup before it starts NaviActivity for station 5.
        v.findViewById(R.id.gotoNavi).performClick();
        assertFalse(pop.isShowing());
        assertEquals(1f, tab.getWindow().getAttributes().alpha, 0); // no longer dimmed
        assertNavi(shadowOf(tab).getNextStartedActivity(), S5_LAT, S5_LNG);
    }

    @Test
    public void job4_mapControlsTrafficZoomWithinLimitsAndBackToMe() {
        TabActivity1 tab = mapFace();
        AMap map = map(tab);
        tab.findViewById(R.id.trafficBtn).performClick();
        assertEquals(true, field(map, "trafficEnabled"));
        tab.findViewById(R.id.trafficBtn).performClick();
        assertEquals(false, field(map, "trafficEnabled"));
        // Six presses reach the 19 ceiling, and the toast shows a press was refused.
        for (int i = 0; i < 6; i++) {
            tab.findViewById(R.id.zoomlargeBtn).performClick();
        }
        assertEquals(19f, map.getCameraPosition().zoom, 0);
        assertEquals("已是最大级别", lastToast());
        // Seventeen presses from 19 would reach 2 unchecked; the floor holds the zoom at 3 and the
        // refused press shows the toast.
        for (int i = 0; i < 17; i++) {
            tab.findViewById(R.id.zoomSmallBtn).performClick();
        }
        assertEquals(3f, map.getCameraPosition().zoom, 0);
        assertEquals("已是最小级别", lastToast());
        // Moving the camera elsewhere first proves locationBtn brings it back to the planted fix.
        map.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(31.23, 121.47)));
        tab.findViewById(R.id.locationBtn).performClick();
        CameraPosition camera = map.getCameraPosition();
        // Compared as strings, so both coordinates must match exactly.
        assertEquals(LAT + "," + LNG, camera.target.latitude + "," + camera.target.longitude);
    }

    @Test
    public void job5_chosenCityShowsInTheTab() {
        TabActivity1 tab = stationTab();
        tab.findViewById(R.id.city).performClick();
        IntentForResult req = startedForResult(tab, 301);
        CityActivity city = launch(CityActivity.class, req.intent);
        ListView list = city.findViewById(R.id.list);
        // Row 2 of the city list is chosen, and the tab must then show 广州.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertTrue(city.isFinishing());
        // Handed back with the result code and data CityActivity set before finishing.
        shadowOf(tab).receiveResult(req.intent, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
        assertEquals("广州", text(tab, R.id.city));
    }

    @Test
    public void job6_searchedPlaceIsKeptInHistoryAndMovesTheMap() {
        TabActivity1 tab = stationTab();
        tab.findViewById(R.id.gotoSearch).performClick();
        IntentForResult req = startedForResult(tab, 303);
        SearchAddressActivity search = launch(SearchAddressActivity.class, req.intent);
        ((EditText) search.findViewById(R.id.editext)).setText("北京");
        // rightText1 runs the search, and the header switching to 搜索结果 shows the results are in.
        search.findViewById(R.id.rightText1).performClick();
        waitFor(() -> "搜索结果".equals(text(search, R.id.searchRescult)));
        assertTrue(texts(search).contains("北京站\n"));
        ListView list = search.findViewById(R.id.list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        shadowOf(tab).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        CameraPosition camera = map(tab).getCameraPosition();
        // The camera must centre on the chosen place's coordinates.
        assertEquals("39.9029,116.427", camera.target.latitude + "," + camera.target.longitude);
        // A new search screen shows its history, which must hold the place picked above, and
        // choosing it returns that place's name and lat.
        SearchAddressActivity again = launch(SearchAddressActivity.class, new Intent(app, SearchAddressActivity.class));
        assertEquals("搜索记录", text(again, R.id.searchRescult));
        assertTrue(texts(again).contains("北京站\n"));
        ListView history = again.findViewById(R.id.list);
        history.performItemClick(history.getAdapter().getView(0, null, history), 0, 0);
        assertEquals("北京站 39.9029", shadowOf(again).getResultIntent().getStringExtra("name") + " "
                + shadowOf(again).getResultIntent().getStringExtra("lat"));
    }

    @Test
    public void job7_savedFiltersRefetchTheMarkers() {
        TabActivity1 tab = mapFace();
        tab.findViewById(R.id.filterBtn).performClick();
        IntentForResult req = startedForResult(tab, 302);
        FilterActivity filter = launch(FilterActivity.class, req.intent);
        // Free parking on, mcType tapped, distance 5; against the defaults 20 0 0 1 1 1, the
        // expected 5 1 0 1 1 0 shows the tap turned slow guns off.
        filter.findViewById(R.id.freeParkBtn).performClick();
        filter.findViewById(R.id.mcType).performClick();
        ((SeekBar) filter.findViewById(R.id.progress)).setProgress(5);
        filter.findViewById(R.id.configBtn).performClick();
        assertEquals("保存成功", lastToast());
        // The current list object is kept so the wait can tell when the tab replaces it with a new
        // marker list.
        Object shown = field(tab, "markerList");
        shadowOf(tab).receiveResult(req.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        waitFor(() -> field(tab, "markerList") != shown);
        Map<String, String> r = last("/map/get_list");
        assertEquals("5 1 0 1 1 0", r.get("distance") + " " + r.get("free_parking") + " " + r.get("has_free") + " "
                + r.get("flash") + " " + r.get("quick") + " " + r.get("slow"));
        // Three stations match the saved filters.
        assertEquals(3, markerCount(tab));
    }

    @Test
    public void job8_shakeNavigatesOnlyWithTheSettingOn() throws InterruptedException {
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Registered before the tab starts, so the sensor exists when the tab looks for it.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
        TabActivity1 tab = stationTab();
        shake(accelerometer);
        // With the setting still off, a shake starts nothing.
        assertNull(shadowOf(tab).getNextStartedActivity());
        TabActivity4 me = launch(TabActivity4.class, shadowOf(shadowOf(tabHost).getSpecByTag("我的")).getContentAsIntent());
        me.findViewById(R.id.rightImg1).performClick();
        SettingActivity setting = launch(SettingActivity.class, shadowOf(me).getNextStartedActivity());
        // tuijianBtn turns the shake recommendation on, as its toast confirms.
        setting.findViewById(R.id.tuijianBtn).performClick();
        assertEquals("开启摇一摇智能推荐电站功能", lastToast());
        Thread.sleep(1600); // ShakeUtils counts one shake per 1.5 s of wall-clock time
        shake(accelerometer);
        // The navigation intent must carry the planted fix's coordinates.
        assertNavi(shadowOf(tab).getNextStartedActivity(), LAT, LNG);
    }

    @Test
    public void job13_rowAndDetailNavigateToTheStationWithItsDistance() {
        TabActivity1 tab = stationTab();
        ListView list = tab.findViewById(R.id.list);
        View row = list.getAdapter().getView(1, null, list);
        MapBean station = (MapBean) list.getAdapter().getItem(1);
        // Row 1's station gives the coordinates that every navigation below must carry.
        double lat = Double.parseDouble(station.getLat()), lng = Double.parseDouble(station.getLng());
        row.findViewById(R.id.gotoNavi).performClick();
        Intent navi = shadowOf(tab).getNextStartedActivity();
        assertNavi(navi, lat, lng);
        NaviActivity naviActivity = launch(NaviActivity.class, navi);
        // NaviActivity shows the MapUtils line distance between fix and station, with 公里 appended.
        assertEquals("距离 " + MapUtils.calculateLineDistance(new LatLng(LAT, LNG), new LatLng(lat, lng)) + "公里",
                text(naviActivity, R.id.distance));
        list.performItemClick(row, 1, 1);
        StationDetailActivity detail = launch(StationDetailActivity.class, shadowOf(tab).getNextStartedActivity());
        // Waits until the detail page's navigate button has a listener before clicking it.
        waitFor(() -> detail.findViewById(R.id.gotoNavi).hasOnClickListeners());
        detail.findViewById(R.id.gotoNavi).performClick();
        assertNavi(shadowOf(detail).getNextStartedActivity(), lat, lng);

        // Once a package with this name is installed, the row's navigate button starts a route uri
        // instead, with the station as dlat and dlon.
        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        shadowOf(app.getPackageManager()).installPackage(amap);
        row.findViewById(R.id.gotoNavi).performClick();
        Uri route = shadowOf(tab).getNextStartedActivity().getData();
        assertEquals(lat + "," + lng, route.getQueryParameter("dlat") + "," + route.getQueryParameter("dlon"));
        assertEquals("0", route.getQueryParameter("dev")); // the map's points are already offset
    }
}
