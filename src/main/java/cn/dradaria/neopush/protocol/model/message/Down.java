/*
 * Builds a down report for one message: the fixed header of type DOWN, then the request id byte,
 * the count byte and the message id, for a counted total of 14 bytes.
 */
package cn.dradaria.neopush.protocol.model.message;

import cn.dradaria.neopush.commons.NeoLog;
import cn.dradaria.neopush.protocol.ByteBufferOutputStream;
import cn.dradaria.neopush.protocol.NeoPushException;
import cn.dradaria.neopush.protocol.model.ClientMessage;
import cn.dradaria.neopush.protocol.model.MessageHeader;

/**
 * <pre>
 *     down message
 * <pre/>
 */

public class Down extends ClientMessage {

    private int mLength;

    private int requestId;

    private long[] messageId;

    private int messageNum;

    public Down(int requestId, long messageId) {
        this(requestId, new long[]{
                messageId
        }, 1);
    }

    /**
     * Order matters: getByteLength fills mLength, which the header constructor then reduces by 4
     * for its length field.
     */
    private Down(int requestId, long[] messageId, int messageNum) {
        this.requestId = requestId;
        this.messageId = messageId;
        NeoLog.i("Click messageId=" + messageId);
        NeoLog.i("Click requestId=" + requestId);
        this.messageNum = messageNum;
        //获取消息长度
        getByteLength();
        //获取消息头
        mHeader = new MessageHeader(MessageHeader.DOWN, mLength);
    }

    @Override
    protected void getByteLength() {
        // Four header bytes, one byte each for request id and count, then eight per id.
        mLength = 4 + 1 + 1 + 8 * messageId.length;
    }

    public long[] getMessageId() {
        return messageId;
    }

    public int getMessageNum() {
        return messageNum;
    }

    public int getRequestId() {
        return requestId;
    }


    @Override
    public void writeBuffer(ByteBufferOutputStream output) throws NeoPushException {
        output.clear();
        //编码fixed header
        output.write(mHeader.getHeadBytes());
        // requestId is cut to its low byte, so 511 is sent as 255.
        output.write(requestId & 0xFF);
        output.write(messageNum & 0xFF);
        for (int i = 0; i < messageId.length; i++) {
            output.write(messageId[i]);
        }
        output.flip();
    }
}
