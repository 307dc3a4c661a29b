package com.amap.api.maps.model;

/**
 * Stand-in for the AMap 3D map SDK's BitmapDescriptorFactory.
 */
public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
