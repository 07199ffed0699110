/*
 * Process-wide singleton holding day and night heartbeat configurations, built from a JSON string
 * that is cached in SharedPreferences with its save time. initLocalConfiguration restores the
 * cached string at startup, and onNewConfiguration stores and parses a newly received one. The
 * "light" section sets the on strategies and can switch the heartbeat off, while the "screen"
 * section sets the off strategies. Each interval query first checks expiry against "expires_in",
 * falling back to defaults, then asks the night or day configuration according to AppUtil.isNight.
 */
package cn.dradaria.neopush.configuration;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.dradaria.neopush.commons.AppUtil;
import cn.dradaria.neopush.commons.NeoLog;
import cn.dradaria.neopush.protocol.model.BeatHeartConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class Configuration {

    /**
     * Created lazily by getInstance.
     */
    private static Configuration mInstance;
    private BaseHeartbeatConfiguration dayConfiguration;
    private BaseHeartbeatConfiguration nightConfiguration;
    /**
     * Stays "0" until a configuration parses; optString yields an empty string if "version" is
     * absent.
     */
    private String version = "0";
    /**
     * Seconds, from "expires_in"; 0 means the configuration never expires.
     */
    private long expireTime;
    /**
     * Time the current string was saved; zero or the -1 default read in initLocalConfiguration
     * disables expiry.
     */
    private long cacheTime;//ms

    private Configuration() {
        dayConfiguration = DayConfiguration.getDefault();
        nightConfiguration = NightConfiguration.getDefault();
    }

    /***
     * 关闭唤醒服务
     * @param context
     */
    private void StopPingService(Context context) {
        // Sends a BEAT_HEART_STOP intent to the push service component; failures to start it are
        // ignored.
        try {
            Intent intent = new Intent("BEAT_HEART_STOP");
            intent.setComponent(AppUtil.getPushServiceComponentName(context.getApplicationContext()));
            context.startService(intent);
        } catch (Exception e) {
        }
    }


    private void checkConfiguration(Context c) {
        // Expiry is checked first so an expired configuration is already replaced by defaults
        // before the null guard runs.
        checkExpired(c);
        if (nightConfiguration == null || dayConfiguration == null) {
            nightConfiguration = NightConfiguration.getDefault();
            dayConfiguration = DayConfiguration.getDefault();
        }
    }

    /**
     * 过期时间没更新，心跳配置失效，重置
     *
     * @param c
     */
    private void checkExpired(Context c) {
        NeoLog.i("zpy", "expireTime=" + expireTime);
        NeoLog.i("zpy", "cacheTime=" + cacheTime);
        // expireTime is converted from seconds to milliseconds. For example, with expires_in 3600
        // and cacheTime T, a call at T + 3,600,001 ms counts as expired.
        boolean expired = expireTime > 0 && cacheTime > 0 && (((System.currentTimeMillis() - cacheTime) > expireTime * 1000));
        NeoLog.i("zpy", "expired=" + expired);
        if (expired) {
            resetCurrentConfiguration(c);
        }
    }


    public static Configuration getInstance() {
        if (mInstance == null) {
            synchronized (Configuration.class) {
                if (mInstance == null){
                    mInstance = new Configuration();
                }
            }
        }
        return mInstance;
    }

    /**
     * wakeup, wakeup.day and wakeup.night are required, and getJSONObject throws JSONException if
     * any is missing. With onOff true the day section must also contain switch_on; any value other
     * than 1 turns the heartbeat flag off and stops the ping service.
     */
    private void parse(Context c, JSONObject json, boolean onOff) throws JSONException {
        JSONObject wakeup = json.getJSONObject("wakeup");
        JSONObject day = wakeup.getJSONObject("day");
        JSONObject night = wakeup.getJSONObject("night");

        if (onOff) {
            dayConfiguration.setOnStrategy(StrategyFactory.createStrategy(day));
            nightConfiguration.setOnStrategy(StrategyFactory.createStrategy(night));
            if (day != null) {
                int switchOn = day.getInt("switch_on");
                if (switchOn == 1) {
                    NeoLog.i("luzhi", "beatheart is on!");
                    BeatHeartConfig.getInstance().setisBeatHeartOn(true);
                } else {
                    NeoLog.i("luzhi", "beatheart is off!");
                    BeatHeartConfig.getInstance().setisBeatHeartOn(false);
                    StopPingService(c);
                }
            }
        } else {
            dayConfiguration.setOffStrategy(StrategyFactory.createStrategy(day));
            nightConfiguration.setOffStrategy(StrategyFactory.createStrategy(night));
        }
    }

    private void resetCurrentConfiguration(Context c) {

        // Clearing the stored string means a later initLocalConfiguration finds nothing to
        // restore. Both configurations become fresh defaults, dropping any parsed strategies.
        expireTime = 0;
        cacheTime = 0;
        SharedPreferences sp = c.getSharedPreferences(
                "nubiapush_extra", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("wakeup_configuration", "");
        editor.putLong("last_configuration_cache_time", cacheTime);
        editor.apply();
        nightConfiguration = NightConfiguration.getDefault();
        dayConfiguration = DayConfiguration.getDefault();
    }

    /**
     * Day or night is decided at each call, so consecutive calls can use different configurations.
     */
    public long getCurrentWakeupInterval(Context c) {
        checkConfiguration(c);
        boolean isNight = AppUtil.isNight();
        if (isNight) {
            return nightConfiguration.getCurrentWakeupInterval(c);
        } else {
            return dayConfiguration.getCurrentWakeupInterval(c);
        }
    }

    public long getNextWakeupInterval(Context c) {
        checkConfiguration(c);
        boolean isNight = AppUtil.isNight();
        if (isNight) {
            return nightConfiguration.getNextWakeupInterval(c);
        } else {
            return dayConfiguration.getNextWakeupInterval(c);
        }
    }

    public String getVersion() {
        return version;
    }

    /**
     * Restores with local set to true, so the string is not rewritten and cacheTime keeps its
     * saved value rather than the current time.
     */
    public void initLocalConfiguration(Context c) {
        AppUtil.addWhiteList();
        SharedPreferences sp = c.getSharedPreferences(
                "nubiapush_extra", Context.MODE_PRIVATE);
        String cache = sp.getString("wakeup_configuration", null);
        if (!TextUtils.isEmpty(cache)) {
            NeoLog.i("zpy", "initLocalConfiguration " + cache);
            cacheTime = sp.getLong("last_configuration_cache_time", -1);
            onNewConfiguration(cache, c, true);
        }
        AppUtil.resumeWhiteList();
    }

    public void onNewConfiguration(String configuration, Context c, boolean local) {
        if (!TextUtils.isEmpty(configuration)) {
            // Only received strings are persisted, with the current time, and this happens before
            // parsing, so a string that fails to parse is still stored.
            if (!local) {
                NeoLog.i("zpy", "onNewConfiguration = " + configuration);
                SharedPreferences sp = c.getSharedPreferences(
                        "nubiapush_extra", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("wakeup_configuration", configuration);
                cacheTime = System.currentTimeMillis();
                editor.putLong("last_configuration_cache_time", cacheTime);
                editor.apply();
            }
            try {
                if (dayConfiguration == null) {
                    dayConfiguration = DayConfiguration.getDefault();
                }
                if (nightConfiguration == null) {
                    nightConfiguration = NightConfiguration.getDefault();
                }
                JSONObject json = new JSONObject(configuration);
                version = json.optString("version");
                // Missing "expires_in" gives 0, which disables expiry.
                expireTime = json.optLong("expires_in");//seconds
                // light is parsed before screen, so if screen is missing or malformed the on
                // strategies from light are already applied.
                JSONObject light = json.getJSONObject("light");
                parse(c, light, true);
                JSONObject screen = json.getJSONObject("screen");
                parse(c, screen, false);
            } catch (JSONException e) {
                e.printStackTrace();
                NeoLog.i("zpy", "onNewConfiguration exception=" + e.getMessage());
            }
        }
        // These logs run even for an empty string, printing whatever configurations are currently
        // held.
        NeoLog.i("zpy", "onNewConfiguration dayConfiguration=" + dayConfiguration.toString());
        NeoLog.i("zpy", "onNewConfiguration nightConfiguration=" + nightConfiguration.toString());

    }

    public void resetPingInterval() {
        NeoLog.i("zpy", "resetPingInterval");
        // Both configurations are null-checked, and each one resets only its IncreaseStrategy
        // slots.
        if (dayConfiguration != null) {
            dayConfiguration.resetPingInterval();
        }
        if (nightConfiguration != null) {
            nightConfiguration.resetPingInterval();
        }
    }
}
