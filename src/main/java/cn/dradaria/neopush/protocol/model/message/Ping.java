/*
 * Builds the ping request: the fixed header of type PINGREQ followed by a single network byte, for
 * which the NETWORK_ constants are defined.
 */
package cn.dradaria.neopush.protocol.model.message;

import cn.dradaria.neopush.protocol.ByteBufferOutputStream;
import cn.dradaria.neopush.protocol.NeoPushException;
import cn.dradaria.neopush.protocol.model.ClientMessage;
import cn.dradaria.neopush.protocol.model.MessageHeader;

/**
 * <pre>
 *     Pingreq
 * </pre>
 */

public class Ping extends ClientMessage {

    public static final int NETWORK_DEFAULT = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_2G = 2;
    public static final int NETWORK_3G = 3;
    public static final int NETWORK_4G = 4;

    private int network = 0;

    /**
     * The header starts with an invalid length and must be created before getByteLength, which
     * sets the total of 5 (stored 1); the header bytes are then 0x0D 00 00 01.
     */
    public Ping(int network) {
        //获取消息头
        mHeader = new MessageHeader(MessageHeader.PINGREQ);
        //Pigreq消息长度固定为定长5，所以消息长度字段为1
        this.network = network;
        //获取消息长度
        getByteLength();
    }

    @Override
    protected void getByteLength() {
        mHeader.setMsgLength(5);
    }

    @Override
    public void writeBuffer(ByteBufferOutputStream output) throws NeoPushException {
        //清空buffer
        output.clear();
        //编码fixed header
        output.write(mHeader.getHeadBytes());
        //编码variblae header
        output.write(network);
        output.flip();
    }
}
