/*
 * Looks up a location from a city and an address; a lookup may throw the map SDK's AMapException.
 */
package map.search;

import com.amap.api.services.core.AMapException;

public interface GeocodeLookup {
    void lookup(String city, String address) throws AMapException;
}
