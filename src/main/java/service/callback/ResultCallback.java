package service.callback;

/**
 * Result of a request to the traffic-control service: success, and a message.
 */
public interface ResultCallback {

    void onResult(boolean success, String message);
}
