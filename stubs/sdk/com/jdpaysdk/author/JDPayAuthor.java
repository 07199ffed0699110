package com.jdpaysdk.author;

import android.app.Activity;
import android.content.Intent;

import paynotice.PaymentNotice;

/**
 * Stand-in for the JD Pay SDK's entry point (the SDK is not served by any registry). JD Pay cannot
 * be reached here: a payment starts {@link JDPayStandInActivity} for a result, which answers with
 * result code 1024 and a "jdpay_Result" JSON whose payStatus is JDP_PAY_CANCEL (unpaid), unless a
 * test has set the next pay status ({@link #setNextPayStatus}, JDP_PAY_SUCCESS = paid). A paid
 * answer is first told to the shop, as JD's server notifies it: the order id the shop issued
 * ({@link PaymentNotice}).
 */
public class JDPayAuthor {

    public static final int JDPAY_RESULT = 1024;
    public static final String STATUS_CANCEL = "JDP_PAY_CANCEL";
    public static final String STATUS_SUCCESS = "JDP_PAY_SUCCESS";

    static final String EXTRA_PAY_STATUS = "jdpay_standin_status";
    static final int REQUEST_CODE = 100;

    private static String nextPayStatus;

    /** Test hook: the next payment answers with this pay status. */
    public static synchronized void setNextPayStatus(String status) {
        nextPayStatus = status;
    }

    public void author(Activity activity, String orderId, String merchant, String appKey,
            String signData) {
        String status;
        synchronized (JDPayAuthor.class) {
            status = nextPayStatus != null ? nextPayStatus : STATUS_CANCEL;
            nextPayStatus = null;
        }
        if (STATUS_SUCCESS.equals(status)) {
            PaymentNotice.paid(orderId);
        }
        Intent intent = new Intent(activity, JDPayStandInActivity.class);
        intent.putExtra(EXTRA_PAY_STATUS, status);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
