/*
 * Builds the disconnect message, which is only the fixed header of type 0 with no body.
 */
package cn.dradaria.neopush.protocol.model.message;

import cn.dradaria.neopush.protocol.ByteBufferOutputStream;
import cn.dradaria.neopush.protocol.NeoPushException;
import cn.dradaria.neopush.protocol.model.ClientMessage;
import cn.dradaria.neopush.protocol.model.MessageHeader;

/**
 * <pre>
 *      Disconnect
 * </pre>
 */

public class DisConnect extends ClientMessage {

    //Disconnect消息总长度为定长4，所以固定头字段中的剩余长度为0
    private int length = 4;

    private int type = 0;

    /**
     * Total length 4 stores 0; with type 0 the parity bit is clear, so the four header bytes are
     * all zero.
     */
    public DisConnect() {
        //获取消息头
        mHeader = new MessageHeader(type, length);
    }

    /**
     * Empty because the length is fixed in the constructor.
     */
    @Override
    protected void getByteLength() {
    }

    @Override
    public void writeBuffer(ByteBufferOutputStream output) throws NeoPushException {
        //清空buffer
        output.clear();
        //编码fixed header
        output.write(mHeader.getHeadBytes());
        output.flip();
    }
}
