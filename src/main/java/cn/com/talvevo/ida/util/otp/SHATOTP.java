package cn.com.talvevo.ida.util.otp;

import cn.com.talvevo.ida.exception.PKI30ExceptionMessage;
import cn.com.talvevo.ida.util.pki.PKIException;

import java.lang.reflect.UndeclaredThrowableException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.util.Date;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * TOTP算法的java程序实现
 */
public abstract class SHATOTP {

	/**
	 * 时间刻度：发生器每多少毫秒递增1（默认60s）
	 * 
	 */
	private long step = 60000L;

	/**
	 * 生成口令长度（默认8位）
	 * 
	 */
	private int digits = 8;

	/**
	 * 封装密码因子
	 * 
	 */
	private byte[] secretKey;

	/**
	 * Constructs a new TOTP.
	 * 
	 * @param secretKey
	 *            密码因子
	 * 
	 * @throws PKIException
	 *             TOTP构造异常
	 */
	public SHATOTP(byte[] secretKey) throws PKIException {
		// The key length is not checked here. A null or empty key fails later, when SecretKeySpec
		// is built.
		this.secretKey = secretKey;
	}

	/**
	 * 使用HMAC算法以密码因子为密钥计算输入数据的MAC值
	 * 
	 * @param seed
	 *            密码因子
	 * @param input
	 *            时间刻度字节数组
	 * 
	 * @return HMAC结果
	 */
	private byte[] process(byte[] seed, byte[] input) {
		try {
			// Get an hmac_sha1/256/512 Mac instance

			Mac hmac = Mac.getInstance(this.getHMac());

			// use the raw seed bytes as key for the Mac.
			Key key = new SecretKeySpec(seed, "RAW");
			hmac.init(key);
			return hmac.doFinal(input);

		} catch (GeneralSecurityException gse) {
			// Checked JCE errors become unchecked, so generateTOTP can throw this besides
			// PKIException.
			throw new UndeclaredThrowableException(gse);
		}
	}

	/**
	 * 把字节串压缩为4个有意义的字节
	 * 
	 * @param bytes
	 *            字节索引
	 * 
	 * @return 数值
	 * 
	 * @throws PKIException
	 *             压缩字节异常
	 */
	private long truncate(byte bytes[]) throws PKIException {
		if (bytes == null) {
			throw new PKIException(PKI30ExceptionMessage.PK30E0201);
		}
		/**
		 * 取最后一个字节的低4位作为偏移量
		 */
		int offset = bytes[bytes.length - 1] & 0xf;
		/**
		 * 从偏移量处取4个字节组成数值
		 */
		long truncatedHash = 0;

		// bytes[offset]左移24位
		// Mask the Most Significant Bit, returns 31bits
		int result = bytes[offset] & 0x7F;
		// The offset is the low 4 bits of the last byte (0..15), so at most byte 18 is read. HMAC
		// outputs of 20, 32 and 64 bytes are all long enough. The 0x7F mask leaves 31 bits, giving
		// 0..2147483647.
		long temp = result << 24;
		truncatedHash |= temp;

		// Mask bytes[1] with 0xFF could remove the negative.
		temp = (bytes[offset + 1] & 0xFF) << 16;
		truncatedHash |= temp;

		// Mask bytes[2] with 0xFF could remove the negative.
		temp = (bytes[offset + 2] & 0xFF) << 8;
		truncatedHash |= temp;

		// Mask bytes[3] with 0xFF could remove the negative.
		temp = bytes[offset + 3] & 0xFF;
		truncatedHash |= temp;

		return truncatedHash & 0xFFFFFFFF;
	}

	/**
	 * 将long T转换为byte exp: 8 => [0,0,0,0,0,0,0,8]
	 * 
	 * @param T
	 *            距离基准的当前时间刻度数值
	 * 
	 * @return byte[]
	 * 
	 */
	private byte[] convertT(long T) {
		byte[] result = new byte[8];
		// Pad with zeros if necessary so we have 8 bytes
		for (int i = 0; i < 8; i++) {
			// Big-endian, the same as the GM variant. Only these 8 bytes are MACed.
			result[7 - i] = (byte) ((T >> (8 * i)) & 0xFF);
		}
		return result;
	}

	/**
	 * 生成口令
	 * 
	 * @param now
	 *            指定生成口令的时间，如果为空则默认系统时间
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
	public String generateTOTP(Date now, int offset) throws PKIException {
		// First 8 bytes are for the movingFactor
		// Compliant with base RFC 4226 (HOTP)
		if (now == null) {
			// A null time means the current system time.
			now = new Date();
		}

		// 得到当前系统时间值（精确到ms）
		long utc = now.getTime();

		// 根据时间步长和时间校准偏移量计算当前的时间刻度T
		utc = utc / this.step + offset;
		// 以HMAC算法进行计算并对结果进行压缩
		long binCode = this.truncate(this.process(this.secretKey, this.convertT(utc)));
		String result = String.valueOf(binCode);
		// Left-padded with zeros to digits characters, then the last digits are kept. For
		// example, 1493914 with 8 gives "01493914", 2147483647 with 8 gives "47483647".
		while (result.length() < this.digits) {
			result = "0" + result;
		}
		return result.substring(result.length() - this.digits);

	}

	/**
	 * 设置时间步长
	 * 
	 * @param step
	 *            时间步长
	 */
	public void setStep(long step) {
		// Must be positive, since 0 makes the division throw ArithmeticException.
		this.step = step;
	}

	/**
	 * 设置口令长度
	 * 
	 * @param digits
	 *            口令长度
	 */
	public void setDigits(int digits) {
		this.digits = digits;
	}

	abstract String getHMac();
}
