package cn.dradaria.neopush.protocol;

/**
 * Error of the push protocol: a message that cannot be built or written, a writer that is not
 * ready, or a ticket that cannot be read. Unchecked, so the socket reader can catch it around
 * calls that do not declare it.
 */
public class NeoPushException extends RuntimeException {

    public NeoPushException(String message) {
        super(message);
    }
}
