/*
 * A one-method callback that receives the value a CallbackTask computed.
 */
package util;

public interface ResultCallback<T> {
    void onResult(T result);
}
