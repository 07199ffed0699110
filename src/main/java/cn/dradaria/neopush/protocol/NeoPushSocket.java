package cn.dradaria.neopush.protocol;

import cn.dradaria.neopush.protocol.model.ClientMessage;
import cn.dradaria.neopush.protocol.model.PushUri;
import cn.dradaria.neopush.protocol.model.message.Connect;

/**
 * Client side of one push connection. Callers connect with credentials and a handler, send replies
 * or messages, and disconnect. Both send methods can throw NeoPushException.
 */
public interface NeoPushSocket {


    /**
     * Connect to server.
     * 
     * @param uri URI to connect to.
     * @param connCred Connect message used to establish the connection.
     * @param handler Your handler to process connection events.
     */
    public void connect(String appKey, String clientKey, PushUri uri, Connect connCred, ConnectionHandler handler);


    /**
     * Connect to server.
     *
     * @param uri URI to connect to.
     * @param connCred Connect message used to establish the connection.
     * @param handler Your handler to process connection events.
     * @param options Socket options.
     */
    public void connect(String appKey, String clientKey, PushUri uri, Connect connCred, ConnectionHandler handler, NeoPushSocketOptions options);


    /**
     * Disconnect the connection.
     */
    public void disconnect();


    /**
     * Check if connection is established.
     * 
     * @return {@code true} if connection exists
     */
    public boolean isConnected();


    /**
     * Sends a NeoPush ClientReply
     * This can be used to send NeoPush clientReply.
     *
     * @param clientReply The reply to send.
     */
    public void sendReply(ClientMessage clientReply) throws NeoPushException;

    /**
     * Sends a NeoPush ClientMessage
     * This can be used to send NeoPush ClientMessage.
     *
     * @param clientMessage The message to send.
     */
    public void sendMessage(ClientMessage clientMessage) throws NeoPushException;
}
