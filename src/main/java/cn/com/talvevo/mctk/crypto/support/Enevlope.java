package cn.com.talvevo.mctk.crypto.support;

import androidx.annotation.NonNull;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.mctk.common.support.PNXClientSupport;
import cn.com.talvevo.mctk.crypto.constant.CryptoExceptionCodeDec;
import cn.com.talvevo.mctk.crypto.exception.PNXCryptoException;
import cn.com.talvevo.mctk.crypto.handler.ICryptoHandler;
import cn.com.talvevo.mctk.crypto.manager.EnevlopeManager;
import cn.com.talvevo.mctk.crypto.manager.SysCryptoManager;
import cn.com.talvevo.mctk.crypto.pojo.Mechanism2Key;
import cn.com.talvevo.mctk.crypto.util.SysAlgEnum;
import cn.com.talvevo.mctk.log.config.MLog;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.List;

/**
 * 信封操作
 */
public class Enevlope extends PNXClientSupport<EnevlopeManager> implements Serializable{


    /**
     * The base class keeps this manager as pnxManager, and every envelope call below delegates to
     * it.
     */
    public Enevlope(){ super(new EnevlopeManager());}

    /**
     * Both managers get the same handler. This way the envelope step and the stream step of the
     * two combined methods below go through one handler.
     */
    public void setHandler(ICryptoHandler cryptoHandler) {
        this.pnxManager.setHandler(cryptoHandler);
        sysCryptoManager.setHandler(cryptoHandler);
    }

    /**
     * Used only by setHandler and by the key and stream steps of inEnevlope2flowEncrypt and
     * openEnevlope2flowDecrypt.
     */
    private SysCryptoManager sysCryptoManager = new SysCryptoManager();

    /**
     * 根据证书名称获取证书
     */
    public byte[] getEncCertByte(String name) throws Exception {
        // The manager takes an array of names, so a single name becomes a one-element array.
        return pnxManager.getEncCertByte(new String[]{name});
    }

    /**
     * 信封加密
     *
     * @param alg      算法，取值见常量{@code @SgdCryptoConstant.Algorithm}
     * @param certName 证书，证书名或证书路径
     * @param originStrBuff 要加密的明文
     */
    public byte[] encrypt(String alg, String[] certName, String originStrBuff) throws Exception {
        return pnxManager.encrypt(alg, certName, originStrBuff);
    }

    /**
     * 信封加密
     *
     * @param alg     算法，取值见常量{@code @SgdCryptoConstant.Algorithm}
     * @param pubKeys 证书的公钥列表
     * @param inData  要加密的明文
     */
    public byte[] encryptByPubkey(byte[] inData, List<byte[]> pubKeys, String alg) throws Exception {
        return pnxManager.encryptByPubkey(inData, pubKeys, alg);
    }

    /**
     * TSP加密
     */
    public byte[] encryptByTSP(byte[] origin, byte[] tspcert) throws Exception {
        return pnxManager.encryptByTSP(origin, tspcert);
    }

    public byte[] decryptWithPrivKey(byte[] data, String alg, String certPwd) throws Exception {
        return pnxManager.decryptWithPrivKey(data, alg, certPwd);
    }

    /**
     * 数字信封签名加密
     *
     * @param signCertName 签名证书名称
     * @param certList     加密证书列表
     * @param image        签名图像名称
     * @param signPwd      签名密码
     * @param crlPath      crl证书路径
     * @param origin       要加密的原文
     */
    public byte[] signAndEncP7(String algorithm, String signCertName, List<byte[]> certList, String image, String signPwd, String crlPath,
                               byte[] origin) throws Exception {
        return pnxManager.signAndEncP7(algorithm, signCertName, certList, image, signPwd, crlPath, origin);
    }

    /**
     * 信封解密
     *
     * @param enevlopeData 要解密的信封数据
     * @param algorithm    算法，取值支持{@code @SgdCryptoConstant.Algorithm}
     * @param certPwd      证书密码
     */
    public byte[] decrypt(byte[] enevlopeData, String algorithm, String certPwd) throws Exception {
        return pnxManager.open_enevlope(enevlopeData, algorithm, certPwd);
    }


    /**
     * 获取证书指定账户的签名公钥加密
     */
    public byte[] encryptByCert(String alg, String[] certName, String originStrBuff) throws Exception {
        return pnxManager.encryptByCert(alg, certName, originStrBuff);
    }

