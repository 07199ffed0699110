package cn.dradaria.neopush.protocol.utils;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Byte helpers of the message parsers.
 */
public class ByteUtils {

    /**
     * Copies bytes from..to (both included) with absolute reads, so the buffer's position stays.
     */
    public static byte[] trimBytes(ByteBuffer buffer, int from, int to) {
        byte[] bytes = new byte[to - from + 1];
        for (int i = from; i <= to; i++) {
            bytes[i - from] = buffer.get(i);
        }
        return bytes;
    }

    /**
     * Copies bytes from..to, both included.
     */
    public static byte[] trimBytes(byte[] source, int from, int to) {
        byte[] bytes = new byte[to - from + 1];
        System.arraycopy(source, from, bytes, 0, bytes.length);
        return bytes;
    }

    public static String Bytes2String(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
