/*
 * Routes each command answer from the server to where it belongs. The app-level acks (register,
 * unregister, alias, topic set, unset and list, active) all go through deliver, which broadcasts
 * RECEIVE_MESSAGE_ACTION with the command name and the server's return code to a single package.
 * The device ack broadcasts nothing. It records the time and a flag in shared preferences, stores
 * the device id, and clears the service's re-create flag.
 */
package cn.dradaria.neopush.commons;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.dradaria.neopush.protocol.model.message.ActiveAck;
import cn.dradaria.neopush.protocol.model.message.RegisterMsg;
import cn.dradaria.neopush.protocol.model.message.SettingMsg;
import cn.dradaria.neopush.protocol.model.message.SubScribeMsg;
import cn.dradaria.neopush.service.NeoPushService;

/**
 * Hands the server's answers to commands on: the device's (SETDEVICEACK) are kept here, an app's
 * go to that app's PushMessageReceiver.
 */
public class CommandMessageHandler {

    private static final String TAG = "CommandMessageHandler";

    public static void onRegisterAck(Context context, RegisterMsg.RegAck ack) {
        deliver(context, ack.getPackageName(), Constant.ClientMessageType.REGISTER_APP, ack.getReturnCode());
    }

    public static void onUnRegisterAck(Context context, RegisterMsg.UnRegAck ack) {
        deliver(context, ack.getPackageName(), Constant.ClientMessageType.UNREGISTER_APP, ack.getReturnCode());
    }

    /**
     * Once the server has the device's details, they are sent again only after 24 h (see
     * NeoPushSocketManager's onOpen), and later connects use the device id it took.
     */
    public static void onSetDeviceAck(Context context, SettingMsg.SetDeviceAck ack) {
        // A non-zero code leaves the preferences, the device id and the re-create flag untouched,
        // so nothing records the device as set.
        if (ack.getReturnCode() != 0) {
            return;
        }
        // commit writes synchronously, so the time and the flag are on disk before the device id
        // is saved and the service flag is cleared.
        context.getSharedPreferences(Constant.SetDeviceTime, Context.MODE_PRIVATE).edit()
                .putLong("LastDeviceTime", System.currentTimeMillis())
                .putBoolean("HasSetDevice", true)
                .commit();
        // An id already stored is kept, so a repeated ack never replaces it.
        if (!AppUtil.isHasDeviceID(context)) {
            AppUtil.saveDeviceID(context, AppUtil.getDeviceId(context));
        }
        NeoPushService.setIsReCreate(false);
    }

    public static void onSetAliasAck(Context context, SettingMsg.SetAliasAck ack) {
        deliver(context, ack.getPackageName(), Constant.ClientMessageType.SET_ALIAS, ack.getReturnCode());
    }

    public static void onSetTopicAck(Context context, SubScribeMsg.SubAck ack) {
        deliver(context, ack.getPackageName(), Constant.ClientMessageType.SET_TOPIC, ack.getReturnCode());
    }

    public static void onUnsetTopicAck(Context context, SubScribeMsg.UnSubAck ack) {
        deliver(context, ack.getPackageName(), Constant.ClientMessageType.UNSET_TOPIC, ack.getReturnCode());
    }

    public static void onGetTopicsAck(Context context, SubScribeMsg.GetSubAck ack) {
        deliver(context, ack.getPackageName(), Constant.ClientMessageType.GET_TOPICS, ack.getReturnCode());
    }

    public static void onActiveAck(Context context, ActiveAck ack) {
        deliver(context, ack.getPackageName(), Constant.ClientMessageType.ACTIVE, ack.getReturnCode());
    }

    /**
     * An ack without a package name answers this app.
     */
    private static void deliver(Context context, String packageName, String command, int returnCode) {
        // Every ack is logged, whatever its return code, before the broadcast is sent.
        NeoLog.i(TAG, command + " of " + packageName + " returns " + returnCode);
        Intent intent = new Intent(Constant.RECEIVE_MESSAGE_ACTION);
        // Limiting the intent to one package means other apps listening for the same action do not
        // receive it. For example, an ack whose package name is null or "" goes to
        // context.getPackageName().
        intent.setPackage(TextUtils.isEmpty(packageName) ? context.getPackageName() : packageName);
        intent.putExtra(Constant.COMMAND, command);
        intent.putExtra(Constant.RESULT_CODE, returnCode);
        context.sendBroadcast(intent);
    }
}
