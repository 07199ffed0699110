package com.alipay.sdk.app;

import android.app.Activity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import paynotice.PaymentNotice;

/**
 * Stand-in for the Alipay SDK's pay call (the SDK is not served by any registry). Alipay cannot be
 * reached here, so every payment comes back unpaid: result status 6001 (cancelled by the user),
 * unless a test has set the next result status ({@link #setNextResultStatus}). The answer has the
 * SDK's "resultStatus={..};memo={..};result={..}" form. A paid answer (9000) is first told to the
 * shop, as Alipay's server notifies it: the order info's out_trade_no ({@link PaymentNotice}); an
 * order info that names no trade (none came from the shop) fails: 4000.
 */
public class PayTask {

    public static final String STATUS_CANCELLED = "6001";
    public static final String STATUS_PAID = "9000";
    public static final String STATUS_FAILED = "4000";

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
        Matcher trade = Pattern.compile("out_trade_no=\"([^\"]*)\"").matcher(orderInfo == null ? "" : orderInfo);
        if (!trade.find()) {
            status = STATUS_FAILED;
        } else if (STATUS_PAID.equals(status)) {
            PaymentNotice.paid(trade.group(1));
        }
        String memo = STATUS_CANCELLED.equals(status) ? "cancelled" : "";
        return "resultStatus={" + status + "};memo={" + memo + "};result={}";
    }
}
