/*
 * Callback interface that delivers a PayResult together with an int value.
 */
package callbacks;

import app.pay.PayResult;

public interface ResultCallback {
    void onResult(PayResult result, int desc);
}
