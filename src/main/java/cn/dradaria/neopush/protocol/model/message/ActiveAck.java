/*
 * Reads the server's answer to an activation. The return code is always read; the package name is
 * read only when its length-prefixed field fits inside the frame.
 */
package cn.dradaria.neopush.protocol.model.message;

import cn.dradaria.neopush.protocol.model.ServerMessage;
import cn.dradaria.neopush.protocol.model.VariableData;
import cn.dradaria.neopush.protocol.utils.ByteUtils;

import java.nio.ByteBuffer;

/**
 * <pre>
 *     ActiveAck
 *     |return code (1B)|package name (2B length + UTF-8)|
 * </pre>
 */
public class ActiveAck extends ServerMessage {

    private int returnCode;
    private String packageName;

    public ActiveAck(ByteBuffer payload) {
        super(payload);
    }

    public String getPackageName() {
        return packageName;
    }

    public int getReturnCode() {
        return returnCode;
    }

    @Override
    public void parser() {
        // Byte 4 is the first body byte; the & 0xFF gives a code from 0 to 255.
        returnCode = mPayload.get(4) & 0xFF;
        // When the frame has no room for the two length bytes after the code, only the code is
        // set.
        if (mPayload.limit() < 7) {
            return;
        }
        // Big-endian length: bytes 0x00 0x0A give 10.
        int length = ((mPayload.get(5) & 0xFF) << 8) + (mPayload.get(6) & 0xFF);
        // If the field does not fit, packageName stays null.
        if (5 + length + 2 > mPayload.limit()) {
            return;
        }
        // Passes the length bytes and the name together to VariableData; a length of 10 copies
        // indexes 5 to 16, which is 12 bytes.
        packageName = new VariableData(ByteUtils.trimBytes(mPayload, 5, 5 + length + 2 - 1)).getData();
    }
}
