package cn.com.talvevo.ida.util.pki.encoders;

/**
 * Base64 coding of the PKI toolkit. Decoding skips white space, so wrapped text (PEM bodies)
 * decodes as well.
 */
public class Base64 {

    public static byte[] encode(byte[] data) {
        return org.bouncycastle.util.encoders.Base64.encode(data);
    }

    public static byte[] decode(byte[] data) {
        return org.bouncycastle.util.encoders.Base64.decode(data);
    }

    public static byte[] decode(String data) {
        return org.bouncycastle.util.encoders.Base64.decode(data);
    }

    /**
     * Same as decode(String); kept under the name the callers use.
     */
    public static byte[] decodeFast(String data) {
        return decode(data);
    }
}
