/*
 * Encrypts text with AES using PKCS5 padding. Before the strings reach AesCipher, the key and the
 * IV are each truncated or zero-padded to exactly 16 characters.
 */
package com.dradaria.reyun.utils;

import com.dradaria.da.utils.aes.PaddingMode;

import crypto.AesCipher;

/**
 * Function: AES加密，密钥和IV补齐或截取为16位 <br/>
 */
public class AesEncryptor {

    private static String normalizeKey(String key) {
        int len = key.length();
        if (len > 16) {
            key = key.substring(0, 16);
        } else if (len < 16) {
            StringBuilder buffer = new StringBuilder(key);
            // Example: for key "abc" (length 3) the format is "%013d", which prints thirteen
            // zeros, giving "abc0000000000000". An empty key becomes sixteen zeros.
            String fmt = "%0" + (16 - len) + "d";
            buffer.append(String.format(fmt, 0));
            key = buffer.toString();
        }
        return key;
    }

    public static String encrypt(String key, String iv, String text) {
        AesCipher cipher = new AesCipher(PaddingMode.PKCS5Padding);
        key = normalizeKey(key);
        iv = normalizeKey(iv);
        return cipher.encryptText(key, iv, text);
    }
}
