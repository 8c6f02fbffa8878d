package cn.com.talvevo.ida.util.pki.cipher.softsm;

import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.lib.JSoftLib;

/**
 * Converts keys in a device's form to the soft form.
 */
public class Util {

    /**
     * A public key (raw SM2 point, bare PKCS#1 RSA key or SubjectPublicKeyInfo) as
     * SubjectPublicKeyInfo.
     */
    public static byte[] hardKey2SoftPubKey(JKey key) throws Exception {
        return JSoftLib.toPublicKey(key).getEncoded();
    }

    /**
     * An RSA private key (PKCS#1 or PKCS#8) as PKCS#8.
     */
    public static byte[] hardKey2SoftPrivKey_RSA(JKey key) throws Exception {
        return JSoftLib.toPrivateKey(key).getEncoded();
    }
}
