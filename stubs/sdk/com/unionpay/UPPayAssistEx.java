package com.unionpay;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the UnionPay payment plug-in's entry point (the SDK is not served by any registry).
 * UnionPay cannot be reached here: a payment starts {@link UPPayStandInActivity} for a result, which
 * answers "pay_result" = "cancel" (unpaid).
 */
public class UPPayAssistEx {

    static final String EXTRA_RESULT = "uppay_standin_result";
    static final int REQUEST_CODE = 10;

    public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
        Intent intent = new Intent(activity, UPPayStandInActivity.class);
        intent.putExtra(EXTRA_RESULT, "cancel");
        activity.startActivityForResult(intent, REQUEST_CODE);
        return 0;
    }
}
