package cn.dradaria.neopush.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import cn.dradaria.neopush.PushApplication;
import cn.dradaria.neopush.commons.AppUtil;
import cn.dradaria.neopush.commons.Constant;
import cn.dradaria.neopush.commons.NeoLog;
import cn.dradaria.neopush.commons.NeoPushSocketManager;
import cn.dradaria.neopush.commons.NetworkUtils;
import cn.dradaria.neopush.configuration.Configuration;
import cn.dradaria.neopush.protocol.model.BeatHeartConfig;
import cn.dradaria.neopush.protocol.model.ClientMessage;
import cn.dradaria.neopush.protocol.model.message.Active;
import cn.dradaria.neopush.protocol.model.message.Click;
import cn.dradaria.neopush.protocol.model.message.Delete;
import cn.dradaria.neopush.protocol.model.message.Down;
import cn.dradaria.neopush.protocol.model.message.Ping;
import cn.dradaria.neopush.protocol.model.message.RegisterMsg;
import cn.dradaria.neopush.protocol.model.message.SettingMsg;
import cn.dradaria.neopush.protocol.model.message.Show;
import cn.dradaria.neopush.protocol.model.message.SubScribeMsg;
import cn.dradaria.neopush.timers.PingTimer;

import java.util.HashMap;

/**
 * The push service. It turns the apps' commands (Constant.SEND_COMMAND) into messages of the push
 * connection (NeoPushSocketManager) and keeps the connection alive with heartbeats: while the
 * screen is on by a timer restarted at each answered ping (BEAT_HEART_NORMAL), while it is off by
 * the PING_TIMER alarm, which wakes the device to connect or ping; MORNING_WAKEUP starts the day
 * schedule over.
 */
public class NeoPushService extends Service {

    private static final String TAG = "NeoPushService";

    /** Time a heartbeat alarm keeps the device awake for its connect or ping. */
    private static final long ALARM_WAKE_LOCK_MS = 10 * 1000;

    /**
     * Each registered app's details, by package name pkg: pkg (reg id), pkg_alias, pkg_topics,
     * pkg_appid, pkg_appkey, pkg_SDK_Version (Integer).
     */
    private static final HashMap<String, Object> sSaveConfig = new HashMap<>();
    private static volatile long sReconnectTime;
    private static volatile boolean sIsReCreate;
    private static int sRequestId;

    private Handler mHandler;
    private final Runnable mTimerPing = new Runnable() {
        @Override
        public void run() {
            onTimerPing();
        }
    };

    /**
     * @return when the service last started a connect or a ping (ms).
     */
    public static long getreconnectTime() {
        return sReconnectTime;
    }

    /**
     * @return true when the system restarted this service after its process ended, until the
     * server has the device's details again.
     */
    public static boolean getIsReCreate() {
        return sIsReCreate;
    }

    public static void setIsReCreate(boolean reCreate) {
        sIsReCreate = reCreate;
    }

