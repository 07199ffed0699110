package map.search;

/**
 * geocode returns nothing, so results arrive only through the set listener.
 */
public interface GeocodeSearcher {
    void setOnGeocodeSearchListener(h1.b_2.a_2 mOnGeocodeSearchListener);
    void geocode(h1.c_2 query);
}
