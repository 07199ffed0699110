package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's pay call (the SDK is not served by any registry). Alipay cannot be
 * reached here, so every payment comes back unpaid: result status 6001 (cancelled by the user),
 * unless a test has set the next result status ({@link #setNextResultStatus}). The answer has the
 * SDK's "resultStatus={..};memo={..};result={..}" form.
 */
public class PayTask {

    public static final String STATUS_CANCELLED = "6001";

    private static String nextResultStatus;

    public PayTask(Activity activity) {
    }

    /** Test hook: the next payment answers with this result status (e.g. "9000" for paid). */
    public static synchronized void setNextResultStatus(String status) {
        nextResultStatus = status;
    }

    public String pay(String orderInfo, boolean showPayLoading) {
        String status;
        synchronized (PayTask.class) {
            status = nextResultStatus != null ? nextResultStatus : STATUS_CANCELLED;
            nextResultStatus = null;
        }
        String memo = STATUS_CANCELLED.equals(status) ? "cancelled" : "";
        return "resultStatus={" + status + "};memo={" + memo + "};result={}";
    }
}
