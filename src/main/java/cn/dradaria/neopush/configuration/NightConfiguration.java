package cn.dradaria.neopush.configuration;

import android.content.Context;

import cn.dradaria.neopush.commons.AppUtil;

/**
 * Heartbeat by night (AppUtil.isNight): the screen-on schedule ("light") while the screen is on,
 * else the screen-off one ("screen").
 */
public class NightConfiguration extends BaseHeartbeatConfiguration {

    /**
     * Until the server sends one: every 5 min with the screen on, from 10 up to 30 min with it off.
     */
    public static NightConfiguration getDefault() {
        NightConfiguration configuration = new NightConfiguration();
        configuration.setOnStrategy(new IncreaseStrategy(300, 300, 0));
        configuration.setOffStrategy(new IncreaseStrategy(600, 1800, 300));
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
