/*
 * Bridges the WeChat SDK to the app: each intent that reaches the activity, at creation or later,
 * goes to the SDK handler, which calls back onReq or onResp; onResp turns pay responses into a
 * broadcast and then closes the activity.
 */
package cn.dradaria.nubiashop.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.utils.LogUtils;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * Receives WeChat Pay results, which handleIntent routes to onResp, and hands them to PayActivity
 * as the "action_pay_result" broadcast (pay_result: the errCode, "0" paid). It sets no layout and
 * closes after each response.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXPayEntryActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.warnWithTag(TAG, "WXPayEntryActivity onCreate");
        super.onCreate(savedInstanceState);
        // The application object must be AppContext, which holds the registered WeChat API;
        // handleIntent parses the intent and calls onReq or onResp on this activity.
        AppContext context = (AppContext)(getApplicationContext());
        context.getWxApi().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent when the running activity is
        // reused.
        setIntent(intent);
        AppContext context = (AppContext)(getApplicationContext());
        context.getWxApi().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        LogUtils.warnWithTag(TAG, "onReq->" + req.transaction);
    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtils.warnWithTag(TAG, "onResp->" + resp.errCode + ";" + resp.errStr + " type:" + resp.getType());
        // Responses of other types send no broadcast, but the activity still finishes below.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent result = new Intent("action_pay_result");
            result.putExtra("pay_result", String.valueOf(resp.errCode));
            sendBroadcast(result);
        }
        finish();
    }
}
