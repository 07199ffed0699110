package com.jdpaysdk.author;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the JD Pay SDK's entry point (the SDK is not served by any registry). JD Pay cannot
 * be reached here: a payment starts {@link JDPayStandInActivity} for a result, which answers with
 * result code 1024 and a "jdpay_Result" JSON whose payStatus is JDP_PAY_CANCEL (unpaid).
 */
public class JDPayAuthor {

    public static final int JDPAY_RESULT = 1024;
    public static final String STATUS_CANCEL = "JDP_PAY_CANCEL";

    static final String EXTRA_PAY_STATUS = "jdpay_standin_status";
    static final int REQUEST_CODE = 100;

    public void author(Activity activity, String orderId, String merchant, String appKey,
            String signData) {
        Intent intent = new Intent(activity, JDPayStandInActivity.class);
        intent.putExtra(EXTRA_PAY_STATUS, STATUS_CANCEL);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
