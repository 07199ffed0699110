/*
 * Builds an encrypted payload in two layers. A random AES key string is generated, the text is
 * encrypted with AES/CBC/PKCS5Padding under it, and the key's bytes are encrypted through
 * RsaCipher with a public key. That public key and its version come from the private preferences
 * file "ry", or from a built-in key with version 1. The result is a 4-byte big-endian version,
 * then a 128-byte block, then the AES ciphertext. The setters store the key and version that later
 * builds read, and any failure makes buildPublicPayload return null.
 */
package crypto2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dradaria.reyun.sdk.ReYunSDKManager;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecureCrypto {

    /**
     * Gives two lowercase hex characters per byte. For negative bytes Integer.toHexString
     * sign-extends, so (byte) 0x80 gives "ffffff80" and substring(6) keeps "80"; 5 gives "5",
     * padded to "05".
     */
    public static String toHex(byte[] buf) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < buf.length; i++) {
            String str = Integer.toHexString(buf[i]);
            if (str.length() > 3) {
                str = str.substring(6);
            } else if (str.length() < 2) {
                str = "0" + str;
            }
            result.append(str);
        }
        return result.toString();
    }

    /**
     * Key bytes use the platform default charset, and AES needs 16, 24 or 32 of them. The 16
     * characters from generateKey give AES-128, while other lengths fail and return null.
     */
    public static byte[] encryptAes(String str, String key) {
        byte[] encrypted = null;
        try {

            // The IV is the same 16-byte value on every call, so whoever decrypts must use the
            // same bytes.
            IvParameterSpec zeroIv = new IvParameterSpec("6473271569321021".getBytes());
            SecretKeySpec key2 = new SecretKeySpec(key.getBytes(), "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key2, zeroIv);

            // PKCS5 padding adds 1 to 16 bytes, so the ciphertext is a nonzero multiple of 16
            // bytes.
            encrypted = cipher.doFinal(str.getBytes("utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encrypted;
    }

    /**
     * A 128-bit key is 32 hex characters, and only the first 16 are kept, so the key string
     * encodes 8 random bytes. It returns "" if AES is unavailable.
     */
    public static String generateKey() {
        String str = "";
        try {
            SecureRandom sr = new SecureRandom();
            KeyGenerator kgen = KeyGenerator.getInstance("AES");
            kgen.init(128, sr);
            SecretKey skey = kgen.generateKey();
            byte[] raw = skey.getEncoded();
            str = toHex(raw);
            str = str.substring(0, 16);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            System.out.println("\u5a0c\u2103\u6e41\u59dd\u3087\u757b\u5a09\u66d8\ufffd\ufffd");
        }
        return str;
    }
    /**
     * Returns "" when nothing is stored. It relies on the SDK manager singleton already holding a
     * Context.
     */
    public static String getPubPsw()
    {
        SharedPreferences sh =ReYunSDKManager.getInstance().getContext().getSharedPreferences("ry", Context.MODE_PRIVATE);
        String pubs = sh.getString("pubpsw", "");
        return pubs;
    }
    /**
     * Returns 0 when no version is stored.
     */
    public static int getPubVer()
    {
        SharedPreferences sh =ReYunSDKManager.getInstance().getContext().getSharedPreferences("ry", Context.MODE_PRIVATE);
        int v = sh.getInt("pubver", 0);
        return v;
    }
    public static byte[] buildPublicPayload(String xml, String sessionKey) {

        try {
            String aesKey = generateKey();
            byte[] body = encryptAes(xml, aesKey);
            String pubpswb64 = getPubPsw();
            int ver = getPubVer();
            byte[] pubpsw;
            try {
                // With no stored key the built-in one is used, and ver is forced to 1 so the
                // header names that key.
                if (TextUtils.isEmpty(pubpswb64)) {
                    pubpswb64 = "MIGfMA0GCSaILGt4QIVDKIQAV8TOEGESwZRZxGFC7j3PItuuetVvKR2uPqPqeTOxL2GMJWejjxigQ3ZCVVyAc+PXw9jDmNTtPDQHmYKU65pAR6aNBvWfk9EI+qqoy5ve5HnjolMgsYmmu3vfuyLREoFA2FTV8pxDqGAP42t81fwQO0tcdXPPxifa5+19YeTYOojPA3nIhRrckiq+AoKBPVQN";
                    ver = 1;
                }
                pubpsw = RsaCipher.encrypt(RsaCipher.getPublicKey(pubpswb64), aesKey.getBytes());
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    pubpsw = RsaCipher.encrypt(RsaCipher.getPublicKey("MIGfMA0GCSaILGt4QIVDKIQAV8TOEGESwZRZxGFC7j3PItuuetVvKR2uPqPqeTOxL2GMJWejjxigQ3ZCVVyAc+PXw9jDmNTtPDQHmYKU65pAR6aNBvWfk9EI+qqoy5ve5HnjolMgsYmmu3vfuyLREoFA2FTV8pxDqGAP42t81fwQO0tcdXPPxifa5+19YeTYOojPA3nIhRrckiq+AoKBPVQN"), aesKey.getBytes());
                    ver=1;
                } catch (Exception e2) {
                    e2.printStackTrace();
                    return null;
                }
            }
            byte[] verb = intToBytes(ver);

            // Exactly 128 bytes of the RSA output are copied. Shorter output, or a null body from
            // a failed encryptAes, throws and is caught below, giving null.
            byte[] data = new byte[4 + 128 + body.length];
            System.arraycopy(verb, 0, data, 0, 4);
            System.arraycopy(pubpsw, 0, data, 4, 128);
            System.arraycopy(body, 0, data, 4 + 128, body.length);
            return data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Big-endian order: 1 gives {0,0,0,1} and 258 gives {0,0,1,2}.
     */
    public static byte[] intToBytes(int value)
    {
        byte[] src = new byte[4];
        src[0] = (byte) ((value>>24) & 0xFF);
        src[1] = (byte) ((value>>16)&0xFF);
        src[2] = (byte) ((value>>8)&0xFF);
        src[3] = (byte) (value & 0xFF);
        return src;
    }
    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so
     * getPubPsw sees the new value right away.
     */
    public static void setPubPsw(String pubpsw)
    {
        SharedPreferences sh =ReYunSDKManager.getInstance().getContext().getSharedPreferences("ry", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sh.edit();
        editor.putString("pubpsw", pubpsw);
        editor.apply();
    }
    public static void setPubVer(int pubver)
    {
        SharedPreferences sh =ReYunSDKManager.getInstance().getContext().getSharedPreferences("ry", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sh.edit();
        editor.putInt("pubver", pubver);
        editor.apply();
    }
}
