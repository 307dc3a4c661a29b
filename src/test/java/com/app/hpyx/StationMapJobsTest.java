package com.app.hpyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.app.hpyx.bean.MapBean;
import com.app.hpyx.utils.MapUtils;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/** Issue 5, jobs 1–8 and 13: the station tab (TabActivity1), its map and navigation. */
public class StationMapJobsTest extends AppTestBase {
    // The fix: a few metres from station 5 (建国门充电站, slow piles only, one flat tariff).
    static final double LAT = 39.9080, LNG = 116.4350, S5_LAT = 39.9079, S5_LNG = 116.4352;
    private TabHost tabHost;

    /** Home → tab 电桩 with location granted and a GPS fix; returns once the list is shown. */
    private TabActivity1 stationTab() {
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
        tab.findViewById(R.id.rightImg1).performClick();
        waitFor(() -> markerCount(tab) > 0);
        return tab;
    }

    private static AMap map(Activity a) {
        return ((MapView) a.findViewById(R.id.map)).getMap();
    }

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
        return ((List<?>) field(map(a), "markers")).size();
    }

    private static Map<String, String> last(String path) {
        List<Map<String, String>> r = backend.requests(path);
        return r.get(r.size() - 1);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void assertNavi(Intent i, double lat, double lon) {
        assertEquals(NaviActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(lat, i.getDoubleExtra("lat", 0), 1e-9);
        assertEquals(lon, i.getDoubleExtra("lon", 0), 1e-9);
    }

    @Test
    public void job1_listShowsNearestStationsByDrivingTimeWithFreeGuns() {
        TabActivity1 tab = stationTab();
        assertEquals("北京", text(tab, R.id.city));
        assertEquals("" + LNG, last("/smart/get_list").get("lng"));
        assertEquals("" + LAT, last("/smart/get_list").get("lat"));
        ListView list = tab.findViewById(R.id.list);
        assertEquals(5, list.getAdapter().getCount());
        for (int i = 1; i < 5; i++) {
            assertTrue(((MapBean) list.getAdapter().getItem(i - 1)).getDuration() <= ((MapBean) list.getAdapter().getItem(i)).getDuration());
        }
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("建国门充电站", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("预计用时：3秒", ((TextView) row.findViewById(R.id.duration)).getText().toString());
        assertEquals("慢充: 3", ((TextView) row.findViewById(R.id.mcNum)).getText().toString());
    }

    @Test
    public void job2_mapFaceFlipsInWithFilteredMarkersAndBack() {
        TabActivity1 tab = mapFace();
        Map<String, String> req = last("/map/get_list");
        assertEquals("20", req.get("distance"));
        assertEquals("0" + "0" + "1" + "1" + "1", req.get("free_parking") + req.get("has_free") + req.get("flash") + req.get("quick") + req.get("slow"));
        assertEquals(8, markerCount(tab));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.relativeLayout2).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.relativeLayout1).getVisibility());
        tab.findViewById(R.id.gotoList).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.relativeLayout1).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.relativeLayout2).getVisibility());
    }
}
