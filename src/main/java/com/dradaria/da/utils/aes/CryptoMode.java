package com.dradaria.da.utils.aes;

/**
 * Cipher algorithm; the name is the JCE algorithm name.
 */
public enum CryptoMode {
    AES
}
