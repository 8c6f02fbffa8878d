package cn.com.talvevo.ida.util.pki.cipher.param;

/**
 * Initial vector of a chained mode (CBC, CTR; the nonce of GCM and CCM).
 */
public class CBCParam {

    private byte[] iv;

    public CBCParam() {
    }

    public CBCParam setIv2This(byte[] iv) {
        this.iv = iv;
        return this;
    }

    public byte[] getIv() {
        return iv;
    }
}
