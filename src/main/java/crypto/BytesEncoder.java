package crypto;

import android.util.Base64;

/**
 * Turns cipher text into text: Base64 without line breaks (crypto2.Base64Codec reads it back).
 */
public class BytesEncoder {

    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
