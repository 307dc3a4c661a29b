package com.app.hpyx.bean;

/**
 * 地图标记
 */
public class MapMarkerBean {

    /**
     * lat and lng are parsed as doubles. station_id opens the station popup.
     */
    private String station_id;
    private String lat;
    private String lng;

    public String getStation_id() {
        return station_id;
    }

    public void setStation_id(String station_id) {
        this.station_id = station_id;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }
}
