package callbacks;

/**
 * The state of a payment reported to a StatusListener.
 */
public enum PayStatus {
    SUCCESS, PROCESSING, CANCELLED, FAILED
}
