/*
 * Base for messages the client sends: each subclass fills mHeader with the type and total length,
 * then writeBuffer writes that header followed by its own body fields.
 */
package cn.dradaria.neopush.protocol.model;

import cn.dradaria.neopush.protocol.ByteBufferOutputStream;
import cn.dradaria.neopush.protocol.NeoPushException;

import java.io.UnsupportedEncodingException;

/**
 * <pre>
 *     Customer Message Body
 *     message body payload
 * </pre>
 */

public abstract class ClientMessage {

    /**
     * Subclasses assign it in their constructors; writeBuffer reads it first.
     */
    protected MessageHeader mHeader;

    protected byte[] mPayload;

    //获取消息长度
    protected abstract void getByteLength() throws NeoPushException, UnsupportedEncodingException;

    public MessageHeader getMessageHeader() {
        return mHeader;
    }

    //写消息体
    public abstract void writeBuffer(ByteBufferOutputStream outputStream) throws NeoPushException,
            UnsupportedEncodingException;

}
