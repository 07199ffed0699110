/*
 * Holds no state of its own; each broadcast is handled at once in onReceive, and only one action
 * string leads to any work.
 */
package cn.dradaria.nubiashop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.dradaria.nubiashop.utils.PressKeyboardUtils;

/**
 * On the launcher's fancy-icon reminder broadcast, hides the widget.
 */
public class BreathingIconReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if (intent.getAction().equals("cn.dradaria.launcher.fancyicon.remind.time")) {
            PressKeyboardUtils.hideWidget(context);
        }
    }
}
