package cn.com.talvevo.ida.util.pki.encoders;

/**
 * Hex coding of the PKI toolkit (lower case).
 */
public class Hex {

    public static String encodeToString(byte[] data) {
        return org.bouncycastle.util.encoders.Hex.toHexString(data);
    }
}
