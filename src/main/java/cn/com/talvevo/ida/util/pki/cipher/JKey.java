package cn.com.talvevo.ida.util.pki.cipher;

/**
 * A key: its type (SM2_Public, SM2_Private, RSA_Public, RSA_Private, SM4, AES, DESede, ...) and its
 * bytes, or the number of a key kept inside a device (key types ending in ID, MASTERKEY).
 * Soft public keys are DER SubjectPublicKeyInfo, soft private keys DER PKCS#8 (SEC1 and raw SM2
 * keys are read too).
 */
public class JKey {

    private final String keyType;
    private byte[] key;
    private long keyID = -1;

    public JKey(String keyType, byte[] key) {
        this.keyType = keyType;
        this.key = key;
    }

    public JKey(String keyType, long keyID) {
        this.keyType = keyType;
        this.keyID = keyID;
    }

    public String getKeyType() {
        return keyType;
    }

    public byte[] getKey() {
        return key;
    }

    /**
     * -1 when the key holds its bytes.
     */
    public long getKeyID() {
        return keyID;
    }
}
