package cn.com.talvevo.ida.util.otp;

import cn.com.talvevo.ida.util.pki.PKIException;

/**
 * SHA512TOTP
 */
public class SHA512TOTP extends SHATOTP {
    /**
     * Constructs a new SHA512TOTP.
     *
     * @param secretKey
     *            密码因子索引
     *
     * @throws PKIException
     *             TOTP构造异常
     */
    public SHA512TOTP(byte[] secretKey) throws PKIException {
        super(secretKey);
    }

    /* (non-Javadoc)
     * @see cn.com.talvevo.ida.util.otp.SHATOTP#getHMac()
     */
    String getHMac() {
        // JCE Mac algorithm name. If no provider offers it, generation throws
        // UndeclaredThrowableException.
        return "HMACSHA512";
    }
}
