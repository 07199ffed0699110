package payhandler;

import java.util.Map;

/**
 * Stand-in for the CMB Life pay SDK's result callback (the SDK is not served by any registry): the
 * tag of the request and the result fields (respCode, respMsg).
 */
public interface PayCallback {

    void onPayResult(String tag, Map<String, String> result);
}
