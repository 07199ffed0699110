package cn.dradaria.neopush.configuration;

/**
 * Heartbeat schedule that starts at a short interval and lengthens it by a step after each answered
 * ping, up to a maximum; resetPingInterval starts it over.
 */
class IncreaseStrategy extends Strategy {

    private final long minInterval;
    private final long maxInterval;
    private final long step;

    /**
     * @param minInterval first interval, in seconds
     * @param maxInterval longest interval, in seconds
     * @param step        seconds added by each getNextWakeupInterval
     */
    IncreaseStrategy(long minInterval, long maxInterval, long step) {
        this.minInterval = minInterval;
        this.maxInterval = Math.max(minInterval, maxInterval);
        this.step = step;
        currentInterval = minInterval;
    }

    @Override
    public long getCurrentWakeupInterval() {
        return currentInterval;
    }

    @Override
    public long getNextWakeupInterval() {
        currentInterval = Math.min(currentInterval + step, maxInterval);
        return currentInterval;
    }

    public void resetPingInterval() {
        currentInterval = minInterval;
    }
}
