/*
 * AES in CBC mode with a 128 block size and the configured padding; encrypt and decrypt both route
 * through BlockCipher.doCipher.
 */
package crypto;

import com.dradaria.da.utils.aes.CryptoMode;
import com.dradaria.da.utils.aes.PaddingMode;

import javax.crypto.Cipher;

/**
 * Wrapper for encryption using javax.crypto package.
 */
public class AesCipher extends BlockCipher {

    /**
     * 128 passes the multiple-of-64 check in BlockCipher.
     */
    public AesCipher(PaddingMode padding) {
        super(128, padding);
    }

    @Override
    public byte[] encrypt(byte[] passwordBytes, byte[] initVector, byte[] payload) {
        return super.doCipher(CryptoMode.AES, passwordBytes, initVector, payload);
    }

    @Override
    public byte[] decrypt(byte[] passwordBytes, byte[] initVector, byte[] payload) {
        return super.doCipher(Cipher.DECRYPT_MODE, CryptoMode.AES, passwordBytes, initVector, payload);
    }
}
