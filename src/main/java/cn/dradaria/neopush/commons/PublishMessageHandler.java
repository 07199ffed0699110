/*
 * For each message in a received PUBLISH, picks the target package and then either broadcasts the
 * message or shows it. Pass-through messages are sent as a RECEIVE_MESSAGE_ACTION broadcast that
 * only the target package can receive. Every other type goes to showNotification. That method
 * chooses what a tap opens, creates the channel on Android 8 and later, and posts the notification
 * under the message id.
 */
package cn.dradaria.neopush.commons;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import cn.dradaria.neopush.protocol.model.message.MessageContent;
import cn.dradaria.neopush.protocol.model.message.PublishMsg;
import cn.dradaria.neopush.sdk.NeoPushMessage;

import java.util.ArrayList;

/**
 * Hands each message of a PUBLISH to its app: a pass-through message goes to the app's
 * PushMessageReceiver, any other type is shown as a notification that opens the web page (type
 * web) or the app.
 */
public class PublishMessageHandler {

    public static void handlePublishMessage(Context context, PublishMsg.Publish publish) {
        for (MessageContent content : publish.getMsgs()) {
            // A message with a null or empty package name is meant for this app.
            String packageName = TextUtils.isEmpty(content.packageName) ? context.getPackageName() : content.packageName;
            if (content.type == PublishMsg.Publish.PASS_THROUGH_MESSAGE) {
                // Each broadcast carries a list holding exactly one message, so a PUBLISH with
                // three pass-through messages sends three broadcasts.
                ArrayList<NeoPushMessage> messages = new ArrayList<>();
                messages.add(new NeoPushMessage(content.messageId, content.title, content.description,
                        content.content, content.extra));
                Intent intent = new Intent(Constant.RECEIVE_MESSAGE_ACTION);
                intent.setPackage(packageName);
                intent.putExtra(Constant.MESSAGE_OBJ, messages);
                context.sendBroadcast(intent);
            } else {
                showNotification(context, packageName, content);
            }
        }
    }

    private static void showNotification(Context context, String packageName, MessageContent content) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent open;
        // A web message with empty content falls back to opening the app, as any other
        // notification type does.
        if (content.type == PublishMsg.Publish.NOTIFICATION_WEB_MESSAGE && !TextUtils.isEmpty(content.content)) {
            open = new Intent(Intent.ACTION_VIEW, Uri.parse(content.content));
        } else {
            // getLaunchIntentForPackage returns null when the package has no launcher activity.
            // The notification then has no tap action.
            open = context.getPackageManager().getLaunchIntentForPackage(packageName);
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8 a notification must name an existing channel. Creating a channel that
            // already exists does not reset the user's settings for it.
            manager.createNotificationChannel(new NotificationChannel(Constant.NOTIFICATION_CHANNEL_ID,
                    Constant.NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, Constant.NOTIFICATION_CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // The small icon comes from this app's own ApplicationInfo, not from the target package.
        builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(content.title)
                .setContentText(content.description)
                .setAutoCancel(true);
        if (open != null) {
            // The request code keeps only the low 32 bits of the message id; for example,
            // 4294967297 becomes 1. FLAG_UPDATE_CURRENT lets a later message that maps to the same
            // code replace the pending intent's contents.
            builder.setContentIntent(PendingIntent.getActivity(context, (int) content.messageId, open,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        // A post with the same tag and id replaces the notification already shown, so two messages
        // whose ids share their low 32 bits show as one.
        manager.notify(Constant.NOTIFICATION_CHANNEL_ID, (int) content.messageId, builder.build());
    }
}