    /**
     * 信封加密
     *
     * @param inputStream  输入流
     * @param sysAlgEnum   算法
     * @param pubKeys      证书的公钥列表
     * @param outputStream 输出流
     */
    public long flowEncrypt(@NonNull InputStream inputStream, @NonNull List<byte[]> pubKeys, @NonNull SysAlgEnum sysAlgEnum, @NonNull OutputStream outputStream) throws PNXCryptoException {
        return pnxManager.flowEncrypt(inputStream, pubKeys, sysAlgEnum, outputStream);
    }

    /**
     * 信封解密
     *
     * @param inputStream  输入流
     * @param outputStream 输出流
     * @param algorithm    算法
     * @param certPwd      证书密码
     */
    public long flowDecrypt(@NonNull InputStream inputStream, @NonNull OutputStream outputStream, @NonNull String algorithm, @NonNull String certPwd) throws PNXCryptoException {
        return pnxManager.flowDecrypt(inputStream, outputStream, algorithm, certPwd);
    }

    /**
     * 入信封后流加密
     *
     * @param pubKeys      公钥列表，可以多个
     * @param sae          加密算法
     * @param inputStream  输入流
     * @param outputStream 输出流
     * @return 信封数据
     * @throws PNXCryptoException 统一异常
     */
    public byte[] inEnevlope2flowEncrypt(@NonNull List<byte[]> pubKeys, @NonNull SysAlgEnum sae, @NonNull InputStream inputStream, @NonNull OutputStream outputStream) throws PNXCryptoException {
        // The key is created outside the try block, so a failure here is not reported as C0200032.
        Mechanism2Key mechanism2Key = sysCryptoManager.createMechanism2Key(sae);
        try {
            // The envelope is built before any stream bytes are written, so an envelope failure
            // leaves outputStream untouched. The mechanism returned here replaces the one from
            // createMechanism2Key, and the stream step uses it.
            Mechanism2Key mech2Key = pnxManager.inEnvlope(mechanism2Key.getjKey().getKey(), pubKeys, sae); // 入信封
            mechanism2Key.setMech(mech2Key.getMech());
            mechanism2Key.setEnevlopeData(mech2Key.getEnevlopeData());
        } catch (Exception exception) {
            MLog.e("inEnevlope2flowEncrypt", "Exception", exception);
            throw new PNXCryptoException("C0200032", exception);
        }
        try {
            // Only PKIException is mapped to C0200029. Unchecked exceptions pass through
            // unwrapped.
            sysCryptoManager.flowEncrypt(inputStream, mechanism2Key.getMech(), mechanism2Key.getjKey(), outputStream); // 流加密
        } catch (PKIException pKIException) {
            MLog.e("inEnevlope2flowEncrypt", "PKIException", pKIException); //流加密失败
            throw new PNXCryptoException("C0200029", pKIException);
        }
        // Only the envelope is returned. The caller must keep it together with the stream
        // ciphertext, because openEnevlope2flowDecrypt needs both.
        return mechanism2Key.getEnevlopeData();
    }


    /**
     * 出信封后流解密
     *
     * @param enevlopeData 信封数据
     * @param algorithm    算法
     * @param certPwd      证书密码
     * @param inputStream  输入流
     * @param outputStream 输出流
     * @return 原文数据长度
     * @throws PNXCryptoException 统一异常
     */
    public long openEnevlope2flowDecrypt(@NonNull byte[] enevlopeData, @NonNull String algorithm, @NonNull String certPwd, @NonNull InputStream inputStream, @NonNull OutputStream outputStream) throws PNXCryptoException {
        Mechanism2Key mechanism2Key = null;
        try {
            // Any Throwable, Errors included, is reported as C0200033.
            mechanism2Key = pnxManager.openEnevlope2Mechan(enevlopeData, algorithm, certPwd);// 出信封
        } catch (Throwable throwable) {
            MLog.e("openEnevlope2flowDecrypt", "Throwable", throwable); //出信封失败
            throw new PNXCryptoException("C0200033", throwable);
        }
        try {
            // The opened result supplies both the data and the mechanism passed here. A stream
            // failure is reported as C0200030, and the returned value is the plaintext length.
            return sysCryptoManager.flowDecrypt(inputStream, mechanism2Key.getEnevlopeData(), mechanism2Key.getMech(), outputStream);
        } catch (PKIException e) {
            MLog.e("openEnevlope2flowDecrypt", "PKIException", e);//流解密失败
            throw new PNXCryptoException("C0200030", e);
        }
    }


    /**
     * Maps error codes such as C0200029 and C0200033 to their descriptions.
     */
    @Override
    protected String getErrorInfo(String exCode) {
        return CryptoExceptionCodeDec.getDec(exCode);
    }
}
