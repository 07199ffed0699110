/*
 * Builds and reads the four-byte fixed header at the start of these messages: the first byte packs
 * the type in its upper six bits, a discard flag in bit 1 and a parity bit in bit 0, and the next
 * three bytes hold a big-endian 24-bit length. The constructors and setMsgLength that take a
 * length treat it as the whole message size and store it minus 4, so msgLength is the byte count
 * after the header. getHeadBytes recomputes the parity on each call.
 */
package cn.dradaria.neopush.protocol.model;

import cn.dradaria.neopush.protocol.NeoPushException;

/**
 * <pre>
 *     Message Header
 *     Message Header contain message type,message length and parity check bit.
 * </pre>
 */

public class MessageHeader {

    public static final int DISCONNECT = 0;
    public static final int CONNECT = 1;
    public static final int CONNACK = 2;
    public static final int PINGREQ = 3;
    public static final int PINGRESP = 4;
    public static final int SETDEVICE = 5;
    public static final int SETDEVICEACK = 6;
    public static final int PUBLISH = 7;
    public static final int PUBACK = 8;
    public static final int PUBREC = 9;
    public static final int PUBREL = 10;
    public static final int PUBCOMP = 11;
    public static final int GETSUBSCRIBE = 12;
    public static final int GETSUBACK = 13;
    public static final int SUBSCRIBE = 14;
    public static final int SUBACK = 15;
    public static final int UNSUBSCRIBE = 16;
    public static final int UNSUBACK = 17;
    public static final int SETALIAS = 18;
    public static final int SETALIASACK = 19;
    public static final int REGISTER = 20;
    public static final int REGACK = 21;
    public static final int UNREGISTER = 22;
    public static final int UNREGACK = 23;
    public static final int ACTIVE = 24;
    public static final int ACTIVEACK = 25;
    public static final int CLICK = 26;
    public static final int CLICKACK = 27;
    public static final int SHOW = 28;
    public static final int SHOWACK = 29;
    public static final int DOWN = 30;
    public static final int DOWNACK = 31;
    public static final int DELETE = 32;
    public static final int DELETEACK = 33;

    private boolean parityCheck;

    private int msgType;

    private boolean isDiscard;

    private int msgLength;

    public MessageHeader(byte[] source) {
        // Parsing keeps the raw 24-bit field without adding 4 back and leaves parityCheck unset;
        // for example a first byte of 0x0D gives type 3 and discard false.
        msgLength = ((source[1] & 0xFF) << 16) + ((source[2] & 0xFF) << 8) + (source[3] & 0xFF);
        msgType = 0xFF & ((source[0] & 0xFF) >> 2);
        isDiscard = (source[0] >> 1 & 1) > 0;
    }

    public MessageHeader(int msgType) {
        // Passing -1 stores -5, so getHeadBytes throws until setMsgLength supplies a real length.
        this(msgType, -1);
    }

    public MessageHeader(int msgType, int msgLength) {
        this(msgType, msgLength, false);
    }

    public MessageHeader(int msgType, int msgLength, boolean isDiscard) {
        this.msgType = msgType;
        this.msgLength = msgLength - 4;
        this.isDiscard = isDiscard;
    }

    private int bitCount(int value) {
        int count = 0;
        while (value > 0) {
            // Clearing the lowest set bit on each pass makes the loop run once per 1 bit.
            value = value & (value - 1);
            count++;
        }
        return count;
    }

    private boolean parityCheckout(int value) {
        boolean parity = false;
        if (value % 2 == 1) {
            parity = true;
        }
        return parity;
    }

    public byte[] getHeadBytes() throws NeoPushException {
        if (msgLength < 0 || msgType < 0) {
            throw new NeoPushException("message init error");
        }
        byte[] bytes = new byte[4];
        // Parity covers the type and the stored length: type 3 with stored length 1 has three set
        // bits, so the parity bit is set and the header becomes 0x0D 00 00 01.
        int countValue = (msgType << 24) + msgLength;
        int count = bitCount(countValue);
        parityCheck = parityCheckout(count);

        // The shift leaves six bits for the type, so types above 63 lose their high bits.
        bytes[0] = (byte) (msgType << 2);
        if (isDiscard) {
            bytes[0] += 0x02;
        }

        if (parityCheck) {
            bytes[0] += 0x01;
        }

        bytes[1] = (byte) (0xFF & (msgLength >> 16));
        bytes[2] = (byte) (0xFF & (msgLength >> 8));
        bytes[3] = (byte) (0xFF & msgLength);
        return bytes;

    }

    public int getMsgLength() {
        return msgLength;
    }

    public int getMsgType() {
        return msgType;
    }

    public boolean isDiscard() {
        return isDiscard;
    }

    public void setIsDiscard(boolean discard) {
        isDiscard = discard;
    }

    public void setMsgLength(int msgLength) {
        // Takes the total message size; for example 5 stores 1.
        this.msgLength = msgLength - 4;
    }

}
