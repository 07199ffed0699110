package crypto;

/**
 * Utility class for Byte[] type's padding operation.
 */
public class PaddingUtil {

    /**
     * Left-justifies source in a field of blockSize characters; longer strings come back
     * unchanged.
     */
    public static String padString(String source, int blockSize) {
        return String.format("%1$-" + blockSize + "s", source);
    }

    /**
     * Empty or already aligned input returns buf itself. For example, 5 ASCII bytes with blockSize
     * 16 gain 11 spaces.
     */
    public static byte[] padBytes(int blockSize, byte[] buf) {
        String ps = new String(buf);
        int len = buf.length / 2;
        byte[] pBuf = buf;
        // Widen the original text with trailing spaces until its byte length fits the block size
        while (pBuf.length % blockSize != 0) {
            len += 1;
            pBuf = padString(ps, len).getBytes();
        }
        return pBuf;
    }
}
