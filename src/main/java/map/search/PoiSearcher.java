/*
 * Covers point-of-interest search: setting the listener, searching within a SearchBound, and
 * cancelling.
 */
package map.search;

public interface PoiSearcher {
    void cancel();
    void searchPoi(com.amap.api.services.poisearch.PoiSearch.SearchBound query);
    void setOnPoiSearchListener(com.amap.api.services.poisearch.PoiSearch.OnPoiSearchListener onPoiSearchListener);
}
