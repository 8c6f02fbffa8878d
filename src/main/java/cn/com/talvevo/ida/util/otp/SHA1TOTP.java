package cn.com.talvevo.ida.util.otp;

import cn.com.talvevo.ida.util.pki.PKIException;

/**
 * SHA1TOTP
 */
public class SHA1TOTP extends SHATOTP{

    /**
     * Constructs a new SHA1TOTP.
     *
     * @param secretKey
     *            密码因子索引
     *
     * @throws PKIException
     *             TOTP构造异常
     */
    public SHA1TOTP(byte[] secretKey) throws PKIException {
        super(secretKey);
    }

    /* (non-Javadoc)
     * @see cn.com.talvevo.ida.util.otp.SHATOTP#getHMac()
     */
    String getHMac() {
        // JCE Mac algorithm name. If no provider offers it, generation throws
        // UndeclaredThrowableException.
        return "HMACSHA1";
    }

}
