/*
 * Base for day or night heartbeat settings: it holds an on and an off Strategy, leaves interval
 * calculation to subclasses, and lets both strategies be reset together.
 */
package cn.dradaria.neopush.configuration;

import android.content.Context;

public abstract class BaseHeartbeatConfiguration {
    protected Strategy onStrategy;
    protected Strategy offStrategy;

    public abstract long getCurrentWakeupInterval(Context context);

    public abstract long getNextWakeupInterval(Context context);

    /**
     * Only strategies that are IncreaseStrategy instances are reset; null slots and other kinds
     * are skipped.
     */
    public void resetPingInterval() {
        if (offStrategy != null && offStrategy instanceof IncreaseStrategy) {
            ((IncreaseStrategy) offStrategy).resetPingInterval();
        }

        if (onStrategy != null && onStrategy instanceof IncreaseStrategy) {
            ((IncreaseStrategy) onStrategy).resetPingInterval();
        }
    }

    public void setOffStrategy(Strategy offStrategy) {
        this.offStrategy = offStrategy;
    }

    public void setOnStrategy(Strategy onStrategy) {
        this.onStrategy = onStrategy;
    }

}
