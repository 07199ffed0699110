package com.amap.api.services.a;

/**
 * Stand-in for the AMap search SDK's internal SDK description (the served search jar spells it
 * com.amap.api.services.a.bp): whether a dynamically delivered search module may be used.
 */
public class bp {

    private final boolean dynamic;

    bp(boolean dynamic) {
        this.dynamic = dynamic;
    }

    public boolean e() {
        return dynamic;
    }
}
