package cn.dradaria.neopush.configuration;

import android.content.Context;

import cn.dradaria.neopush.commons.AppUtil;

/**
 * Heartbeat by day: the screen-on schedule ("light") while the screen is on, else the screen-off
 * one ("screen").
 */
public class DayConfiguration extends BaseHeartbeatConfiguration {

    /**
     * Until the server sends one: every 4 min with the screen on, from 5 up to 15 min with it off.
     */
    public static DayConfiguration getDefault() {
        DayConfiguration configuration = new DayConfiguration();
        configuration.setOnStrategy(new IncreaseStrategy(240, 240, 0));
        configuration.setOffStrategy(new IncreaseStrategy(300, 900, 120));
        return configuration;
    }

    private Strategy current(Context context) {
        return AppUtil.isScreenOn(context) ? onStrategy : offStrategy;
    }

    @Override
    public long getCurrentWakeupInterval(Context context) {
        return current(context).getCurrentWakeupInterval();
    }

    @Override
    public long getNextWakeupInterval(Context context) {
        return current(context).getNextWakeupInterval();
    }
}
