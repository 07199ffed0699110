package com.amap.api.services.a;

/**
 * Stand-in for the AMap search SDK's internal constants holder (the served search jar spells it
 * com.amap.api.services.a.i): it describes the search SDK for the module loader.
 */
public class i {

    public static bp a(boolean dynamic) {
        return new bp(dynamic);
    }
}
