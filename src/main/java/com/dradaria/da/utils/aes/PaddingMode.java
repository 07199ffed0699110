package com.dradaria.da.utils.aes;

/**
 * Block padding; the names of the JCE ones are the JCE transformation names.
 */
public enum PaddingMode {
    NoPadding, PKCS5Padding, SpacePadding
}
