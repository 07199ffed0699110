package com.amap.api.services.geocoder;

/**
 * Stand-in for the AMap search SDK's forward-geocoding result. The app only names the type in its
 * geocode listener; no forward geocoding is asked for.
 */
public class GeocodeResult {
}
