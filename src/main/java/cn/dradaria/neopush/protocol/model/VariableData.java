/*
 * Encodes and decodes a length-prefixed string: two bytes holding the UTF-8 byte count, high byte
 * first, then the UTF-8 bytes; a null string is written as just two zero bytes.
 */
package cn.dradaria.neopush.protocol.model;

import cn.dradaria.neopush.commons.NeoLog;
import cn.dradaria.neopush.protocol.utils.ByteUtils;

import java.io.UnsupportedEncodingException;

/**
 * <pre>
 *     variable data
 *           |variable data length|variable data|
 * </pre>
 */

public class VariableData {

    private int LSB = 0;
    private int MSB = 0;
    private String data;

    public VariableData(String data) {
        this.data = data;
        if (data != null) {
            byte[] bytesData;
            try {
                bytesData = data.getBytes("UTF-8");
                int length = bytesData.length;
                // Only 16 bits of the count are kept; "abc" gives MSB 0 and LSB 3.
                LSB = 0xFF & length;
                MSB = 0xFF & (length >> 8);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            LSB = 0;
            MSB = 0;
        }
    }

    public VariableData(byte[] bs) {
        // The prefix bytes are kept as signed values; a 0,0 prefix decodes to null, otherwise the
        // text is read from index 2 to the last index, not bounded by the prefix.
        MSB = bs[0];
        LSB = bs[1];
        if (MSB == LSB && MSB == 0) {
            this.data = null;
        } else {
            byte[] data = ByteUtils.trimBytes(bs, 2, bs.length - 1);
            this.data = ByteUtils.Bytes2String(data);
            NeoLog.e("devlog", "variable data parser = " + this.data);
        }
    }

    public String getData() {
        return data;
    }

    public int getLSB() {
        return LSB;
    }

    public int getMSB() {
        return MSB;
    }

    public byte[] getPayload() throws UnsupportedEncodingException {
        byte[] data = null;
        int length = 2;
        if (this.data != null) {
            // Re-encodes the string on each call but writes the stored prefix, so "abc" yields 0,
            // 3 followed by its three bytes.
            data = this.data.getBytes("UTF-8");
            length = data.length + 2;
        }
        byte[] payLoad = new byte[length];
        payLoad[0] = (byte) (MSB & 0xFF);
        payLoad[1] = (byte) (LSB & 0xFF);
        for (int i = 2; i < length; i++) {
            payLoad[i] = data[i - 2];
        }
        return payLoad;
    }

}
