package crypto2;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA with a public key only: seals the analytics envelope's AES key (SecureCrypto).
 */
public class RsaCipher {

    /**
     * The key as Base64 of its X.509 (SubjectPublicKeyInfo) encoding.
     */
    public static PublicKey getPublicKey(String base64Key) throws Exception {
        X509EncodedKeySpec spec = new X509EncodedKeySpec(Base64Codec.decode(base64Key));
        return KeyFactory.getInstance("RSA").generatePublic(spec);
    }

    /**
     * PKCS#1 v1.5 padding; the result is as long as the key's modulus (128 bytes for 1024 bits).
     */
    public static byte[] encrypt(PublicKey key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }
}
