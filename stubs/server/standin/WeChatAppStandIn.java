package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

/**
 * Stand-in for the WeChat app's answer to a payment (the app is not on the Robolectric device).
 * WeChat answers a pay request by starting {@code <package>.wxapi.WXPayEntryActivity} through the
 * OpenSDK's message channel; {@link #answerPay} sends that answer the same way, with errCode -2
 * (cancelled: unpaid) unless a test has set the next errCode ({@link #setNextErrCode}, 0 = paid).
 * The OpenSDK's check that the WeChat app is installed and genuine (its signature) stays in force,
 * so the app's pay request itself ends at "WeChat not installed"; a test calls {@link #answerPay}
 * where WeChat would answer.
 */
public class WeChatAppStandIn {

    private static Integer nextErrCode;

    /** Test hook: the next answer carries this errCode. */
    public static synchronized void setNextErrCode(int errCode) {
        nextErrCode = errCode;
    }

    /** Answers the payment of this prepay id as WeChat does; returns the intent that starts the app's entry. */
    public static Intent answerPay(Application app, String prepayId) {
        PayResp resp = new PayResp();
        resp.prepayId = prepayId;
        synchronized (WeChatAppStandIn.class) {
            resp.errCode = nextErrCode != null ? nextErrCode : BaseResp.ErrCode.ERR_USER_CANCEL;
            nextErrCode = null;
        }
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + ".wxapi.WXPayEntryActivity";
        args.content = "weixin://pay/" + prepayId;
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        return shadowOf(app).getNextStartedActivity();
    }
}
