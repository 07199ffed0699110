package com.dradaria.reyun.sdk;

import java.util.HashMap;

/**
 * One account's audit counters of one day: "audit_<event>" to count, and "audittime".
 */
public class AuditData {
    public String mAccountId;
    public long mDay;
    public long mTimestamp;
    public HashMap map;
}
