/*
 * A single-instance enum that posts push messages as system notifications. showNotification checks
 * the user's receive setting, fills in a missing title and content, and registers a notification
 * channel on Android O and newer. It then builds a notification whose tap intent comes from
 * getClickIntent. Every message is posted under one fixed id, so a new message replaces the one
 * shown before.
 */
package cn.dradaria.nubiashop.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.MainActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.gson.PushMessage;

import java.util.Random;

public enum NotificationHelper {
    INSTANCE;

    public NotificationManager mNotificationManager;

    private NotificationHelper() {
        // Runs once, when INSTANCE is first used, so AppContext must already hold a context by
        // then.
        mNotificationManager = (NotificationManager) AppContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Fixed id shared by every notification posted here; both cancel and notify use it.
     */
    private static final int DEFAULT_NOTIFICATION_ID = 12;
    private static final String PUSH_CHANNEL = "shop_channel";


    /**
     * 构建点击后的Intent
     */
    public Intent getClickIntent(PushMessage message){
        Intent intent;
        // Every tap opens MainActivity, and the type extra tells it what to do. Action type 2
        // gives type 1 plus load_url, type 3 gives type 2 plus activity_name, and every other
        // value gives type 0 with no payload.
        switch (message.getActionType()){
            case 0:
            case 1:
            case 4:
            case 5:
            default:
                intent = new Intent(AppContext.getContext(), MainActivity.class);
                intent.putExtra("type", 0);
                break;
            case 2:
                 intent = new Intent(AppContext.getContext(), MainActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("load_url", message.getAction());
                break;
            case 3:
                intent = new Intent(AppContext.getContext(), MainActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("activity_name", message.getAction());
                break;
        }
        return intent;
    }

    /**
     * 显示通知
     */
    public void showNotification(PushMessage messageResponse) {
        if (!Settings.INSTANCE.canReceiveMessage())
            return;

        // Fills gaps on the caller's message object itself: an empty title becomes the system
        // message string, then empty content copies that title.
        if(TextUtils.isEmpty(messageResponse.getTitle())){
            messageResponse.setTitle(AppContext.getContext().getString(R.string.system_msg));
        }
        if(TextUtils.isEmpty(messageResponse.getContent())){
            messageResponse.setContent(messageResponse.getTitle());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // The channel is created on every call; registering an existing channel id again
                // does not reset settings the user has changed for it.
                NotificationChannel channel = new NotificationChannel(PUSH_CHANNEL,
                        "商城推送",
                        NotificationManager.IMPORTANCE_DEFAULT);
                mNotificationManager.createNotificationChannel(channel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Intent intent = getClickIntent(messageResponse);
        Notification notification;
        mNotificationManager.cancel(DEFAULT_NOTIFICATION_ID);

        // A random request code keeps this PendingIntent apart from earlier ones. That way
        // FLAG_UPDATE_CURRENT puts this message's extras into a new entry instead of overwriting
        // one that matches an equal earlier intent.
        PendingIntent pendingIntent = PendingIntent
                .getActivity(AppContext.getContext(), new Random().nextInt(), intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            builder = new Notification.Builder(AppContext.getContext())
                    .setContentTitle(messageResponse.getTitle())
                    .setContentText(messageResponse.getContent())
                    .setSmallIcon(R.drawable.ns_icon)
                    .setContentIntent(pendingIntent);
        }else {
            // On O and newer the builder is tied to the channel, and an extras bundle and a sort
            // key are attached.
            Bundle bundle = new Bundle();
            bundle.putString("nubiaSort", "Notify");
            builder = new Notification.Builder(AppContext.getContext(), PUSH_CHANNEL)
                    .setContentTitle(messageResponse.getTitle())
                    .setContentText(messageResponse.getContent())
                    .setSmallIcon(R.drawable.ns_icon)
                    .setContentIntent(pendingIntent)
                    .setExtras(bundle)
                    .setSortKey("z0");
        }
        // Sound and lights use the system defaults, a tap dismisses the notification, and the
        // content also serves as the ticker text.
        notification = builder
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setTicker(messageResponse.getContent())
                .build();
        mNotificationManager.notify(DEFAULT_NOTIFICATION_ID, notification);
    }
}
