package cn.dradaria.neopush.protocol.model.message;

/**
 * Failure of the socket reader or writer, handed to the connection's master handler; the code is
 * the close reason (2 async close, 3 lost, 4 protocol error, 5 other).
 */
public class ErrorMsg {

    private final int mErrorCode;

    public ErrorMsg(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
