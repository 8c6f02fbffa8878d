package cn.com.talvevo.mctk.crypto.support;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.com.talvevo.ida.util.pki.encoders.Base64;
import cn.com.talvevo.mctk.common.support.PNXClientSupport;
import cn.com.talvevo.mctk.crypto.constant.CryptoExceptionCodeDec;
import cn.com.talvevo.mctk.crypto.exception.PNXCryptoException;
import cn.com.talvevo.mctk.crypto.handler.ICryptoHandler;
import cn.com.talvevo.mctk.crypto.manager.SysCryptoManager;
import cn.com.talvevo.mctk.crypto.util.SysAlgEnum;
import cn.com.talvevo.mctk.log.config.MLog;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * 加解密
 *
 */
public class SysCrypto extends PNXClientSupport<SysCryptoManager> implements Serializable {

    /**
     * Taken from the runtime class, so a subclass logs under its own name.
     */
    private String TAG = getClass().getSimpleName();

    public SysCrypto(){
        super(new SysCryptoManager());
    }

    public void setHandler(ICryptoHandler cryptoHandler) {
        this.pnxManager.setHandler(cryptoHandler);
    }

    /**
     * 加密数据
     *
     * @param text      数据
     * @param algorithm 算法
     * @param key       密钥
     * @return 加密后结果
     */
    public byte[] encrypt(String algorithm, byte[] text, SysAlgEnum algenum, byte[] key) throws PNXCryptoException {
        try {
            // Every Throwable, Errors included, is logged and rethrown as C0200029 with the
            // original message. Decrypt failures use C0200030 in the same way.
            return pnxManager.encrypt(algorithm, text, algenum, key);
        } catch (Throwable t) {
            MLog.e(TAG, "encrypt", t);
            throw new PNXCryptoException("C0200029", t.getMessage(), t);
        }
    }

    public byte[] encrypt(byte[] plain, byte[] key, SysAlgEnum algenum, byte[] iv) throws PNXCryptoException {
        try {
            // Same as above, but with an explicit IV. Failures are reported as C0200029.
            return pnxManager.encrypt(plain, key, algenum, iv);
        } catch (Throwable t) {
            MLog.e(TAG, "encrypt", t);
            throw new PNXCryptoException("C0200029", t.getMessage(), t);
        }
    }


    /**
     * 解密
     *
     * @param algorithm 算法
     * @param text      要解密的密文
     * @param key       密钥
     * @return 解密后结果
     */
    public byte[] decrypt(String algorithm, byte[] text, SysAlgEnum algenum, byte[] key) throws PNXCryptoException {
        try {
            return pnxManager.decrypt(algorithm, text, algenum, key);
        } catch (Throwable t) {
            MLog.e(TAG, "decrypt", t);
            throw new PNXCryptoException("C0200030", t.getMessage(), t);
        }
    }


    public byte[] decrypt(byte[] data, byte[] key, SysAlgEnum algenum, byte[] iv) throws PNXCryptoException {
        try {
            return pnxManager.decrypt(data, key, algenum, iv);
        } catch (Throwable t) {
            MLog.e(TAG, "decrypt", t);
            throw new PNXCryptoException("C0200030", t.getMessage(), t);
        }
    }

    /**
     * 本地流式对称加密
     *
     * @param inputStream  被加密的数据流
     * @param key          秘钥
     * @param sysAlgEnum   秘钥算法，非秘钥值
     * @param iv           向量值
     * @param outputStream 加密后的数据流
     * @return 加密数据长度
     */
    public long flowEncrypt(@NonNull InputStream inputStream, @NonNull byte[] key, @NonNull SysAlgEnum sysAlgEnum, @NonNull byte[] iv, @NonNull OutputStream outputStream) throws PNXCryptoException {
        try {
            // Returns the length of the encrypted data as reported by the manager. Any failure is
            // reported as C0200029.
            return pnxManager.flowEncrypt(inputStream, key, sysAlgEnum, iv, outputStream);
        } catch (Throwable t) {
            MLog.e(TAG, "flowEncrypt", t);
            throw new PNXCryptoException("C0200029", t.getMessage(), t);
        }
    }


    /**
     * 本地流式对称解密
     *
     * @param inputStream  被解密的数据流
     * @param key          秘钥
     * @param sysAlgEnum   秘钥算法，非秘钥值
     * @param iv           向量值
     * @param outputStream 解密后的数据流
     * @return 解密数据长度
     */
    public long flowDecrypt(@NonNull InputStream inputStream, @NonNull byte[] key, @NonNull SysAlgEnum sysAlgEnum, @Nullable byte[] iv, @NonNull OutputStream outputStream) throws PNXCryptoException {
        try {
            // The IV may be null here, although flowEncrypt requires one. Any failure is reported
            // as C0200030.
            return pnxManager.flowDecrypt(inputStream, key, sysAlgEnum, iv, outputStream);
        } catch (Throwable t) {
            MLog.e(TAG, "flowDecrypt", t);
            throw new PNXCryptoException("C0200030", t.getMessage(), t);
        }
    }


    /**
     * 非对称加密
     *
     * @param data          数据
     * @param certEncCustom 加密证书的信息
     * @return 加密后结果
     * @throws PNXCryptoException SDK异常
     */
    public byte[] asyEncrypt(@NonNull String data, @NonNull String certEncCustom)
            throws PNXCryptoException {
        // The input is Base64 text and is decoded here before encryption. Decoding runs outside
        // any try block, so its failures are not mapped to an error code.
        return pnxManager.asyEncrypt(Base64.decode(data), certEncCustom);
    }


    /**
     * 非对称解密
     *
     * @param data          数据
     * @param algorithm     算法
     * @param certEncCustom 加密证书的信息
     * @return 解密后结果
     * @throws PNXCryptoException SDK异常
     */
    public byte[] asyDecrypt(@NonNull String data, @NonNull String algorithm, @NonNull String certEncCustom)
            throws PNXCryptoException {
        // When no key index is given, null is passed on in its place.
        return pnxManager.asyDecrypt(data, algorithm, certEncCustom, null);
    }

    public byte[] asySMEncrpt(byte[] originBytes, byte[] pub) throws PNXCryptoException {
        // No wrapping happens here: exceptions come straight from the manager, with no log entry
        // from this class.
        return pnxManager.asySMEncrypt(originBytes, pub);
    }

    public byte[] asyRSAEncrpt(byte[] originBytes, byte[] pub) throws PNXCryptoException {
        return pnxManager.asyRSAEncrypt(originBytes, pub);
    }

    /**
     * 非对称解密
     *
     * @param data          数据
     * @param algorithm     算法
     * @param certEncCustom 加密证书的信息
     * @param keyIndex      加密索引
     * @return 解密后结果
     * @throws PNXCryptoException SDK异常
     */
    public byte[] asyDecrypt(@NonNull String data, @NonNull String algorithm, @NonNull String certEncCustom, @NonNull String keyIndex)
            throws PNXCryptoException {

        // The data is handed on as text, unlike asyEncrypt, which decodes the Base64 first.
        return pnxManager.asyDecrypt(data, algorithm, certEncCustom, keyIndex);
    }


    /**
     * 生成指定对称密钥
     *
     * @param len 密钥的bit位数
     * @return 密钥
     * @throws PNXCryptoException SDK异常
     */
    public byte[] genSysKey(int len) throws PNXCryptoException {
        // len is in bits, not bytes: a 16-byte key is requested as 128.
        return pnxManager.genSysKey(len);
    }

    @Override
    protected String getErrorInfo(String exCode) {
        return CryptoExceptionCodeDec.getDec(exCode);
    }
}
