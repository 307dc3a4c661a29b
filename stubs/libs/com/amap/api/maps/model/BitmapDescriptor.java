/*
 * Stand-in for the AMap 3D map SDK's BitmapDescriptor: the image of a marker or of the
 * my-location point. The stand-in draws no map, so it only keeps the resource id.
 */
package com.amap.api.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
