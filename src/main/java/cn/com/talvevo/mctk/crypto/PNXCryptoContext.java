package cn.com.talvevo.mctk.crypto;

import cn.com.talvevo.mctk.common.init.PNXClientContext;
import cn.com.talvevo.mctk.crypto.support.Enevlope;

/**
 * Makes the crypto facades of a client context.
 */
public class PNXCryptoContext {

    private final PNXClientContext clientContext;

    private PNXCryptoContext(PNXClientContext clientContext) {
        this.clientContext = clientContext;
    }

    public static PNXCryptoContext getInstance(PNXClientContext clientContext) {
        return new PNXCryptoContext(clientContext);
    }

    public Enevlope createEnevlope() {
        return new Enevlope();
    }
}
