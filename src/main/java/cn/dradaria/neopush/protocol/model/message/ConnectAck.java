/*
 * Parses the server's reply to a connect: the return code is the byte after the 4-byte header and,
 * when it is 0, an optional length-prefixed sign string follows.
 */
package cn.dradaria.neopush.protocol.model.message;

import cn.dradaria.neopush.protocol.model.ServerMessage;
import cn.dradaria.neopush.protocol.model.VariableData;
import cn.dradaria.neopush.protocol.utils.ByteUtils;

import java.nio.ByteBuffer;

public class ConnectAck extends ServerMessage {

    private int returnCode;
    private String returnSign;

    public ConnectAck(ByteBuffer byteBuffer) {
        super(byteBuffer);
    }

    public int getReturnCode() {
        return returnCode;
    }

    public String getReturnSign() {
        return returnSign;
    }

    @Override
    public void parser() {

        returnCode = 0xFF & mPayload.get(4);
        returnSign = null;
        // The sign is read only when it fits: bytes 5 and 6 of 0, 3 need a limit of at least 10
        // and take bytes 5 through 9; otherwise returnSign stays null.
        if (returnCode == 0 && mPayload.limit() >= 7) {
            int length = ((mPayload.get(5) & 0xFF) << 8) + (mPayload.get(6) & 0xFF);
            if (length + 7 <= mPayload.limit()) {
                byte[] returnSignByte = ByteUtils.trimBytes(mPayload, 5, length + 7 - 1);
                returnSign = new VariableData(returnSignByte).getData();
            }
        }

    }
}
