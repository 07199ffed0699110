package cn.dradaria.nubiashop.utils;

import cn.dradaria.nubiashop.gson.EventInfo;

import de.greenrobot.event.EventBus;

public class EventBusUtils {
    public static void register2(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }

    /**
     * Subscribers receive an EventInfo carrying both the type and the data, not the raw data
     * object.
     */
    public static void post2(int event_type, Object data) {
        EventInfo event = new EventInfo(event_type, data);
        EventBus.getDefault().post(event);
    }

    public static void unregister2(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

}
