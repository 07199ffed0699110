package com.dradaria.da.utils.aes;

/**
 * Block cipher mode; the name is the JCE mode name.
 */
public enum CipherMode {
    CBC
}
