/*
 * Geocoding front that forwards queries and a listener to a GeocodeSearcher, loaded by reflection
 * or else built directly as a TagAdapter. When both attempts fail the wrapper stays null and every
 * call does nothing.
 */
package geocode;

import android.content.Context;

import com.amap.api.col.sl2.ex;
import com.amap.api.col.sl2.w0_2;
import com.amap.api.services.geocoder.GeocodeResult;

import map.search.GeocodeSearcher;
import core.ReflectUtils;
import core.TagAdapter;

public final class GeocodeSearch {
    private GeocodeSearcher wrapper;

    public GeocodeSearch(Context context) {
        super();
        this.wrapper = null;

        try {
            // The context is the sole constructor argument, matching the Context.class signature.
            this.wrapper = ((GeocodeSearcher)ReflectUtils.newInstance(context, w0_2.a(true), "com.amap.api.services.dynamic.GeocodeSearchWrapper", TagAdapter.class, new Class[]{Context.class}, new Object[]{context}));
        }
        catch(ex e) {
            e.printStackTrace();
        }

        // Fall back to the bundled implementation when the dynamic wrapper is unavailable
        if(this.wrapper == null) {
            try {
                this.wrapper = new TagAdapter(context);
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void getFromLocation(RegeocodeQuery query) {
        // A null wrapper means neither construction path succeeded; the query is dropped and no
        // listener call follows.
        if(this.wrapper != null) {
            this.wrapper.geocode(query);
        }
    }

    public final void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        if(this.wrapper != null) {
            this.wrapper.setOnGeocodeSearchListener(listener);
        }
    }

    /**
     * Callbacks the wrapper invokes; reverse results use this package's RegeocodeResult and
     * forward ones the library's GeocodeResult.
     */
    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

}