    public static HashMap<String, Object> getSaveConfig() {
        return sSaveConfig;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PushApplication.init(this);
        mHandler = new Handler(Looper.getMainLooper());
        Configuration.getInstance().initLocalConfiguration(this);
        PingTimer.INSTACE.startMorningCall(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            // Restarted by the system: connect again, and report the device on the next open.
            sIsReCreate = true;
            reconnect();
            return START_STICKY;
        }
        String action = intent.getAction();
        NeoLog.i(TAG, "onStartCommand " + action);
        if (Constant.SEND_COMMAND.equals(action)) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                handleCommand(extras);
            }
        } else if (Constant.BEAT_HEART_NORMAL.equals(action)) {
            scheduleTimerPing(intent.getBooleanExtra(Constant.IS_ON_OPEN, false));
        } else if (Constant.BEAT_HEART_RECONNECT.equals(action)) {
            reconnect();
        } else if (Constant.BEAT_HEART_STOP.equals(action)) {
            mHandler.removeCallbacks(mTimerPing);
            PingTimer.INSTACE.stopPingAlarm(this);
        } else if (Constant.PING_TIMER.equals(action)) {
            onAlarmPing();
        } else if (Constant.MORNING_WAKEUP.equals(action)) {
            Configuration.getInstance().resetPingInterval();
            onAlarmPing();
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private static synchronized int nextRequestId() {
        sRequestId = (sRequestId + 1) & 0xFF;
        return sRequestId;
    }

    private void handleCommand(Bundle extras) {
        String command = extras.getString(Constant.COMMAND);
        String pkg = extras.getString(Constant.PACKAGE_NAME);
        String regId = extras.getString(Constant.REG_ID);
        String alias = extras.getString(Constant.ALIAS);
        String topics = extras.getString(Constant.TOPICS);
        String appId = extras.getString(Constant.APPID);
        String appKey = extras.getString(Constant.APPKEY);
        long messageId = extras.getLong(Constant.MESSAGE_ID, -1);
        if (command == null) {
            return;
        }
        ClientMessage message = null;
        switch (command) {
            case Constant.ClientMessageType.REGISTER_APP:
                synchronized (sSaveConfig) {
                    sSaveConfig.put(pkg, regId);
                    sSaveConfig.put(pkg + "_alias", alias);
                    sSaveConfig.put(pkg + "_topics", topics);
                    sSaveConfig.put(pkg + "_appid", appId);
                    sSaveConfig.put(pkg + "_appkey", appKey);
                    sSaveConfig.put(pkg + "_SDK_Version", extras.getInt(pkg, 0));
                }
                message = new RegisterMsg.Register(pkg, alias, topics, regId, appId, appKey);
                break;
            case Constant.ClientMessageType.UNREGISTER_APP:
                message = new RegisterMsg.UnRegister(pkg, regId);
                break;
            case Constant.ClientMessageType.ACTIVE:
                message = new Active(pkg, regId, appId, appKey);
                break;
            case Constant.ClientMessageType.SET_ALIAS:
                synchronized (sSaveConfig) {
                    sSaveConfig.put(pkg + "_alias", alias);
                }
                message = new SettingMsg.SetAlias(nextRequestId(), pkg, regId, alias);
                break;
            case Constant.ClientMessageType.SET_TOPIC:
                message = new SubScribeMsg.SubScribe(nextRequestId(), pkg, regId, topics);
                break;
            case Constant.ClientMessageType.UNSET_TOPIC:
                message = new SubScribeMsg.UnSubscribe(nextRequestId(), pkg, regId, topics);
                break;
            case Constant.ClientMessageType.GET_TOPICS:
                message = new SubScribeMsg.GetSubScribe(pkg, regId);
                break;
            case Constant.ClientMessageType.SHOW:
                message = new Show(nextRequestId(), messageId);
                break;
            case Constant.ClientMessageType.SEND_CLECK:
                message = new Click(nextRequestId(), messageId);
                break;
            case Constant.ClientMessageType.DOWN:
                message = new Down(nextRequestId(), messageId);
                break;
            case Constant.ClientMessageType.DELETE:
                message = new Delete(nextRequestId(), messageId);
                break;
            default:
                NeoLog.i(TAG, "unknown command " + command);
                return;
        }
        sReconnectTime = System.currentTimeMillis();
        NeoPushSocketManager.INSTANCE.sendMessage(this, message);
    }

    /**
     * After an open (the current interval) or an answered ping (the next, longer one).
     */
    private void scheduleTimerPing(boolean isOnOpen) {
        mHandler.removeCallbacks(mTimerPing);
        PingTimer.INSTACE.stopPingAlarm(this);
        if (!BeatHeartConfig.getInstance().isBeatHeartOn()) {
            return;
        }
        Configuration configuration = Configuration.getInstance();
        long seconds = isOnOpen ? configuration.getCurrentWakeupInterval(this)
                : configuration.getNextWakeupInterval(this);
        mHandler.postDelayed(mTimerPing, seconds * 1000L);
    }

    private void onTimerPing() {
        NeoPushSocketManager manager = NeoPushSocketManager.INSTANCE;
        if (Constant.BEAT_HEART_BY_ALARM.equals(manager.getCurrentBeatHeartStyle())) {
            // The screen went off: the alarm takes over, as only it can wake the device.
            PingTimer.INSTACE.startPingAlarm(this, false);
            return;
        }
        Ping ping = new Ping(NetworkUtils.getNetworkType(this));
        if (manager.isConnect()) {
            manager.sendPing(ping);
        } else {
            sReconnectTime = System.currentTimeMillis();
            manager.sendPingMakePushActive(this, ping);
        }
    }

    /**
     * Pings when connected, else connects (the connection lets go of the wake lock and, with the
     * screen still off, closes again after a while); then sets the next alarm.
     */
    private void onAlarmPing() {
        if (!BeatHeartConfig.getInstance().isBeatHeartOn()) {
            return;
        }
        AppUtil.acquireLock(this, ALARM_WAKE_LOCK_MS);
        sReconnectTime = System.currentTimeMillis();
        NeoPushSocketManager.INSTANCE.sendPingMakePushActive(this, new Ping(NetworkUtils.getNetworkType(this)));
        PingTimer.INSTACE.startPingAlarm(this, true);
    }

    private void reconnect() {
        sReconnectTime = System.currentTimeMillis();
        NeoPushSocketManager.INSTANCE.reconnect(this);
    }
}
