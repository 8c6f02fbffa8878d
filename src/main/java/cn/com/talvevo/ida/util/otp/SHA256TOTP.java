package cn.com.talvevo.ida.util.otp;

import cn.com.talvevo.ida.util.pki.PKIException;

/**
 * SHA256TOTP
 */
public class SHA256TOTP extends SHATOTP{
    /**
     * Constructs a new SHA256TOTP.
     *
     * @param secretKey
     *            密码因子索引
     *
     * @throws PKIException
     *             TOTP构造异常
     */
    public SHA256TOTP(byte[] secretKey) throws PKIException {
        super(secretKey);
    }

    /* (non-Javadoc)
     * @see cn.com.talvevo.ida.util.otp.SHATOTP#getHMac()
     */
    String getHMac() {
        // JCE Mac algorithm name. If no provider offers it, generation throws
        // UndeclaredThrowableException.
        return "HMACSHA256";
    }
}
