/*
 * Stand-in for the AMap 3D map SDK's AMapUtils.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.PlaceData;

public class AMapUtils {

    /**
     * Great-circle (haversine) distance between two points, in metres.
     */
    public static float calculateLineDistance(LatLng start, LatLng end) {
        return (float) PlaceData.distance(start.latitude, start.longitude, end.latitude, end.longitude);
    }
}
