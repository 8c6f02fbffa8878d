/*
 * Wraps java.util.Base64: standard encode, standard decode, which throws IllegalArgumentException
 * on bad input, and a URL-safe encode that uses - and _ and keeps padding.
 */
package com.fenvero.runonce.core.traffic;

import java.util.Base64;

/**
 * Base64（标准字母表，不换行）
 */
public class Base64Util {

    public static String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String data) {
        return Base64.getDecoder().decode(data);
    }

    public static String encodeToUrlSafeBase64(byte[] data) {
        return Base64.getUrlEncoder().encodeToString(data);
    }
}
