/*
 * Stand-in for the AMap 3D map SDK's AMap, the map behind a MapView. It draws nothing: it keeps
 * the markers, the camera (target and zoom) and the listeners. Taps on the MapView reach the
 * marker under the finger or, elsewhere, the map-click listener with the point under the finger
 * (Web-Mercator projection, 256 dp tiles, the camera target at the view's centre). My-location
 * is handed on to Android's LocationManager (GPS and network providers).
 */
package com.amap.api.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    private static final float MIN_ZOOM = 3;
    private static final float MAX_ZOOM = 19;

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    // Tiananmen at zoom 10, where a new map starts.
    private LatLng target = new LatLng(39.90923, 116.397428);
    private float zoom = 10;
    private boolean trafficEnabled;

    private boolean myLocationEnabled;
    private MyLocationStyle myLocationStyle = new MyLocationStyle();
    private Location myLocation;
    private OnMyLocationChangeListener onMyLocationChangeListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMapClickListener onMapClickListener;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
            if (isSingleFix()) {
                stopLocating();
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    AMap(MapView mapView) {
        this.mapView = mapView;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom);
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.zoom));
        }
    }

    /** The stand-in does not animate: the camera is where the update puts it at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        onMyLocationChangeListener = listener;
    }

    /** The last fix handed to the my-location listener, or null. */
    public Location getMyLocation() {
        return myLocation;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        startLocating();
    }

    /** A new style restarts locating with its type and interval. */
    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
        startLocating();
    }

    /**
     * Called by MapView for a tap at (x, y) in its own pixels. The newest marker whose 48 dp pin
     * (anchored at its bottom centre) holds the point gets the tap; otherwise the map does.
     */
    void onTap(float x, float y) {
        double scale = worldSize();
        double half = 24 * mapView.getResources().getDisplayMetrics().density;
        double cx = worldX(target.longitude, scale);
        double cy = worldY(target.latitude, scale);
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (!marker.isVisible() || marker.getPosition() == null) {
                continue;
            }
            double mx = mapView.getWidth() / 2.0 + worldX(marker.getPosition().longitude, scale) - cx;
            double my = mapView.getHeight() / 2.0 + worldY(marker.getPosition().latitude, scale) - cy;
            if (Math.abs(x - mx) <= half && y <= my && y >= my - 2 * half) {
                if (onMarkerClickListener != null) {
                    onMarkerClickListener.onMarkerClick(marker);
                }
                return;
            }
        }
        if (onMapClickListener != null) {
            double wx = cx + x - mapView.getWidth() / 2.0;
            double wy = cy + y - mapView.getHeight() / 2.0;
            double lon = wx / scale * 360 - 180;
            double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / scale))));
            onMapClickListener.onMapClick(new LatLng(lat, lon));
        }
    }

    /** Width of the whole world in pixels at the current zoom. */
    private double worldSize() {
        return 256 * mapView.getResources().getDisplayMetrics().density * Math.pow(2, zoom);
    }

    private static double worldX(double longitude, double scale) {
        return (longitude + 180) / 360 * scale;
    }

    private static double worldY(double latitude, double scale) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * scale;
    }

    /** Types 0 (show) and 1 (locate) take a single fix; the others keep locating. */
    private boolean isSingleFix() {
        return myLocationStyle.getMyLocationType() <= MyLocationStyle.LOCATION_TYPE_LOCATE;
    }

    /**
     * Drops any running request, then, if my-location is on and a location permission is held,
     * hands on the newest last-known fix and asks the providers for more: one fix for the
     * single-fix types, otherwise one every interval.
     */
    private void startLocating() {
        stopLocating();
        if (!myLocationEnabled) {
            return;
        }
        Context context = mapView.getContext();
        boolean fine = context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION,
                Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
        boolean coarse = context.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION,
                Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = new ArrayList<>();
        List<String> all = locationManager.getAllProviders();
        if (fine && all.contains(LocationManager.GPS_PROVIDER)) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if ((fine || coarse) && all.contains(LocationManager.NETWORK_PROVIDER)) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        Location last = null;
        for (String provider : providers) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime())) {
                last = location;
            }
        }
        if (last != null) {
            final Location fix = last;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(fix);
                }
            });
            if (isSingleFix()) {
                return;
            }
        }
        for (String provider : providers) {
            locationManager.requestLocationUpdates(provider, myLocationStyle.getInterval(), 0,
                    locationListener, Looper.getMainLooper());
        }
    }

    void stopLocating() {
        handler.removeCallbacksAndMessages(null);
        LocationManager locationManager = (LocationManager) mapView.getContext().getSystemService(Context.LOCATION_SERVICE);
        locationManager.removeUpdates(locationListener);
    }

    /** Types 1 to 4 keep the view on the user; 0 and the no-centre types 5 to 7 do not. */
    private void deliver(Location location) {
        myLocation = location;
        int type = myLocationStyle.getMyLocationType();
        if (type >= 1 && type <= 4) {
            target = new LatLng(location.getLatitude(), location.getLongitude());
        }
        if (onMyLocationChangeListener != null) {
            onMyLocationChangeListener.onMyLocationChange(location);
        }
    }
}
