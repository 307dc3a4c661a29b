package com.amap.api.maps.model;

/**
 * Stand-in for the AMap 3D map SDK's BitmapDescriptor: the image of a marker or of the
 * my-location point. The stand-in draws no map, so it only keeps the resource id.
 */
public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
