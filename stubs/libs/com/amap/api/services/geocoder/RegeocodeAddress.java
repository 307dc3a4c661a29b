/*
 * Stand-in for the AMap search SDK's RegeocodeAddress: the address of a reverse-geocoded point.
 */
package com.amap.api.services.geocoder;

/**
 * Only six read-only fields here; the SDK's RegeocodeAddress also has setters and more parts, such
 * as township and nearby POIs.
 */
public class RegeocodeAddress {
    private final String formatAddress;
    private final String country;
    private final String province;
    private final String city;
    private final String district;
    private final String cityCode;

    RegeocodeAddress(String formatAddress, String country, String province, String city,
                     String district, String cityCode) {
        this.formatAddress = formatAddress;
        this.country = country;
        this.province = province;
        this.city = city;
        this.district = district;
        this.cityCode = cityCode;
    }

    public String getFormatAddress() {
        return formatAddress;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getCityCode() {
        return cityCode;
    }
}
