/*
 * Encrypts and decrypts strings with one RSA key pair held by a single shared instance. The
 * constructor loads the pair from private preferences, where it is kept as a Java-serialized,
 * Base64-encoded object. It generates and saves a new 1024-bit pair only when loading yields
 * nothing. encryptString uses the public key and returns Base64 text, and decryptString reverses
 * it with the private key, so text encrypted here can be read back only while the same stored pair
 * remains.
 */
package cn.dradaria.nubiashop.utils;

import cn.dradaria.nubiashop.AppContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.commons.codec.binary.Base64;

/****************************************************************************
 * Description    : RsaCipher  非对称加密RSA算法
 ****************************************************************************/
public class RsaCipher {

    /**
     * Created when the class is initialised, so the key pair is loaded or generated at that moment
     * through AppContext's context.
     */
    private static final RsaCipher instance = new RsaCipher();

    private KeyPairGenerator keyPairGenerator;
    private KeyPair keyPair;
    private Cipher cipher;

    private RsaCipher(){
        try {
            keyPairGenerator = KeyPairGenerator.getInstance("RSA");
            // The size applies only to pairs generated here; a loaded pair keeps the size it was
            // saved with.
            keyPairGenerator.initialize(1024);

            keyPair = loadKeyPair(); // 优先加载本地文件的秘钥对
            if (keyPair == null) {
                keyPair = keyPairGenerator.generateKeyPair();
                // 将生成的秘钥对保存到本地
                saveKeyPair(keyPair);
            }

            // If either exception is thrown, keyPair or cipher may stay null. The public methods
            // then catch the failure; decryptString returns its input and encryptString null.
            cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }

    }

    private String decryptBytes(byte[] data, KeyPair rsaKey, Cipher cipher)
            throws UnsupportedEncodingException, InvalidKeyException,
            BadPaddingException, IllegalBlockSizeException {
        // Initialised on every call because encryptBytes puts the same Cipher object into encrypt
        // mode.
        cipher.init(Cipher.DECRYPT_MODE, rsaKey.getPrivate());
        byte[] cipherData = cipher.doFinal(data);
        // The decrypted bytes are read as UTF-8, matching the encoding used in encryptBytes.
        String result = new String(cipherData, "UTF8");
        return result;
    }

    private byte[] encryptBytes(String data, KeyPair rsaKey, Cipher cipher) throws UnsupportedEncodingException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        byte[] dataByte = data.getBytes("UTF8");
        cipher.init(Cipher.ENCRYPT_MODE, rsaKey.getPublic());
        byte[] cipherData = cipher.doFinal(dataByte);
        return cipherData;
    }


    public static RsaCipher getInstance() {
        return instance;
    }

    private KeyPair loadKeyPair() {
        KeyPair keyPair = null;
        try {
            // A missing entry returns null, so the constructor generates a fresh pair. A corrupt
            // entry is caught below and also yields null.
            String content = PrefEditor.readPrivateString(AppContext.getContext(), "pws_file", "keypair", null);
            if (content == null) {
                return null;
            }
            // Uses Commons Codec Base64, while the public methods use android.util.Base64; this
            // decoding only has to agree with saveKeyPair.
            byte[] bytes = Base64.decodeBase64(content.getBytes());
            ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
            ObjectInputStream ois = new ObjectInputStream(bis);
            Object object = ois.readObject();
            if (object != null) {
                keyPair = (KeyPair) object;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return keyPair;
    }

    private void saveKeyPair(final KeyPair keyPair) {

        // 3000 is only the starting buffer capacity, and the buffer grows as needed.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(3000);//初始大小
        try {
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(keyPair);
            String content = new String(Base64.encodeBase64(bos.toByteArray()));

            // If this write fails, the exception is printed and the new pair is still used for
            // this process, but the next launch finds no readable pair and generates a different
            // one.
            PrefEditor.writePrivateString(AppContext.getContext(), "pws_file", "keypair", content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String decryptString(String encryptedStr) {
        try {
            // Text encrypted under a different key pair, or text that is not Base64, fails here
            // and comes back unchanged.
            byte[] encryptedBytes = android.util.Base64.decode(encryptedStr, android.util.Base64.DEFAULT);
            return decryptBytes(encryptedBytes, keyPair, cipher);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptedStr;
    }

    /**
     * Base64.DEFAULT inserts line breaks into long output. On any failure, such as input over 117
     * bytes, null comes back.
     */
    public String encryptString(String plainText) {
        try {
            byte[] encryptedBytes = encryptBytes(plainText, keyPair, cipher);
            return android.util.Base64.encodeToString(encryptedBytes, android.util.Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

}
