/*
 * Sets the listener for results and starts a request from a RegeocodeQuery.
 */
package map.search;

public interface GeocodeSearcher {
    void setOnGeocodeSearchListener(geocode.GeocodeSearch.OnGeocodeSearchListener mOnGeocodeSearchListener);
    void geocode(geocode.RegeocodeQuery query);
}
