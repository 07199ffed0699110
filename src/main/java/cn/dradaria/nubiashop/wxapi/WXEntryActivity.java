/*
 * Receives WeChat SDK results: the app's IWXAPI hands each incoming Intent to this activity, which
 * dispatches to onReq or onResp. Authorization responses are forwarded to ThirdLoginManager, and a
 * successful response triggers the weixin_share_success broadcast. The activity finishes after
 * every response.
 */
package cn.dradaria.nubiashop.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.third.login.ThirdLoginManager;
import cn.dradaria.nubiashop.utils.LogUtils;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXEntryActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.warnWithTag(TAG, "WXEntryActivity onCreate");
        super.onCreate(savedInstanceState);
        AppContext context = (AppContext)(getApplicationContext());
        context.getWxApi().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        LogUtils.warnWithTag(TAG, "WXEntryActivity onNewIntent");
        super.onNewIntent(intent);
        // Replaces the stored Intent so that later getIntent calls see the newest one rather than
        // the launch Intent.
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
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            Intent data = new Intent();
            data.putExtra("error_code", resp.errCode);
            // The cast holds because the type check above limits this branch to SendAuth
            // responses. The extras carry the error code and the authorization code.
            data.putExtra("code", ((SendAuth.Resp)resp).code);
            ThirdLoginManager.INSTANCE.onAuthResult(0, resp.errCode, data);
        }
        // This check applies to every response type, so a successful authorization also sends the
        // broadcast.
        if (resp.errCode == 0) {
            AppContext.getContext().sendBroadcast(new Intent("weixin_share_success"));
        }
        finish();
    }

}
