package cn.dradaria.neopush.sdk;

/**
 * The server's answer to one command of this app (Constant.ClientMessageType), for
 * PushMessageReceiver.
 */
public class NeoPushCommandMessage {

    private final String command;
    private final int resultCode;

    public NeoPushCommandMessage(String command, int resultCode) {
        this.command = command;
        this.resultCode = resultCode;
    }

    /**
     * @return true when the server accepted the command (return code 0).
     */
    public boolean isResult() {
        return resultCode == 0;
    }
}
