/*
 * Builds a home-screen widget from the app's current push message and routes taps on it into
 * MainActivity. onUpdate applies the layout from buildLayout to every given widget id. A tap sends
 * this provider a broadcast with ACTION, and onReceive turns it into a MainActivity start through
 * getClickIntent. Whether the widget shows at all depends on a stored switch and on the message
 * having content.
 */
package cn.dradaria.nubiashop;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.RemoteViews;

import cn.dradaria.nubiashop.gson.PushMessage;
import cn.dradaria.nubiashop.utils.PrefEditor;
import cn.dradaria.nubiashop.utils.PressKeyboardUtils;

public class WidgetProvider extends AppWidgetProvider {
    private static final String ACTION = "cn.dradaria.nubiashop.action.festival";
    /**
     * Read as a private int with default 0; only -1 hides the widget.
     */
    private static final String MESSAGE_SWITCH_STATUS = "message_switch_status";

    /**
     * Calls PressKeyboardUtils.hideWidget and returns null when the switch is -1, there is no push
     * message, or its content is empty. Otherwise both containers share one tap broadcast. The
     * texts show the title, the active type plus the recommend string, and the begin and end
     * dates.
     */
    private RemoteViews buildLayout(Context context) {
        PushMessage message = AppContext.getPushMessage();
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        if (PrefEditor.readPrivateInt(AppContext.getContext(), MESSAGE_SWITCH_STATUS, 0) == -1 || message == null
                || TextUtils.isEmpty(message.getContent())) {
            PressKeyboardUtils.hideWidget(context);
            return null;
        }
        // Addressed to this provider: the system delivers no implicit broadcast to a receiver of
        // the manifest.
        Intent i = new Intent(ACTION).setClass(context, WidgetProvider.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, i, 0);
        rv.setOnClickPendingIntent(R.id.ll_container, pendingIntent);
        rv.setOnClickPendingIntent(R.id.ll_type_container, pendingIntent);
        rv.setTextViewText(R.id.tv_title, message.getTitle());
        rv.setTextViewText(R.id.tv_type,
                message.getActiveType() + context.getResources().getString(R.string.recommend));
        rv.setTextViewText(R.id.tv_time,
                context.getResources().getString(R.string.begin_and_end_time, message.getBeginDate(),
                        message.getEndDate()));
        return rv;
    }

    /**
     * Action type 2 passes the action as load_url with type 1, and type 3 passes it as
     * activity_name with type 2. Every other value opens MainActivity with type 0 only.
     */
    public Intent getClickIntent(PushMessage message) {
        switch (message.getActionType()) {
            case 2:
                Intent webIntent = new Intent(AppContext.getContext(), MainActivity.class);
                webIntent.putExtra("type", 1);
                webIntent.putExtra("load_url", message.getAction());
                return webIntent;
            case 3:
                Intent activityIntent = new Intent(AppContext.getContext(), MainActivity.class);
                activityIntent.putExtra("type", 2);
                activityIntent.putExtra("activity_name", message.getAction());
                return activityIntent;
            case 1:
            case 4:
            case 5:
            default:
                Intent defaultIntent = new Intent(AppContext.getContext(), MainActivity.class);
                defaultIntent.putExtra("type", 0);
                return defaultIntent;
        }
    }

    /**
     * The message is read again at tap time, so a tap follows the current push message rather than
     * the one the widget last rendered.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (intent.getAction().equals(ACTION)) {
            // A receiver has no task of its own to start the screen in.
            context.startActivity(getClickIntent(AppContext.getPushMessage())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        appWidgetManager.updateAppWidget(appWidgetIds, buildLayout(context));
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
