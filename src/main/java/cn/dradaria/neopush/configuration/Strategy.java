/*
 * Abstract wake-up interval policy: subclasses supply the current and next interval, while the
 * base keeps a wake-lock duration, an alarm switch and a currentInterval field for subclasses.
 */
package cn.dradaria.neopush.configuration;

abstract class Strategy {
    protected long wakeLockTime;
    protected boolean alarmSwitchOn;
    protected long currentInterval;

    public abstract long getCurrentWakeupInterval();

    public abstract long getNextWakeupInterval();

    public long getWakeLockTime() {
        return wakeLockTime;
    }

    public boolean isAlarmOn() {
        return alarmSwitchOn;
    }

    /**
     * Returns the same field as isAlarmOn.
     */
    public boolean isAlarmSwitchOn() {
        return alarmSwitchOn;
    }

    public void setAlarmSwitchOn(boolean alarmSwitchOn) {
        this.alarmSwitchOn = alarmSwitchOn;
    }

    public void setWakeLockTime(long wakeLockTime) {
        this.wakeLockTime = wakeLockTime;
    }
}
