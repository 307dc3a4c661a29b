/*
 * Stand-in for the AMap search SDK's GeocodeResult. Forward geocoding is never asked for, so it
 * carries nothing; it only types OnGeocodeSearchListener.onGeocodeSearched.
 */
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
