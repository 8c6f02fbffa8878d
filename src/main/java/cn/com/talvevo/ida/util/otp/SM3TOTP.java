package cn.com.talvevo.ida.util.otp;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.cipher.Mechanisms;
import cn.com.talvevo.ida.util.pki.cipher.Session;
import cn.com.talvevo.ida.util.pki.util.ArraysUtil;

import java.util.Date;

/**
 * SM3TOTP 国密加密
 */
public class SM3TOTP extends GMTOTP{

    /**
     * Constructs a new SM3TOTP.
     *
     * @param secretKey
     *            密码因子索引
     *
     * @throws PKIException
     *             TOTP构造异常
     */
    public SM3TOTP(byte[] secretKey) throws PKIException {
        // A null session makes GMTOTP open a JSOFT_LIB session.
        super(secretKey, null);
    }

    /**
     * Constructs a new SM3TOTP.
     *
     * @param secretKey
     *            密码因子索引
     * @param session
     *            密码服务类实例
     *
     * @throws PKIException
     *             TOTP构造异常
     */
    public SM3TOTP(byte[] secretKey, Session session) throws PKIException {
        super(secretKey, session);
    }

    /* (non-Javadoc)
     * @see cn.com.talvevo.ida.util.otp.GMTOTP#process(byte[], byte[], Session)
     */
    protected byte[] process(byte[] seed, byte[] input, Session session)
            throws PKIException {
        // SM3 digest of seed followed by message. Its 32-byte output is a length truncate accepts.
        return session.digest(Mechanisms.SM3, ArraysUtil.concat(seed, input));
    }

    /**
     * 生成短时效口令
     *
     * @param time
     *            时间
     *
     * @return 口令字符串
     *
     * @throws PKIException
     *             生成口令异常
     */
    public String generateSM3TOTP(Date time) throws PKIException {
        // No counter and no r, so the message is the 8-byte T plus 8 zero bytes. A null time
        // leaves the message all zeros, and the code no longer depends on time.
        return super.generateGMTOTP(time, 0, null, 0);
    }

    /**
     * 生成短时效口令
     *
     * @param now
     *            时间
     * @param offset
     *            入参时间偏移量，用于调整输入时间对应哪个时间刻度
     *            0-当前时间刻度
     *            1-当前时间+60s对应的时间刻度（下一分钟）
     *            -1-当前时间-60s对应的时间刻度（上一分钟）
     *
     * @return 口令字符串
     *
     * @throws PKIException
     *             生成口令异常
     */
    public String generateSM3TOTP(Date now, int offset) throws PKIException {
        return super.generateGMTOTP(now, 0, null, offset);
    }

    /**
     * 生成短时效口令
     *
     * @param now
     *            指定生成口令的时间，为空时不使用时间信息
     * @param c
     *                    计数器C信息
     *            0-不使用C信息．正数-作为计数器写入加密对象
     * @param r
     *                    加密随机数
     * @param offset
     *                    入参时间偏移量，用于调整输入时间对应哪个时间刻度
     *            0-当前时间刻度
     *            1-当前时间+60s对应的时间刻度（下一分钟）
     *            -1-当前时间-60s对应的时间刻度（上一分钟）
     *
     * @return 口令字符串
     *
     * @throws PKIException
     *             生成口令异常
     */
    public String generateSM3TOTP(Date now,int c, byte[] r, int offset) throws PKIException {
        // The c and r limits are enforced by generateGMTOTP.
        return super.generateGMTOTP(now, c, r, offset);
    }
}
