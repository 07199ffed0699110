package cn.dradaria.neopush.protocol.model;

/**
 * The heartbeat switch that the server's configuration sets ("switch_on" of the light/day
 * section); on until it says otherwise.
 */
public class BeatHeartConfig {

    private static final BeatHeartConfig INSTANCE = new BeatHeartConfig();

    private volatile boolean mBeatHeartOn = true;

    public static BeatHeartConfig getInstance() {
        return INSTANCE;
    }

    public boolean isBeatHeartOn() {
        return mBeatHeartOn;
    }

    public void setisBeatHeartOn(boolean on) {
        mBeatHeartOn = on;
    }
}
