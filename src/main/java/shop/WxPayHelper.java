/*
 * Builds a WeChat Pay PayReq from server-supplied ApiParams and sends it through the application's
 * WeChat API object. pay is the only entry point; when params is null it just logs a warning and
 * sends nothing. The app id comes from WeixinConfig, and the order fields are read from params by
 * key. The context's application context must be an AppContext, or the cast throws
 * ClassCastException.
 */
package shop;

import android.content.Context;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.controler.ApiParams;
import cn.dradaria.nubiashop.utils.LogUtils;

import com.tencent.mm.opensdk.modelpay.PayReq;

import share.WeixinConfig;

public class WxPayHelper {
    private static final String TAG = "WxPay";

    private Context context;

    public WxPayHelper(Context context) {
        this.context = context;
    }

    public void pay(ApiParams params) {
        sendPayRequest(params);
    }

    private void sendPayRequest(ApiParams params) {
        if (params == null) {
            LogUtils.warnWithTag(TAG, "params is null");
            return;
        }
        LogUtils.infoWithTag(TAG, "sendRequest:" + params.toString());

        final PayReq req = new PayReq();
        req.appId = WeixinConfig.getAppId();
        LogUtils.infoWithTag(TAG, "sendRequest:" + req.appId);
        req.partnerId = "YOUR_PARTNER_ID";
        LogUtils.infoWithTag(TAG, "sendRequest:" + req.partnerId);
        // The keys read from params must be exactly prepayId, package, nonceStr, timeStamp and
        // sign; a missing key leaves whatever params.get returns for it.
        req.prepayId = params.get("prepayId");
        LogUtils.infoWithTag(TAG, "sendRequest:" + req.prepayId);
        req.packageValue = params.get("package");
        LogUtils.infoWithTag(TAG, "sendRequest:" + req.packageValue);
        req.nonceStr = params.get("nonceStr");
        LogUtils.infoWithTag(TAG, "sendRequest:" + req.nonceStr);
        req.timeStamp = params.get("timeStamp");
        LogUtils.infoWithTag(TAG, "sendRequest:" + req.timeStamp);
        req.sign = params.get("sign");

        AppContext appContext = (AppContext) context.getApplicationContext();
        appContext.getWxApi().sendReq(req);
    }
}
