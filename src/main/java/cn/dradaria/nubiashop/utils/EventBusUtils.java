/*
 * Thin wrappers around the default EventBus. post wraps an integer type and a payload in an
 * EventInfo, so subscribers receive EventInfo and tell events apart by type. Objects receive
 * events only between register and unregister.
 */
package cn.dradaria.nubiashop.utils;

import cn.dradaria.nubiashop.gson.EventInfo;

import de.greenrobot.event.EventBus;

public class EventBusUtils {
    public static void register(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }

    public static void post(int event_type, Object data) {
        EventInfo event = new EventInfo(event_type, data);
        EventBus.getDefault().post(event);
    }

    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

}
