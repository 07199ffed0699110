/*
 * Listener interface that receives a PayStatus together with an int value.
 */
package callbacks;

public interface StatusListener {
    void onStatus(PayStatus status, int desc);
}
