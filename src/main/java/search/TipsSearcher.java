/*
 * Chooses an input-tip search backend once at construction. It first tries a dynamically loaded
 * wrapper, then falls back to LocalInputtipsSearch with the same context and listener. Results
 * reach the caller through TipsListener rather than a return value.
 */
package search;

import android.content.Context;

import com.amap.api.col.sl2.ex;
import com.amap.api.col.sl2.w0_2;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.help.Tip;

import java.util.List;

import core.LocalInputtipsSearch;
import core.WrapperLoader;
import map.search.GeocodeLookup;

public final class TipsSearcher {

    /**
     * 搜索异步接口
     */
    public interface TipsListener {
        void onTipsResult(List<Tip> tipList, int errorCode);
    }

    private GeocodeLookup wrapper = null;

    public TipsSearcher(Context context, TipsListener tipsListener) {
        try {
            wrapper = (GeocodeLookup) WrapperLoader.loadWrapper(context, w0_2.a(true),
                    "com.amap.api.services.dynamic.InputtipsSearchWrapper",
                    LocalInputtipsSearch.class,
                    new Class[]{Context.class, TipsListener.class},
                    new Object[]{context, tipsListener});
        } catch (ex e) {
            e.printStackTrace();
        }
        // If both attempts fail, wrapper stays null and requestTips returns without searching or
        // calling the listener.
        if (wrapper == null) {
            try {
                this.wrapper = new LocalInputtipsSearch(context, tipsListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 输入提示搜索异步接口
     *
     * @param keyword 待搜索的关键字
     * @param city    待搜索的城市
     * @throws AMapException
     */
    public final void requestTips(String keyword, String city) throws AMapException {
        if (wrapper != null) {
            wrapper.lookup(keyword, city);
        }
    }
}
