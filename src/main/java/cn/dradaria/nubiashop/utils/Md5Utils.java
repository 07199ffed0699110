/*
 * MD5 helpers: md5 hashes a string to lowercase hex through toHexString, while fileMd5 streams a
 * file and formats the digest as uppercase hex through bytesToHex. Callers comparing the two
 * outputs must ignore case.
 */
package cn.dradaria.nubiashop.utils;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

public class Md5Utils {
    /**
     * A null or empty charset uses the platform default encoding. On any failure, such as an
     * unknown charset, the input string itself is returned unchanged instead of a digest.
     */
    public static String md5(String data, String chartset) {
        String ret = data;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            if (chartset == null || "".equals(chartset)) {
                ret = toHexString(messageDigest.digest(data.getBytes()));
            } else {
                ret = toHexString(messageDigest.digest(data.getBytes(chartset)));
            }
        } catch (Exception e) {

        }
        return ret;
    }

    private static String toHexString(byte[] keyData) {
        StringBuffer expectedStringBuffer = new StringBuffer();
        for (int i = 0; i < keyData.length; ++i) {
            expectedStringBuffer.append(byteToHex(keyData[i]));
        }

        return expectedStringBuffer.toString();
    }

    private static final String[] hexStrings = {
        "0", "1", "2", "3",
        "4", "5", "6", "7",
        "8", "9", "a", "b",
        "c", "d", "e", "f"
    };

    /**
     * Maps the signed byte into 0 to 255 before splitting it into two hex digits. Byte -1 becomes
     * 255, which gives m = 15 and n = 15, so the result is "ff".
     */
    private static String byteToHex(byte b) {
        int ret = b;
        if (ret < 0) {
            ret += 256;
        }
        int m = ret / 16;
        int n = ret % 16;
        return hexStrings[m] + hexStrings[n];
    }

    /**
     * Returns null if the file is missing or cannot be read. It reads in 1024-byte chunks, so the
     * whole file is never held in memory.
     */
    public static String fileMd5(String path) {
        File file = new File(path);
        if(!file.exists()){
            return null;
        }
        
        MessageDigest messageDigest = null;
        byte[] buffer = new byte[1024];
        int len;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            FileInputStream in = new FileInputStream(file);
            try {
                while ((len = in.read(buffer, 0, 1024)) != -1) {
                    messageDigest.update(buffer, 0, len);
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return bytesToHex(messageDigest.digest());
    }

    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();
    /**
     * Each byte yields two characters, high nibble first, so 0xAB gives indexes 10 and 11 and
     * produces "AB". Masking with 0xFF stops sign extension for negative bytes.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        int v;
        for ( int j = 0; j < bytes.length; j++ ) {
            v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
}
