/*
 * Base for CBC ciphers on javax.crypto: subclasses choose the algorithm and call doCipher, which
 * builds key and IV specs, obtains an algorithm/CBC/padding Cipher and runs it in one doFinal.
 * encryptText and decryptText wrap encrypt and decrypt for strings, encoding the ciphertext as
 * text and stripping trailing spaces after a SpacePadding decryption. Every checked crypto
 * exception is rethrown as CryptoException.
 */
package crypto;

import com.dradaria.da.utils.aes.CipherMode;
import com.dradaria.da.utils.aes.CryptoException;
import com.dradaria.da.utils.aes.CryptoMode;
import com.dradaria.da.utils.aes.PaddingMode;

import crypto2.Base64Codec;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class BlockCipher {

    protected final int blockSize;
    protected final PaddingMode padding;

    public BlockCipher(int blockSize, PaddingMode padding) {
        // Rejects sizes such as 100; 64, 128 and 256 pass.
        if (blockSize % 64 != 0) {
            throw new CryptoException("The block size must be a multiple of 64.");
        }
        this.blockSize = blockSize;
        this.padding = padding;
    }

    private Cipher getCipher(CryptoMode cryptoMode, CipherMode blockMode) {
        // Only PKCS5Padding is passed to the provider; any other mode, SpacePadding included,
        // becomes NoPadding, so e.g. AES with SpacePadding gives "AES/CBC/NoPadding" and the
        // spaces are added in doCipher and removed in decryptText.
        String paddingMode = padding == PaddingMode.PKCS5Padding ? padding.name() : PaddingMode.NoPadding.name();
        String transformation = new StringBuilder(cryptoMode.name()).append('/').append(blockMode.name()).append('/')
              .append(paddingMode).toString();
        try {
            return Cipher.getInstance(transformation);
        } catch (NoSuchAlgorithmException e) {
            throw new CryptoException(e);
        } catch (NoSuchPaddingException e) {
            throw new CryptoException(e);
        }
    }

    public abstract byte[] encrypt(byte[] passwordBytes, byte[] initVector, byte[] payload);

    public abstract byte[] decrypt(byte[] passwordBytes, byte[] initVector, byte[] payload);

    public String encryptText(String password, String initVector, String payload) {
        // getBytes uses the platform default charset, so the key, IV and payload byte lengths
        // depend on it.
        byte[] blob = encrypt(password.getBytes(), initVector.getBytes(), payload.getBytes());
        return BytesEncoder.encode(blob);
    }

    /**
     * Reverses encryptText: text is the Base64 that it returns.
     */
    public String decryptText(String password, String initVector, String text) {
        byte[] plain = decrypt(password.getBytes(), initVector.getBytes(), Base64Codec.decode(text));
        int length = plain.length;
        // Removes the spaces added when encrypting; a plaintext that itself ended in spaces loses
        // those as well.
        if (padding == PaddingMode.SpacePadding) {
            while (length > 0 && plain[length - 1] == ' ') {
                length--;
            }
        }
        return new String(plain, 0, length);
    }

    protected byte[] doCipher(CryptoMode cryptoMode, byte[] passwordBytes, byte[] initVector, byte[] payload) {
        return doCipher(Cipher.ENCRYPT_MODE, cryptoMode, passwordBytes, initVector, payload);
    }

    protected byte[] doCipher(int opmode, CryptoMode cryptoMode, byte[] passwordBytes, byte[] initVector, byte[] payload) {
        try {
            // The password bytes are used directly as the key, so their length must suit the
            // algorithm, and the IV must match its block length, or the provider's exception
            // surfaces as CryptoException.
            SecretKeySpec aesKeySpec = new SecretKeySpec(passwordBytes, cryptoMode.name());
            IvParameterSpec ivSpec = new IvParameterSpec(initVector);

            CipherMode blockMode = CipherMode.CBC;
            Cipher cipher = getCipher(cryptoMode, blockMode);
            cipher.init(opmode, aesKeySpec, ivSpec);

            byte[] buffer = payload;
            // Needed only when encrypting: with NoPadding in the transformation, doFinal requires
            // whole blocks, and padBytes widens the payload with spaces until its byte length is a
            // multiple of blockSize.
            if (padding == PaddingMode.SpacePadding && opmode == Cipher.ENCRYPT_MODE) {
                buffer = PaddingUtil.padBytes(blockSize, buffer);
            }
            return cipher.doFinal(buffer);
        } catch (InvalidKeyException e) {
            throw new CryptoException(e);
        } catch (InvalidAlgorithmParameterException e) {
            throw new CryptoException(e);
        } catch (IllegalBlockSizeException e) {
            throw new CryptoException(e);
        } catch (BadPaddingException e) {
            throw new CryptoException(e);
        }
    }
}
