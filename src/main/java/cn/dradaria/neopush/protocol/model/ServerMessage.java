package cn.dradaria.neopush.protocol.model;

import java.nio.ByteBuffer;

/**
 * <pre>
 *     Server Message
 *     one frame received from the gateway: |fixed header (4B)|body|
 * </pre>
 * mPayload holds the whole frame, so parsers read it with absolute indexes and the body starts at
 * index 4; its limit is the frame's end.
 */
public abstract class ServerMessage {

    protected ByteBuffer mPayload;

    private final MessageHeader mHeader;

    /**
     * The reader hands over its live frame buffer (bytes 0 to position - 1) and reuses it right
     * after, so the frame is copied here.
     */
    public ServerMessage(ByteBuffer frame) {
        byte[] bytes = new byte[frame.position()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = frame.get(i);
        }
        mPayload = ByteBuffer.wrap(bytes);
        mHeader = new MessageHeader(bytes);
    }

    /**
     * Reads the fields of the body from mPayload.
     */
    public abstract void parser();

    public int getMessageType() {
        return mHeader.getMsgType();
    }

    /**
     * Body length from the header, without its 4 bytes.
     */
    public int getMessageLength() {
        return mHeader.getMsgLength();
    }
}
