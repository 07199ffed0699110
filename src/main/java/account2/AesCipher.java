/*
 * AES in CBC mode with PKCS5 padding over strings: encrypt turns key, IV and text into bytes with
 * the platform default charset and returns lowercase hex through HexUtil, and decrypt runs that
 * path in reverse. The byte-level methods get a new Cipher on each call, so an instance holds no
 * state and one object can be shared, as DefaultParamCodec does.
 */
package account2;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Aes加解密
 */
public class AesCipher {

	/**
	 * 解密
	 * @return 明文
	 * @throws InvalidAlgorithmParameterException
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 */
	public String decrypt(String key, String iv, String ciphertext)
			throws InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		// The key must come to 16, 24 or 32 bytes and the IV to 16, or Cipher.init throws;
		// DefaultParamCodec cuts or pads both to 16 characters first.
		byte[] byteKey = key.getBytes();
		byte[] byteIv = iv.getBytes();
		byte[] byteCiphertext = HexUtil.fromHex(ciphertext);

		byte[] plaintext = decryptBytes(byteKey, byteIv, byteCiphertext);
		// Decoded with the default charset, matching the getBytes call in encrypt.
		return new String(plaintext);
	}

	byte[] decryptBytes(byte[] key, byte[] iv, byte[] ciphertext)
			throws InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
		IvParameterSpec ips = new IvParameterSpec(iv);

		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, secretKey, ips);

		return cipher.doFinal(ciphertext);
	}

	/**
	 * 加密
	 * @return 密文
	 * @throws InvalidAlgorithmParameterException
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 */
	public String encrypt(String key, String iv, String plaintext)
			throws InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {

		byte[] byteKey = key.getBytes();
		byte[] byteIv = iv.getBytes();
		byte[] bytePlaintext = plaintext.getBytes();

		byte[] ciphertext = encryptBytes(byteKey, byteIv, bytePlaintext);
		// Padding rounds up to whole 16-byte blocks, so a 5-byte plaintext gives 16 bytes, shown
		// as 32 hex characters, and a 16-byte plaintext gains a full padding block and gives 64.
		return HexUtil.toHex(ciphertext);
	}

	/**
	 * encrypt(key, iv, plaintext) for callers that sign a request: the hex ciphertext, or null when
	 * the key or iv does not suit AES.
	 */
	public static String encryptToHex(String key, String iv, String plaintext) {
		// GeneralSecurityException covers all six exceptions that encrypt declares.
		try {
			return new AesCipher().encrypt(key, iv, plaintext);
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
			return null;
		}
	}

	byte[] encryptBytes(byte[] key, byte[] iv, byte[] plaintext)
			throws InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
		IvParameterSpec ips = new IvParameterSpec(iv);

		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, secretKey, ips);

		return cipher.doFinal(plaintext);
	}

}
