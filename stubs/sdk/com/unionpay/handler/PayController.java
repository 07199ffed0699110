package com.unionpay.handler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the UnionPay SDK's pay controller, whose message handler the app keeps in
 * PayMessageHandler (the SDK is not served by any registry). It runs that handler on the main
 * looper and keeps the last outcome it was given: an error code and message, or a result bundle.
 * The static methods carry the names the compiled SDK gives the handler's calls into it.
 */
public class PayController {

    final Handler handler;
    private int errorCode;
    private String errorMessage;
    private Bundle result;

    public PayController() {
        handler = new Handler(Looper.getMainLooper(), new PayMessageHandler(this));
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public Bundle getResult() {
        return result;
    }

    static void access$3700(PayController controller, int code, String message) {
        controller.errorCode = code;
        controller.errorMessage = message;
    }

    static void access$3800(PayController controller, Bundle bundle) {
        controller.result = bundle;
    }

    static void access$4000(PayController controller) {
        controller.handler.removeCallbacksAndMessages(null);
    }
}
