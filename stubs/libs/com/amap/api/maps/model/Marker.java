/*
 * Stand-in for the AMap 3D map SDK's Marker: a point on the map that AMap.addMarker returns
 * and that a tap on its spot hands to the marker-click listener.
 */
package com.amap.api.maps.model;

public final class Marker {
    private final LatLng position;
    private final boolean visible;
    private final boolean flat;
    private final String title;
    private boolean infoWindowEnable = true;

    public Marker(MarkerOptions options) {
        position = options.position;
        visible = options.visible;
        flat = options.flat;
        title = options.title;
    }

    public LatLng getPosition() {
        return position;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isFlat() {
        return flat;
    }

    public String getTitle() {
        return title;
    }

    public void setInfoWindowEnable(boolean enable) {
        infoWindowEnable = enable;
    }
}
