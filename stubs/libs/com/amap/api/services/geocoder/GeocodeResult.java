package com.amap.api.services.geocoder;

/**
 * Stand-in for the AMap search SDK's GeocodeResult. Forward geocoding is never asked for, so it
 * carries nothing; it only types OnGeocodeSearchListener.onGeocodeSearched.
 */
public class GeocodeResult {
}
