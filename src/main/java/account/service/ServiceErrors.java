/*
 * Maps the SDK's negative error codes to fixed messages; any code not in the table, such as 0,
 * gets "unknown error".
 */
package account.service;

import android.util.SparseArray;

public final class ServiceErrors {
    private static final SparseArray<String> messages;
    static {
        messages = new SparseArray<>();
        messages.put(-6, "account not exist");
        messages.put(-7, "account apk not install");
        messages.put(-8, "remote service is die");
        messages.put(-9, "api is not surport");
    }

    public static String errorMessage(int code) {
        return messages.get(code, "unknown error");
    }
}
