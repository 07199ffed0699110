package com.amap.api.col.sl2;

/**
 * Stand-in for the AMap search SDK's internal description of itself, as the app names it
 * (com.amap.api.col.sl2.w0_2): whether a dynamically delivered search module may be used.
 */
public class w0_2 {

    private final boolean dynamic;

    private w0_2(boolean dynamic) {
        this.dynamic = dynamic;
    }

    public static w0_2 a(boolean dynamic) {
        return new w0_2(dynamic);
    }

    public boolean e() {
        return dynamic;
    }
}
