package cn.com.talvevo.ida.util.pki.cipher.param;

/**
 * The label (P) of RSA OAEP.
 */
public class OAEPParam {

    private byte[] p;

    public OAEPParam(byte[] p) {
        this.p = p;
    }

    public byte[] getP() {
        return p;
    }
}
