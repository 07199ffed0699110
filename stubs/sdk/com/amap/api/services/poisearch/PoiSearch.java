/*
 * Answers POI searches from the local place table through PlaceData instead of AMap's servers; the
 * lookup itself runs on the main thread inside the posted task, whereas the SDK searches off the
 * main thread and only then calls back on it.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import core.PlaceData;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap search SDK's POI search, which needs AMap's servers. It answers from the
 * stand-in place table (core/places.tsv): the places of the query's category
 * within the bound's radius, nearest first, one page of the query's page size, delivered to the
 * listener on the main thread with code 1000. Without a bound it searches by keyword in the
 * query's city.
 */
public class PoiSearch {

    public static final int CODE_OK = 1000;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String query;
        private final String category;
        private final String city;
        private int pageSize = 20;

        public Query(String query, String category, String city) {
            this.query = query;
            this.category = category;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int range;

        public SearchBound(LatLonPoint center, int range) {
            this.center = center;
            this.range = range;
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void searchPOIAsyn() {
        final Query q = query;
        final SearchBound b = bound;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPoiSearched(new PoiResult(search(q, b)), CODE_OK);
                }
            }
        });
    }

    private static ArrayList<PoiItem> search(Query q, SearchBound b) {
        List<PlaceData.Place> places;
        if (b != null) {
            places = PlaceData.around(b.center.getLatitude(), b.center.getLongitude(), b.range,
                    q.category);
            if (q.query != null && !q.query.isEmpty()) {
                List<PlaceData.Place> named = new ArrayList<PlaceData.Place>();
                for (PlaceData.Place p : places) {
                    if (p.name.contains(q.query) || p.address.contains(q.query)) {
                        named.add(p);
                    }
                }
                places = named;
            }
        } else {
            places = PlaceData.search(q.query, q.city);
        }
        ArrayList<PoiItem> items = new ArrayList<PoiItem>();
        // Only the first page is ever returned, since this Query has no page number, unlike the
        // SDK's Query with its setPageNum.
        for (int i = 0; i < places.size() && i < q.pageSize; i++) {
            PlaceData.Place p = places.get(i);
            PoiItem item = new PoiItem(new LatLonPoint(p.latitude, p.longitude), p.name, p.address);
            item.setProvinceName(p.province);
            item.setCityName(p.city);
            item.setAdName(p.district);
            items.add(item);
        }
        return items;
    }
}
