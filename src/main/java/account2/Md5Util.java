/*
 * Hashes a string with MD5 and returns the digest as 32 lowercase hex characters.
 */
package account2;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要
 */
public class Md5Util {

    public static String md5(String data) {
        try {
            MessageDigest algorithm = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so non-ASCII input can hash
            // differently across platforms.
            algorithm.update(data.getBytes());
            byte[] databyte = algorithm.digest();
            StringBuilder hexString = new StringBuilder();
            String temp = null;
            for (byte aDatabyte : databyte) {
                // Masking with 0xFF keeps negative bytes from sign-extending; a single digit such
                // as "a" for 0x0A is padded to "0a" so each byte yields two characters.
                temp = Integer.toHexString(0xFF & aDatabyte);
                if (temp.length() < 2) {
                    hexString.append(0);
                }
                hexString.append(temp);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // An empty string signals that MD5 is unavailable.
            return "";
        }

    }
}
