package cn.com.talvevo.ida.util.pki.cipher;

/**
 * A public key with its private key.
 */
public class JKeyPair {

    private final JKey publicKey;
    private final JKey privateKey;

    public JKeyPair(JKey publicKey, JKey privateKey) {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    public JKey getPublicKey() {
        return publicKey;
    }

    public JKey getPrivateKey() {
        return privateKey;
    }
}
