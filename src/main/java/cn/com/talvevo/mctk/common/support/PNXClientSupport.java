package cn.com.talvevo.mctk.common.support;

/**
 * Base of the client facades (Enevlope, SysCrypto, the signers, CertSupport): each delegates to
 * its manager and describes its error codes.
 */
public abstract class PNXClientSupport<M> {

    protected M pnxManager;

    public PNXClientSupport(M pnxManager) {
        this.pnxManager = pnxManager;
    }

    /**
     * The description of an error code.
     */
    protected abstract String getErrorInfo(String exCode);
}
