/*
 * Holds one nearby station as a list row. Its server fields are the id, title, distance,
 * coordinates and Speed counts per charger type, and all of them are text. Two further fields are
 * filled in on the client later. Of these, duration alone is an int.
 */
package com.app.hpyx.bean;

import java.util.List;

/**
 * 附近电站（首页列表）
 */
public class MapBean {

    /**
     * lat and lng are parsed as doubles by the map. distance is the server's distance in km.
     */
    private String station_id;
    private String title;
    private String distance;
    private String lat;
    private String lng;
    private List<Speed> speed;

    /**
     * Client-side only: driving duration and distance (metres, as text) from the route search.
     */
    private int duration;
    /**
     * realDistance is kept apart from distance, so the server's figure stays intact after the
     * route result arrives. It is null until set.
     */
    private String realDistance;

    public String getStation_id() {
        return station_id;
    }

    public void setStation_id(String station_id) {
        this.station_id = station_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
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

    public List<Speed> getSpeed() {
        return speed;
    }

    public void setSpeed(List<Speed> speed) {
        this.speed = speed;
    }

    /**
     * duration defaults to 0, so a zero value cannot be told apart from a route that has not been
     * computed yet.
     */
    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getRealDistance() {
        return realDistance;
    }

    public void setRealDistance(String realDistance) {
        this.realDistance = realDistance;
    }
}
