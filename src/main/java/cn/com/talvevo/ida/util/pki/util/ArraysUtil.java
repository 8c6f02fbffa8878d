/*
 * Thin byte-array helpers. concat allocates a new array of both lengths and copies a, then b, into
 * it.
 */
package cn.com.talvevo.ida.util.pki.util;

import java.util.Arrays;

/**
 * Byte array helpers.
 */
public class ArraysUtil {

    public static byte[] concat(byte[] a, byte[] b) {
        byte[] r = new byte[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    /**
     * Pads with zeros or truncates, as Arrays.copyOf does.
     */
    public static byte[] copyOf(byte[] src, int newLength) {
        return Arrays.copyOf(src, newLength);
    }

    public static byte[] copyOfRange(byte[] src, int from, int to) {
        return Arrays.copyOfRange(src, from, to);
    }
}
