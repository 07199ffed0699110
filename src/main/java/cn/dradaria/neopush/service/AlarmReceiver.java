package cn.dradaria.neopush.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.dradaria.neopush.commons.AppUtil;

/**
 * Receives the heartbeat alarms of PingTimer (Constant.PING_TIMER, Constant.MORNING_WAKEUP) and
 * hands them to the push service under the same action.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Intent service = new Intent(intent.getAction());
            service.setComponent(AppUtil.getPushServiceComponentName(context));
            context.startService(service);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
