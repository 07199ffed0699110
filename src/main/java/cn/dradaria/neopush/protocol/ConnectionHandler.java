package cn.dradaria.neopush.protocol;

import android.content.Context;

import cn.dradaria.neopush.protocol.model.ServerMessage;

/**
 * Events of one push connection, reported by NeoPushSocketConnection to its owner.
 */
public interface ConnectionHandler {

    /** The server accepted the CONNECT and proved its sign. */
    void onOpen();

    void onMessage(ServerMessage message);

    /**
     * @param reason 1 normal, 2 connect failed, 3 lost, 4 protocol error, 5 other, 7 reconnect
     *               pending, 8 rejected, 9 bad sign, 10 ticket invalid.
     */
    void onClose(int reason);

    Context getContext();

    void onScreenOffDisConnectByself();

    void onSendReconnect();
}
