package core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.help.Tip;

import java.util.ArrayList;
import java.util.List;

import map.search.GeocodeLookup;
import search.TipsSearcher;

/**
 * Stand-in for the AMap search SDK's bundled input-tips search (the app names it
 * core.LocalInputtipsSearch), which asks AMap's servers. It answers from the stand-in place table
 * (core/places.tsv): the places whose name or address holds the keyword, those
 * in the given city first, delivered to the listener on the main thread with code 1000.
 */
public class LocalInputtipsSearch implements GeocodeLookup {

    public static final int CODE_OK = 1000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final TipsSearcher.TipsListener listener;

    public LocalInputtipsSearch(Context context, TipsSearcher.TipsListener listener) {
        this.listener = listener;
    }

    @Override
    public void lookup(String keyword, String city) {
        final List<Tip> tips = new ArrayList<Tip>();
        for (PlaceData.Place p : PlaceData.search(keyword, city)) {
            Tip tip = new Tip();
            tip.setName(p.name);
            tip.setDistrict(p.province + (p.city.equals(p.province) ? "" : p.city) + p.district);
            tip.setAddress(p.address);
            tip.setPostion(new LatLonPoint(p.latitude, p.longitude));
            tips.add(tip);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onTipsResult(tips, CODE_OK);
                }
            }
        });
    }
}
