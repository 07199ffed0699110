/*
 * The checks run in order, and a missing network wins over everything. A timeout while offline
 * therefore gives NO_NETWORK. Otherwise a SocketTimeoutException gives TIMEOUT, and any other
 * exception gives FAILED.
 */
package errors;

import android.content.Context;

import com.jdpaysdk.author.a.a_2;

import java.net.SocketTimeoutException;

import network.util.NetworkUtils;

/**
 * Turns the exception a request failed with into an error code and message.
 */
public class ErrorMapper {
    public static final String NO_NETWORK = "-1";
    public static final String TIMEOUT = "-2";
    public static final String FAILED = "-3";

    public static a_2 mapError(Context context, Exception e) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return new a_2(NO_NETWORK, "network unavailable");
        }
        if (e instanceof SocketTimeoutException) {
            return new a_2(TIMEOUT, "request timed out");
        }
        // String.valueOf turns a null message into the text "null".
        return new a_2(FAILED, String.valueOf(e.getMessage()));
    }
}
