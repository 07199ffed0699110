package com.dradaria.reyun.deviceid;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.SecureRandom;

/**
 * Software random id: used when no id can be read from the device or the id provider.
 */
public class SwId {

    /**
     * SHA-256 over the seed (may be empty) and 32 random bytes, as 64 hex chars. Should the digest
     * be unavailable, the random bytes themselves in hex (also 64 chars).
     */
    public static String generateRandomId(String seed) {
        byte[] random = new byte[32];
        new SecureRandom().nextBytes(random);
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            if (!TextUtils.isEmpty(seed)) {
                md.update(seed.getBytes("UTF-8"));
            }
            md.update(random);
            return IdCodecer.toHex(md.digest());
        } catch (Exception e) {
            return IdCodecer.toHex(random);
        }
    }
}
