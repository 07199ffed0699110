package core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.RegeocodeAddress;

import geocode.GeocodeSearch;
import geocode.RegeocodeQuery;
import geocode.RegeocodeResult;
import map.search.GeocodeSearcher;

/**
 * Stand-in for the AMap search SDK's bundled reverse geocoder (the app names it core.TagAdapter),
 * which asks AMap's servers. It answers from the stand-in place table
 * (core/places.tsv): the province, city and district of the nearest listed
 * place within 50 km of the query's point (empty when none is that near), delivered to the
 * listener on the main thread with code 1000.
 */
public class TagAdapter implements GeocodeSearcher {

    public static final int CODE_OK = 1000;
    private static final double RANGE_METERS = 50000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private GeocodeSearch.OnGeocodeSearchListener listener;

    public TagAdapter(Context context) {
    }

    @Override
    public void setOnGeocodeSearchListener(GeocodeSearch.OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    @Override
    public void geocode(final RegeocodeQuery query) {
        final RegeocodeAddress address = new RegeocodeAddress();
        LatLonPoint point = query.getPoint();
        PlaceData.Place place = point == null ? null
                : PlaceData.nearest(point.getLatitude(), point.getLongitude(), RANGE_METERS);
        if (place != null) {
            address.setProvince(place.province);
            address.setCity(place.city);
            address.setDistrict(place.district);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(new RegeocodeResult(query, address), CODE_OK);
                }
            }
        });
    }
}
