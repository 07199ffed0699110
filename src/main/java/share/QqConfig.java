/*
 * Returns the QQ app id, choosing between two values by FeatureGate.isSupported().
 */
package share;

import cn.dradaria.nubiashop.utils.FeatureGate;

public final class QqConfig {
    public static String getAppId(){
        if(FeatureGate.isSupported()){
            return "QQ_APP_ID_PLACEHOLDER_1";
        } else {
            return "QQ_APP_ID_PLACEHOLDER_2";
        }
    }
}
