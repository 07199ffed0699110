package com.unionpay;

import android.app.Activity;
import android.content.Intent;

import paynotice.PaymentNotice;

/**
 * Stand-in for the UnionPay payment plug-in's entry point (the SDK is not served by any registry).
 * UnionPay cannot be reached here: a payment starts {@link UPPayStandInActivity} for a result, which
 * answers "pay_result" = "cancel" (unpaid), unless a test has set the next result
 * ({@link #setNextPayResult}, "success" = paid). A paid answer is first told to the shop, as
 * UnionPay's server notifies it: the transaction number (tn) the shop issued ({@link PaymentNotice}).
 */
public class UPPayAssistEx {

    static final String EXTRA_RESULT = "uppay_standin_result";
    static final int REQUEST_CODE = 10;

    private static String nextPayResult;

    /** Test hook: the next payment answers with this pay_result. */
    public static synchronized void setNextPayResult(String result) {
        nextPayResult = result;
    }

    public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
        String result;
        synchronized (UPPayAssistEx.class) {
            result = nextPayResult != null ? nextPayResult : "cancel";
            nextPayResult = null;
        }
        if ("success".equals(result)) {
            PaymentNotice.paid(tn);
        }
        Intent intent = new Intent(activity, UPPayStandInActivity.class);
        intent.putExtra(EXTRA_RESULT, result);
        activity.startActivityForResult(intent, REQUEST_CODE);
        return 0;
    }
}
