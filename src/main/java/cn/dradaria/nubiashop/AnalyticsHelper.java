/*
 * Turns the open activities into a short page label and sends custom analytics events.
 * getCurrentPageName asks AppManager about a fixed list of activity classes. trackEvent hands the
 * tag and metadata to SingleThreadRunner, which later calls ReYunTracker.
 */
package cn.dradaria.nubiashop;

import android.content.Context;

import cn.dradaria.nubiashop.ui.homepage.IntelligentEcologyActivity;
import cn.dradaria.nubiashop.ui.homepage.SearchActivity;
import cn.dradaria.nubiashop.utils.ReYunTracker;
import cn.dradaria.nubiashop.utils.SingleThreadRunner;

import java.util.Map;

public class AnalyticsHelper {
    /**
     * Checks run in a fixed order and the first class AppManager reports decides the label. With
     * both SearchActivity and MainActivity present the result is "search". When none match, "buy"
     * is returned.
     */
    public static String getCurrentPageName() {
        if (AppManager.getInstance().hasActivity(SearchActivity.class)) {
            return "search";
        }
        if (AppManager.getInstance().hasActivity(AggregateNormalActivity.class)) {
            return "phone_z";
        }
        if (AppManager.getInstance().hasActivity(AggregateRedMagicActivity.class)) {
            return "phone_red";
        }
        if (AppManager.getInstance().hasActivity(IntelligentEcologyActivity.class)) {
            return "intelligence";
        }
        if (AppManager.getInstance().hasActivity(MainActivity.class)) {
            return "shop";
        }
        return "buy";
    }

    public static void trackEvent(Context context, String eventTag, Map<String, String> metaData) {
        // The runnable keeps references to eventTag and metaData, so any change the caller makes
        // to the map before the runner executes can reach the tracker.
        SingleThreadRunner.getInstance().post(new Runnable() {
            @Override
            public void run() {
                ReYunTracker.trackCustomEvent(eventTag, metaData);
            }
        });
    }
}
