package cn.com.talvevo.mctk.crypto;

import cn.com.talvevo.mctk.common.init.PNXClientContext;
import cn.com.talvevo.mctk.crypto.support.Enevlope;

/**
 * Makes the crypto facades of a client context; they work on the key store the context opened.
 */
public class PNXCryptoContext {

    private PNXCryptoContext() {
    }

    public static PNXCryptoContext getInstance(PNXClientContext clientContext) {
        return new PNXCryptoContext();
    }

    public Enevlope createEnevlope() {
        return new Enevlope();
    }
}
