/*
 * Returns the Weibo app key, choosing between two values by FeatureGate.isSupported().
 */
package share;

import cn.dradaria.nubiashop.utils.FeatureGate;

public final class WeiboConfig {
    public static String getAppKey() {
        if (FeatureGate.isSupported()) {
            return "WEIBO_APP_KEY_PLACEHOLDER_1";
        } else {
            return "WEIBO_APP_KEY_PLACEHOLDER_2";
        }
    }
}
