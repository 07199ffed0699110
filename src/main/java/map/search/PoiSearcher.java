package map.search;

/**
 * searchPoi returns nothing, so results arrive through the set listener.
 */
public interface PoiSearcher {
    void cancel();
    void searchPoi(l1.b_2.c_2 query);
    void setOnPoiSearchListener(l1.b_2.a_2 onPoiSearchListener);
}
