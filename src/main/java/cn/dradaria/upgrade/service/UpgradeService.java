/*
 * Hosts an UpgradeWork as a started service: lifecycle calls are forwarded to it, each start
 * command is passed on after an optional switch to the foreground, and the work's termination
 * callback stops the service.
 */
package cn.dradaria.upgrade.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import cn.dradaria.upgrade.util.NuLog;

/**
 * Runs upgrade commands as a started service: below API 26 for every command, and from 26 on for
 * a ForegroundRunMode, which UpgradeScheduler starts with startForegroundService and the extras
 * notification_icon / notification_title.
 */
public class UpgradeService extends Service implements UpgradeWork.WorkListener {
    private static final String TAG = "UpgradeService";
    private static final String CHANNEL_ID = "upgrade";
    /** The id UpgradeWork shows its progress notification under, so that one replaces this one. */
    private static final int NOTIFICATION_ID = 3;

    private UpgradeWork mUpgradeWork = new UpgradeWork();

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the work's own onCreate, so any termination it reports from then on reaches
        // onWorkTerminated.
        mUpgradeWork.setWorkListener(this);
        mUpgradeWork.onCreate(this, TAG);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mUpgradeWork.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After a sticky restart the intent is null, so extras are read only from a real intent;
        // the icon extra alone selects the foreground path.
        if (intent != null && intent.hasExtra("notification_icon")) {
            startForeground(intent.getIntExtra("notification_icon", 0),
                    intent.getStringExtra("notification_title"));
        }
        mUpgradeWork.onStartCommand(intent);
        return START_STICKY;
    }

    private void startForeground(int icon, String title) {
        Notification.Builder builder;
        // From API 26 a notification needs a channel; creating an existing channel again does not
        // add a second one, and the title doubles as the channel's name.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title,
                    NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(icon).setContentTitle(title).setWhen(System.currentTimeMillis());
        NuLog.d(TAG, "startForeground title:" + title);
        // A service started with startForegroundService must call startForeground soon or the
        // system raises an error, which is why this runs before the work gets the command.
        startForeground(NOTIFICATION_ID, builder.build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onWorkTerminated() {
        NuLog.i(TAG, "onWorkTerminated");
        stopSelf();
    }
}
