/*
 * Part of the stand-in for the AMap search SDK, with no counterpart in it: the real searches ask
 * AMap's servers, which cannot be had. This reads the stand-in's small data set, places.tsv beside
 * this class on the class path: districts of a few Chinese cities (province, city, district,
 * citycode, centre) and some places in those cities (name, address, point).
 */
package com.amap.api.services.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads places.tsv on the first call to districts() or places() and keeps the result, splitting
 * rows tagged D into districts and rows tagged P into places; the nearest-district and
 * nearest-place searches scan these lists by haversine distance and give null when a list is
 * empty.
 */
public final class PlaceData {

    public static final class District {
        public final String province;
        public final String city;
        public final String district;
        public final String cityCode;
        public final double latitude;
        public final double longitude;

        District(String[] f) {
            province = f[1];
            city = f[2];
            district = f[3];
            cityCode = f[4];
            latitude = Double.parseDouble(f[5]);
            longitude = Double.parseDouble(f[6]);
        }
    }

    public static final class Place {
        public final String city;
        public final String cityCode;
        public final String name;
        public final String address;
        public final double latitude;
        public final double longitude;

        Place(String[] f, String cityCode) {
            city = f[1];
            this.cityCode = cityCode;
            name = f[2];
            address = f[3];
            latitude = Double.parseDouble(f[4]);
            longitude = Double.parseDouble(f[5]);
        }
    }

    private static List<District> districts;
    private static List<Place> places;

    public static synchronized List<District> districts() {
        load();
        return districts;
    }

    public static synchronized List<Place> places() {
        load();
        return places;
    }

    public static District nearestDistrict(double latitude, double longitude) {
        District nearest = null;
        for (District d : districts()) {
            if (nearest == null || distance(latitude, longitude, d.latitude, d.longitude)
                    < distance(latitude, longitude, nearest.latitude, nearest.longitude)) {
                nearest = d;
            }
        }
        return nearest;
    }

    public static Place nearestPlace(double latitude, double longitude) {
        Place nearest = null;
        for (Place p : places()) {
            if (nearest == null || distance(latitude, longitude, p.latitude, p.longitude)
                    < distance(latitude, longitude, nearest.latitude, nearest.longitude)) {
                nearest = p;
            }
        }
        return nearest;
    }

    /** Great-circle (haversine) distance in metres. */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dLat = p2 - p1;
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(p1) * Math.cos(p2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private static void load() {
        if (districts != null) {
            return;
        }
        List<String[]> rows = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                PlaceData.class.getResourceAsStream("places.tsv"), "UTF-8"))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (!line.isEmpty() && !line.startsWith("#")) {
                    rows.add(line.split("\t"));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("places.tsv", e);
        }
        districts = new ArrayList<>();
        for (String[] f : rows) {
            if ("D".equals(f[0])) {
                districts.add(new District(f));
            }
        }
        places = new ArrayList<>();
        for (String[] f : rows) {
            if ("P".equals(f[0])) {
                // A place takes the citycode of the last district whose city equals its city
                // field, and keeps the empty default when none does.
                String cityCode = "";
                for (District d : districts) {
                    if (d.city.equals(f[1])) {
                        cityCode = d.cityCode;
                    }
                }
                places.add(new Place(f, cityCode));
            }
        }
    }
}
