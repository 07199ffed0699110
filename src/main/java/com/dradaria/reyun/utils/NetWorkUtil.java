/*
 * Wraps AesCipher with PKCS5 padding. The first two string arguments are first forced to exactly
 * 16 characters, and the third is passed unchanged to encryptText or decryptText.
 */
package com.dradaria.reyun.utils;

import com.dradaria.da.utils.aes.PaddingMode;

import crypto.AesCipher;

public class NetWorkUtil {
    private static final int AUTH_INFO_LENGTH = 16;
    private static final int AUTH_SUFFIX_CODE = 0;


    /**
     * Truncates to 16 characters or right-pads with '0'. For example, "abc" builds the format
     * "%013d", giving "abc0000000000000". A null source throws.
     */
    private static String formatAuthInfo(String source){
        int len = source.length();
        if(len > AUTH_INFO_LENGTH){
            source = source.substring(0, AUTH_INFO_LENGTH);
        }else if(len < AUTH_INFO_LENGTH){
            String formatInfo = "%0" + (AUTH_INFO_LENGTH - len) +"d";
            source = new StringBuilder(source).append(String.format(formatInfo, AUTH_SUFFIX_CODE)).toString();
        }
        return source;
    }

    public static String toAes(String rnDid,String message,String source){
        AesCipher aes = new AesCipher(PaddingMode.PKCS5Padding);
        rnDid = formatAuthInfo(rnDid);
        message = formatAuthInfo(message);
        return aes.encryptText(rnDid,message,source);
    }

    public static String toDeAes(String rnDid,String message,String source){
        AesCipher aes = new AesCipher(PaddingMode.PKCS5Padding);
        rnDid = formatAuthInfo(rnDid);
        message = formatAuthInfo(message);
        return aes.decryptText(rnDid,message,source);
    }
}
