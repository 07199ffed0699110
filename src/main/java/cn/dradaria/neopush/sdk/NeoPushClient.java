package cn.dradaria.neopush.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.dradaria.neopush.PushApplication;
import cn.dradaria.neopush.commons.AppUtil;
import cn.dradaria.neopush.commons.Constant;
import cn.dradaria.neopush.commons.NeoLog;

import java.util.UUID;

/**
 * The app's entry to push: each call becomes a Constant.SEND_COMMAND to the push service
 * (AppUtil.getPushServiceComponentName), whose answer comes back to the app's
 * PushMessageReceiver.
 */
public class NeoPushClient {

    private static final String TAG = "NeoPushClient";

    /**
     * Registers this app for push under its reg id, made once and kept.
     *
     * @param appId  the app's id at the push server
     * @param appKey its key, which signs the ticket request and checks the server's sign
     * @param topics topics to subscribe to, or null
     * @param alias  the alias to reach this device by (the user id), or null
     */
    public static void registerPush(Context context, String appId, String appKey, String topics, String alias) {
        Context app = context.getApplicationContext();
        PushApplication.init(app);
        String regId = SDKPrefEditor.getRegId(app);
        if (TextUtils.isEmpty(regId)) {
            regId = UUID.randomUUID().toString().replace("-", "");
            SDKPrefEditor.saveRegId(app, regId);
        }
        Bundle extras = new Bundle();
        extras.putString(Constant.APPID, appId);
        extras.putString(Constant.APPKEY, appKey);
        extras.putString(Constant.PACKAGE_NAME, app.getPackageName());
        extras.putString(Constant.REG_ID, regId);
        extras.putString(Constant.ALIAS, alias);
        extras.putString(Constant.TOPICS, topics);
        extras.putInt(app.getPackageName(), Constant.SDK_VERSION);
        sendCommand(app, Constant.ClientMessageType.REGISTER_APP, extras);
    }

    /**
     * Sets the alias of this app's registration; nothing is sent before the app has registered.
     */
    public static void setAlias(Context context, String alias) {
        Context app = context.getApplicationContext();
        PushApplication.init(app);
        String regId = SDKPrefEditor.getRegId(app);
        if (TextUtils.isEmpty(regId)) {
            NeoLog.i(TAG, "setAlias before registerPush");
            return;
        }
        Bundle extras = new Bundle();
        extras.putString(Constant.PACKAGE_NAME, app.getPackageName());
        extras.putString(Constant.REG_ID, regId);
        extras.putString(Constant.ALIAS, alias);
        sendCommand(app, Constant.ClientMessageType.SET_ALIAS, extras);
    }

    private static void sendCommand(Context context, String command, Bundle extras) {
        try {
            Intent intent = new Intent(Constant.SEND_COMMAND);
            intent.setComponent(AppUtil.getPushServiceComponentName(context));
            extras.putString(Constant.COMMAND, command);
            intent.putExtras(extras);
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
