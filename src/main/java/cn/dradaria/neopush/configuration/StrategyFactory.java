package cn.dradaria.neopush.configuration;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a heartbeat schedule from one "day" or "night" section of the server's configuration:
 * {"min_interval":s,"max_interval":s,"step":s,"wakelock_time":ms,"switch_on":0|1}.
 * Without max_interval and step the interval stays at min_interval.
 */
class StrategyFactory {

    static Strategy createStrategy(JSONObject json) throws JSONException {
        long min = json.getLong("min_interval");
        IncreaseStrategy strategy = new IncreaseStrategy(min, json.optLong("max_interval", min), json.optLong("step", 0));
        strategy.setWakeLockTime(json.optLong("wakelock_time", 0));
        strategy.setAlarmSwitchOn(json.optInt("switch_on", 1) == 1);
        return strategy;
    }
}
