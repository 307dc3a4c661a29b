/*
 * Stand-in for the AMap search SDK's GeocodeSearch, which asks AMap's servers. Reverse geocoding
 * here names the nearest district of the stand-in's data (PlaceData): country, province, city
 * (always ending in 市, also for municipalities), district and citycode; the formatted address
 * ends with the nearest place's name when one lies within the query radius. The constructor
 * declares no checked exception; the result arrives later on the main thread with code 1000.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PlaceData;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        double lat = query.point.getLatitude();
        double lon = query.point.getLongitude();
        PlaceData.District d = PlaceData.nearestDistrict(lat, lon);
        PlaceData.Place p = PlaceData.nearestPlace(lat, lon);
        String address = d.province + (d.province.equals(d.city) ? "" : d.city) + d.district;
        if (PlaceData.distance(lat, lon, p.latitude, p.longitude) <= query.radius) {
            address += p.name;
        }
        final RegeocodeResult result = new RegeocodeResult(
                new RegeocodeAddress(address, "中国", d.province, d.city, d.district, d.cityCode));
        final OnGeocodeSearchListener l = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onRegeocodeSearched(result, 1000);
                }
            }
        });
    }
}
