package cn.com.talvevo.ida.util.otp;

import cn.com.talvevo.ida.exception.PKI30ExceptionMessage;
import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.cipher.JCrypto;
import cn.com.talvevo.ida.util.pki.cipher.Session;

import java.util.Date;

/**
 * 基于GM的(TOTP)动态口令
 */
public abstract class GMTOTP{
    /**
     * 时间刻度：发生器每多少毫秒递增1（默认60s）
     *
     */
    private long       step       = 60000L;

    /**
     * 生成口令长度（默认8位）
     *
     */
    private int        digits     = 8;

    /**
     * 封装密码因子
     *
     */
    private byte[]     secretKey;

    /**
     * 国密加密密码服务类
     *
     */
    private Session    session    = null;

    /**
     * Constructs a new GMTOTP.
     *
     * @param secretKey
     *            密码因子（至少16字节）
     * @param session
     *            密码服务类实例，为空时使用JSOFT_LIB
     *
     * @throws PKIException
     *             GMTOTP构造异常
     */
    protected GMTOTP(byte[] secretKey, Session session) throws PKIException {
        // Keys shorter than 16 bytes are rejected. SM4TOTP relies on this to take a 16-byte key.
        if (secretKey.length < 16) {
            throw new PKIException(PKI30ExceptionMessage.PK30E0200);
        }
        this.secretKey = secretKey;

        // Without a session, JSOFT_LIB is initialized and opened on every construction.
        if (session == null) {
            JCrypto.getInstance().initialize("JSOFT_LIB", null);
            this.session = JCrypto.getInstance().openSession("JSOFT_LIB");
        } else {
            this.session = session;
        }
    }

    /**
     * Generates a new GMTOTP Code.返回生成的T值最后的N位
     *
     * @param now
     *            指定生成口令的时间，为空时不使用时间信息
     * @param c
     *            计数器C信息
     *            0-不使用C信息．正数-作为计数器写入加密对象
     * @param r
     *            加密随机数（至少4字节）
     * @param offset
     *            入参时间偏移量，用于调整输入时间对应哪个时间刻度
     *            0-当前时间刻度
     *            1-当前时间+60s对应的时间刻度（下一分钟）
     *            -1-当前时间-60s对应的时间刻度（上一分钟）
     *
     * @return 口令字符串
     *
     * @throws PKIException
     *             生成GMTOTP口令异常
     */
    protected String generateGMTOTP(Date now, int c, byte[] r, int offset) throws PKIException {
        // r, when given, needs at least 4 bytes. c must be non-negative, and 0 means no counter.
        if (r != null && r.length < 4) {
            throw new PKIException(PKI30ExceptionMessage.PK30E0204);
        }
        if (c < 0) {
            throw new PKIException(PKI30ExceptionMessage.PK30E0205);
        }

        // Message layout is [T 8 bytes][C 4 bytes][r], each part present only when enabled. It is
        // zero-padded to at least 16 bytes. For example, T alone gives 8 bytes plus 8 zeros, and
        // T, C and a 4-byte r give exactly 16.
        int len = 0;
        if (now != null) {
            // 加密对象的第1-8字节为时间刻度T
            len = 8;
        }

        if (c > 0) {
            // 之后4字节为C（计数器）
            len += 4;
        }

        if (r != null) {
            // 最后为r（加密随机数）
            len += r.length;
        }

        // 产生加密对象-变量Message（至少16字节）
        byte[] message = new byte[len < 16 ? 16 : len];

        int index = 0;
        // T = ms / step + offset. For example, 1,000,000 ms with step 60000 gives 16, and offset
        // -1 gives 15. Without now, C starts at byte 0.
        if (now != null) {
            // 得到当前系统时间值（精确到ms）
            long utc = now.getTime();

            // 根据时间步长和时间校准偏移量计算当前的时间刻度T
            utc = utc / this.step + offset;

            // 将时间刻度T转换为字节数组
            System.arraycopy(this.convertT(utc), 0, message, index, 8);

            index = 8;
        }

        if (c > 0) {
            // 将C信息转换为字节数组（从T之后开始移进加密对象）
            System.arraycopy(this.convertC(c), 0, message, index, 4);
            index += 4;
        }

        if (r != null) {
            // 将R字节移进加密对象
            System.arraycopy(r, 0, message, index, r.length);
        }
        // 通过子类的国密算法计算后再进行压缩
        long cipher = this.truncate(this.process(this.secretKey, message, session));

        // Left-padded with zeros to digits characters, then the last digits are kept, e.g.
        // 1493914 with 8 gives "01493914", 4294967295 with 8 gives "94967295".
        String result = String.valueOf(cipher);
        while (result.length() < this.digits) {
            result = "0" + result;
        }

        return result.substring(result.length() - this.digits);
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
        // long to byte array[exp:8->[0,0,0,0,0,0,0,8]]
        for (int i = 0; i < 8; i++) {
            // Big-endian: 16 becomes [0,0,0,0,0,0,0,16].
            result[7 - i] = (byte) ((T >> (8 * i)) & 0xFF);
        }
        return result;
    }

    /**
     * 将int C转换为byte
     *
     * @param c
     *            C偏移量
     *
     * @return byte[]
     */
    private byte[] convertC(int c) {
        byte[] result = new byte[4];
        // int to big-endian 4 bytes
        for (int i = 0; i < 4; i++) {
            // Big-endian: 258 becomes [0,0,1,2].
            result[3 - i] = (byte) ((c >> (8 * i)) & 0xFF);
        }
        return result;
    }

    /**
     * 把字节串按4字节分组累加，压缩为4个有意义的字节
     *
     * @param bytes
     *            字节索引（16或32字节）
     *
     * @return Dn
     *
     * @throws PKIException
     *             计算Dn异常
     */
    private long truncate(byte bytes[]) throws PKIException {
        if (bytes == null) {
            throw new PKIException(PKI30ExceptionMessage.PK30E0201);
        }

        // process must return 16 or 32 bytes, otherwise generation fails here.
        if (bytes.length != 16 && bytes.length != 32) {
            throw new PKIException(PKI30ExceptionMessage.PK30E0202);
        }
        long truncatedHash = 0;

        // Sums the input as big-endian 32-bit words modulo 2^32. 16 bytes give 4 words, and 32
        // bytes give 8.
        for (int i = 0; i < bytes.length / 4; i++) {
            int idx = i * 4;
            // The long cast keeps a top byte of 0x80 or more from making the int negative.
            long temp = ((long) (bytes[idx] & 0xFF)) << 24;
            truncatedHash += temp;

            temp = (bytes[idx + 1] & 0xFF) << 16;
            truncatedHash += temp;

            temp = (bytes[idx + 2] & 0xFF) << 8;
            truncatedHash += temp;

            truncatedHash += (bytes[idx + 3] & 0xFF);
        }

        // Result range is 0..4294967295, so at most 10 decimal digits.
        return truncatedHash & 0xFFFFFFFFL;
    }

    /**
     * 设置时间步长
     *
     * @param step
     *            时间步长
     */
    public void setStep(long step) {
        // Must be positive, since 0 makes the division in generateGMTOTP throw
        // ArithmeticException.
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

    /**
     * 用国密算法对口令索引和输入数据进行计算
     *
     * @param seed
     *            口令索引
     * @param input
     *            加密对象
     * @param session
     *            密码服务类实例
     *
     * @return 计算结果
     *
     * @throws PKIException
     *             计算异常
     */
    protected abstract byte[] process(byte[] seed, byte[] input, Session session) throws PKIException;
}
