package payhandler;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import paynotice.PaymentNotice;

/**
 * Stand-in for the CMB Life pay SDK (China Merchants Bank), which is not served by any registry.
 * The CMB Life app cannot be reached here, so {@link #launchPay} answers at once the way the app
 * would: it starts the caller's callback activity with the result in the intent, and that
 * activity hands its new intent to {@link #handleIntent}. The result is unpaid (respCode 2000,
 * cancelled) unless a test has set the next respCode ({@link #setNextRespCode}, 1000 = paid). A
 * paid answer is first told to the shop, as CMB's server notifies it: the pay string the shop
 * issued ({@link PaymentNotice}).
 */
public class NewIntentHandler {

    public static final String CODE_CANCELLED = "2000";
    public static final String CODE_PAID = "1000";

    static final String EXTRA_TAG = "cmblife_pay_tag";
    static final String EXTRA_RESP_CODE = "cmblife_pay_respCode";
    static final String EXTRA_RESP_MSG = "cmblife_pay_respMsg";

    private static String nextRespCode;

    /** Test hook: the next payment answers with this respCode. */
    public static synchronized void setNextRespCode(String respCode) {
        nextRespCode = respCode;
    }

    /**
     * Returns null when the payment was handed on, or a message for the user when it could not
     * be.
     */
    public static String launchPay(Activity activity, String payString, Class<?> callbackActivity,
            String tag) {
        if (TextUtils.isEmpty(payString)) {
            return "支付参数错误";
        }
        String code;
        synchronized (NewIntentHandler.class) {
            code = nextRespCode != null ? nextRespCode : CODE_CANCELLED;
            nextRespCode = null;
        }
        if (CODE_PAID.equals(code)) {
            PaymentNotice.paid(payString);
        }
        Intent intent = new Intent(activity, callbackActivity);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_TAG, tag);
        intent.putExtra(EXTRA_RESP_CODE, code);
        intent.putExtra(EXTRA_RESP_MSG, CODE_CANCELLED.equals(code) ? "cancelled" : "");
        activity.startActivity(intent);
        return null;
    }

    /** Hands a pay result carried by the intent to the callback; other intents are ignored. */
    public static void handleIntent(PayCallback callback, Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_RESP_CODE)) {
            return;
        }
        Map<String, String> result = new HashMap<String, String>();
        result.put("respCode", intent.getStringExtra(EXTRA_RESP_CODE));
        result.put("respMsg", intent.getStringExtra(EXTRA_RESP_MSG));
        callback.onPayResult(intent.getStringExtra(EXTRA_TAG), result);
    }
}
