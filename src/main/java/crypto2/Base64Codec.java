/*
 * Decodes standard Base64 text (A–Z, a–z, 0–9, '+', '/', with '=' padding) into bytes. A static
 * initializer fills a lookup table from character code to 6-bit value, with -1 marking every
 * character outside the alphabet. decode strips whitespace, checks that the length is a multiple
 * of four, and turns each full group of four characters into three bytes. It then handles the last
 * group, which is the only one that may carry padding. Any malformed input yields null rather than
 * an exception.
 */
package crypto2;

public final class Base64Codec {
    private static final char[] encodeTable = new char[64];
    /**
     * Indexed by character code and holding a 6-bit value or -1. It has only 128 entries, so
     * isBase64Char must reject codes of 128 and above before indexing.
     */
    private static final byte[] decodeTable = new byte[128];

    static {
        // Every entry starts at -1 so that any character not set below, '=' included, counts as
        // outside the alphabet.
        for (int i = 0; i < decodeTable.length; i++) {
            decodeTable[i] = -1;
        }

        // Upper-case letters map to 0–25; for example 'C' maps to 2.
        for (int i = 'Z'; i >= 'A'; i--) {
            decodeTable[i] = (byte) (i - 'A');
        }

        // Lower-case letters continue at 26, so 'a' is 26 and 'z' is 51.
        for (int i = 'z'; i >= 'a'; i--) {
            decodeTable[i] = (byte) (i - 'a' + 26);
        }

        // Digits take 52–61, so '0' is 52 and '9' is 61.
        for (int i = '9'; i >= '0'; i--) {
            decodeTable[i] = (byte) (i - '0' + 52);
        }

        decodeTable[(int) '+'] = (byte) 62;
        decodeTable[(int) '/'] = (byte) 63;

        // The encode table is the inverse mapping: 0–25 upper case, 26–51 lower case, 52–61
        // digits, then '+' and '/'.
        for (int i = 0; i <= 25; i++) {
            encodeTable[i] = (char) ('A' + i);
        }

        int i = 0, j = 26;

        while (j <= 51) {
            encodeTable[j] = (char) ('a' + i);
            j++;
            i++;
        }

        i = 0;
        j = 52;

        while (j <= 61) {
            encodeTable[j] = (char) ('0' + i);
            j++;
            i++;
        }

        encodeTable[62] = '+'; //62
        encodeTable[63] = '/'; //63
    }
    /**
     * Returns null for null input, a stripped length that is not a multiple of four, a character
     * outside the alphabet, '=' in the wrong place, or nonzero bits left over before padding.
     * Empty or all-whitespace input gives an empty array.
     */
    public static byte[] decode(String string) {
        byte[] bytes;
        int i = 0;

        int length = 0;

        if (string == null) {

            return null;
        }

        char[] ca = string.toCharArray();
        // Whitespace is compacted out in place, so only the first length characters of ca are
        // meaningful afterwards.
        length = stripWhitespace(ca);
        if ((length % 4) != 0) {
            return null;
        }
        if (length == 0) {
            return new byte[0];
        }
        int numberQuadruple = (length / 4);

        // The array is sized as if there were no padding; padded endings copy into a shorter array
        // instead.
        bytes = new byte[(numberQuadruple) * 3];
        int pos = 0;

        char d1;
        char d2;
        char d3;
        char d4;

        int outPos = 0;
        byte b2 = 0;
        byte b3 = 0;
        byte b4 = 0;

        // Every group except the last is decoded here, because only the last may hold '='.
        // Afterwards i equals numberQuadruple - 1, the count of full groups. For example, eight
        // characters give two groups, one pass, and i = 1.
        for (i = 0; i < numberQuadruple - 1; i++) {

            {
                d1 = ca[pos++];
                d2 = ca[pos++];
                d3 = ca[pos++];
                d4 = ca[pos++];
                if (!isBase64Char(d1) || !isBase64Char(d2)
                        || !isBase64Char(d3) || !isBase64Char(d4)) {

                    return null;
                }

                int b1 = decodeTable[d1];
                b2 = decodeTable[d2];
                b3 = decodeTable[d3];
                b4 = decodeTable[d4];

                // The four 6-bit values form 24 bits. "TWFu" gives 19, 22, 5, 46, which become 77,
                // 97, 110, the bytes of "Man".
                bytes[outPos++] = (byte) (b1 << 2 | b2 >> 4);
                bytes[outPos++] = (byte) ((b2 & 0xf) << 4 | ((b3 >> 2) & 0xf));
                bytes[outPos++] = (byte) (b3 << 6 | b4);

            }
        }

        // 最后一组可能带有 '=' 填充
        {
            d1 = ca[pos++];
            d2 = ca[pos++];
            if (!isBase64Char(d1) || !isBase64Char(d2)) {

                return null;
            }

            int b1 = decodeTable[d1];
            b2 = decodeTable[d2];
            d3 = ca[pos++];
            d4 = ca[pos++];
            if (!isBase64Char(d3) || !isBase64Char(d4)) {

                // "xx==" carries one byte. The low four bits of the second character would be
                // dropped, so they must be zero; for example "TQ==" gives 19 and 16, and 16 & 0xf
                // is 0, so the result is the single byte 77.
                if (isPadding(d3) && isPadding(d4)) {
                    if ((b2 & 0xf) != 0) {

                        return null;
                    }
                    // outPos equals i * 3 here, so the single extra byte lands right after the
                    // bytes of the full groups.
                    byte[] tmp = new byte[i * 3 + 1];
                    System.arraycopy(bytes, 0, tmp, 0, i * 3);
                    tmp[outPos] = (byte) (b1 << 2 | b2 >> 4);

                    return tmp;
                } else if (!isPadding(d3) && isPadding(d4)) {
                    int b3Tmp = decodeTable[d3];
                    if ((b3Tmp & 3) != 0) {

                        return null;
                    }
                    byte[] tmp = new byte[i * 3 + 2];
                    System.arraycopy(bytes, 0, tmp, 0, i * 3);
                    tmp[outPos] = (byte) (b1 << 2 | b2 >> 4);
                    tmp[outPos + 1] = (byte) ((b2 & 0xf) << 4 | ((b3Tmp >> 2) & 0xf));
                    return tmp;

                } else {

                    return null;
                }
            }

            b3 = decodeTable[d3];
            b4 = decodeTable[d4];
            bytes[outPos++] = (byte) (b1 << 2 | b2 >> 4);
            bytes[outPos++] = (byte) ((b2 & 0xf) << 4 | ((b3 >> 2) & 0xf));
            // This is the same third-byte formula as in the loop, with the operands swapped.
            bytes[outPos++] = (byte) (b4 | b3 << 6);
        }

        return bytes;
    }
    private static boolean isBase64Char(char c) {
        // Codes of 128 and above would index past the end of decodeTable.
        if (c >= 128) return false;
        return decodeTable[c] != -1;
    }

    private static boolean isPadding(char pad) {
        return pad == '=';
    }

    private static boolean isWhitespace(char character) {
        // Only space, CR, LF and tab are skipped; any other control character makes decode return
        // null.
        return character == ' ' || character == '\r' || character == '\n' || character == '\t';
    }

    /**
     * Returns the count of kept characters, or 0 for null.
     */
    private static int stripWhitespace(char[] array) {

        if (array == null) {
            return 0;
        }

        int count = 0;
        int len = array.length;

        int i = 0;
        for (; i < len; i++) {
            if (!isWhitespace(array[i])) {

                array[count++] = array[i];
            }
        }
        return count;
    }
}
