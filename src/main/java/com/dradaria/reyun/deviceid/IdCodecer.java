package com.dradaria.reyun.deviceid;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.ArrayList;

/**
 * Encodes the id lists kept in the id caches and provider rows ("|id1|id2|"), and hashes ids.
 */
public class IdCodecer {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * Format is "|id1|id2|" with leading and trailing bars; empty entries are dropped. A null or
     * empty list gives "".
     */
    public static String serialize(ArrayList<String> ids) {
        if (ids == null || ids.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String id : ids) {
            if (!TextUtils.isEmpty(id)) {
                sb.append('|').append(id);
            }
        }
        sb.append('|');
        return sb.toString();
    }

    /**
     * Appends the ids of a "|id1|id2|" string to list; with unique, ids already there are skipped.
     */
    public static void unserialize(String str, ArrayList<String> list, boolean unique) {
        if (TextUtils.isEmpty(str) || list == null) {
            return;
        }
        for (String id : str.split("\\|")) {
            if (!TextUtils.isEmpty(id) && !(unique && list.contains(id))) {
                list.add(id);
            }
        }
    }

    /**
     * True for a non-empty id made only of '0' characters, the mark of an unknown id.
     */
    public static boolean allZeros(String id) {
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        for (int i = 0; i < id.length(); i++) {
            if (id.charAt(i) != '0') {
                return false;
            }
        }
        return true;
    }

    /**
     * SHA-256 of value followed by salt (when given), as 64 lower-case hex chars; null for null.
     */
    public static String sha256(String value, String salt) {
        if (value == null) {
            return null;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(value.getBytes("UTF-8"));
            if (!TextUtils.isEmpty(salt)) {
                md.update(salt.getBytes("UTF-8"));
            }
            return toHex(md.digest());
        } catch (Exception e) {
            return null;
        }
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(HEX[(b & 0xf0) >> 4]).append(HEX[b & 0x0f]);
        }
        return sb.toString();
    }
}
