/*
 * Returns the WeChat app id, choosing between two values by FeatureGate.isSupported().
 */
package share;

import cn.dradaria.nubiashop.utils.FeatureGate;

public final class WeixinConfig {
    public static String getAppId(){
        if(FeatureGate.isSupported()){
            return "WEIXIN_APP_ID_PLACEHOLDER_1";
        } else {
            return "WEIXIN_APP_ID_PLACEHOLDER_2";
        }
    }
}
