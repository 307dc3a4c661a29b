/*
 * Holds one searched place: its title, address and coordinates. The longitude is named lon, not
 * lng as in the station beans. The coordinates are text, so callers parse them before use.
 */
package com.app.hpyx.bean;

/**
 * 地址搜索记录，以 Json 存在本地
 */
public class PoiBean {

    private String title;
    private String address;
    private String lat;
    private String lon;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }
}
