package cn.com.talvevo.ida.util.otp;

import cn.com.talvevo.ida.exception.PKI30ExceptionMessage;
import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Mechanisms;
import cn.com.talvevo.ida.util.pki.cipher.Session;
import cn.com.talvevo.ida.util.pki.cipher.param.CBCParam;
import cn.com.talvevo.ida.util.pki.util.ArraysUtil;

import java.util.Date;

/**
 * SM4TOTP 国密加密
 */
public class SM4TOTP extends GMTOTP {

	/**
	 * Constructs a new SM4TOTP.
	 * 
	 * @param secretKey
	 *            密码因子索引
	 * 
	 * @throws PKIException
	 *             TOTP构造异常
	 */
	public SM4TOTP(byte[] secretKey) throws PKIException {
		// A null session makes GMTOTP open a JSOFT_LIB session.
		super(secretKey, null);
	}

	/**
	 * Constructs a new SM4TOTP.
	 * 
	 * @param secretKey
	 *            密码因子索引
	 * @param session
	 *            密码服务类实例
	 * 
	 * @throws PKIException
	 *             TOTP构造异常
	 */
	public SM4TOTP(byte[] secretKey, Session session) throws PKIException {
		super(secretKey, session);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see cn.com.talvevo.ida.util.otp.GMTOTP#process(byte[], byte[], Session)
	 */
	protected byte[] process(byte[] seed, byte[] input, Session session)
			throws PKIException {
		try {
			// 设置加密算法标识符：SM4_CBC
			Mechanism mech = Mechanisms.SM4_CBC.clone();

			// 构造SM4的加密参数：IV值为128bit的纯零
			mech.setParam2This(new CBCParam().setIv2This(new byte[16]))
					.setPad(false);

			byte[] smallSeed = null;
			// The key is the first 16 bytes of seed. The constructor guarantees at least 16, so
			// copyOf only shortens.
			if (seed.length == 16) {
				smallSeed = seed.clone();
			} else {
				// 截取需要密钥范围的128bit
				smallSeed = ArraysUtil.copyOf(seed, 16);
			}

			// 对128bit倍数的源数字加密（下面将未达到16字节倍数的部分补齐）
			int dataLen = ((input.length + 15) / 16) * 16;
			// Padding is off, so the message is zero-padded to a multiple of 16. For example, 17
			// bytes become 32, and 16 stays 16.
			byte[] data = new byte[dataLen];
			System.arraycopy(input, 0, data, 0, input.length);
			// CBC with an all-zero IV.
			byte[] result = session.encrypt(mech, new JKey("SM4", smallSeed),
					data);

			// Keeps the last ciphertext block, which in CBC depends on every input block. Its 16
			// bytes match a length truncate accepts.
			return ArraysUtil.copyOfRange(result, result.length - 16, result.length);
		} catch (Exception e) {
			// Every failure, including runtime ones, is reported as PK30E0203 with the cause
			// attached.
			throw new PKIException(
					PKI30ExceptionMessage.PK30E0203, e);

		}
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
	public String generateSM4TOTP(Date time) throws PKIException {
		// A null time gives an all-zero message, so the code does not depend on time.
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
	public String generateSM4TOTP(Date now, int offset) throws PKIException {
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
	public String generateSM4TOTP(Date now, int c, byte[] r, int offset)
			throws PKIException {
		return super.generateGMTOTP(now, c, r, offset);
	}
}
