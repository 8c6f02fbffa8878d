/*
 * Exposes PKCS#1 signing and verification as a thin layer over a PKCS1SignerManager, which the
 * constructor hands to PNXClientSupport and which every method here then reaches as pnxManager.
 * The wrapper keeps no state of its own. The handler, certificate password and digest algorithm
 * are pushed straight into the manager, so setters called earlier affect every later call on the
 * same instance. getErrorInfo turns exception codes into descriptions through
 * CryptoExceptionCodeDec.
 */
package cn.com.talvevo.mctk.crypto.support;

import android.content.Context;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.mctk.cert.pojo.CertEntry;
import cn.com.talvevo.mctk.common.support.PNXClientSupport;
import cn.com.talvevo.mctk.crypto.constant.CryptoExceptionCodeDec;
import cn.com.talvevo.mctk.crypto.exception.PNXCryptoException;
import cn.com.talvevo.mctk.crypto.handler.ICryptoHandler;
import cn.com.talvevo.mctk.crypto.manager.PKCS1SignerManager;

import java.io.Serializable;

/**
 * PKCS1签名
 *
 */
public class PKCS1Signer extends PNXClientSupport<PKCS1SignerManager> implements Serializable{

    /**
     * Fixed version id for Java serialization of this Serializable wrapper; changing it makes
     * instances serialized earlier unreadable.
     */
    private static final long serialVersionUID = 2789722242009262725L;

    /**
     * Gives the manager no context, certificate path or password; setCertPwd can supply the
     * password later.
     */
    public PKCS1Signer() {
        super(new PKCS1SignerManager());
    }

    /**
     * Only the manager receives the handler; this wrapper keeps no copy.
     */
    public void setHandler(ICryptoHandler cryptoHandler) {
        this.pnxManager.setHandler(cryptoHandler);
    }

    /**
     * 构造函数
     */
    public PKCS1Signer(Context context, String certPath, String certPwd) {
        // The context, certificate path and password go only to the manager constructor and are
        // not stored here.
        super(new PKCS1SignerManager(context,certPath,certPwd));
    }

    /**
     * PKCS1 签名-无标识
     *
     * @param sourceData 源数据
     * @param digestAlg  Hash算法
     * @throws PNXCryptoException SDK异常
     */
    public byte[] sign(byte[] sourceData,
                       String digestAlg) throws PNXCryptoException {
        return pnxManager.sign(sourceData, digestAlg);
    }


    /**
     * PKCS1签名-Hash算法，hash头
     *
     * @param sourceData 原文数据
     * @param digestAlg  签名算法
     * @param isAppendHashHead 是否拼接hash值
     */
    public byte[] sign(byte[] sourceData, String digestAlg, boolean isAppendHashHead) throws PNXCryptoException {
        // Differs from the two-argument overload only by the isAppendHashHead flag, which is
        // forwarded unchanged.
        return pnxManager.sign(sourceData, digestAlg, isAppendHashHead);
    }

    /**
     * PKCS1签名-SM2
     *
     * @param sourceData 原文数据
     */
    public byte[] sign(byte[] sourceData) throws PNXCryptoException {
        return pnxManager.sign(sourceData);
    }

    /**
     * PKCS1验签-无标识
     *
     * @param p1Data  P1类型数据
     * @param plain   原文
     * @param hashAlg HASH算法
     * @return 成功-true，失败-false
     */
    public boolean verify(byte[] p1Data, byte[] plain, String hashAlg) throws PNXCryptoException {
        return pnxManager.verify(p1Data, plain, hashAlg);
    }


    /**
     * PKCS1验签-无标识
     *
     * @param p1Data      P1类型数据
     * @param sourceData  原文
     * @param digestAlg   HASH算法
     * @param isCheckHash 是否验证hash，true验证，false不验证
     * @return 成功true, 失败false
     */
    public boolean verify(byte[] p1Data, byte[] sourceData, String digestAlg, boolean isCheckHash) throws PNXCryptoException {
        // isCheckHash is forwarded as given, while the three-argument verify leaves that choice to
        // the manager.
        return pnxManager.verify(p1Data, sourceData, digestAlg, isCheckHash);
    }

    /**
     * PKCS1验签-无标识
     */
    public boolean verifyByCert(byte[] signData, byte[] sourceData, byte[] certByte) throws PNXCryptoException {
        // The verifying certificate is supplied as bytes on each call rather than set on the
        // instance.
        return pnxManager.verifyByCert(signData, sourceData, certByte);
    }


    /**
     * PKCS1验签-无标识
     */
    public boolean verifyByCert(byte[] signData, byte[] sourceData, byte[] certByte, boolean isCheckHash) throws PNXCryptoException {
        // Same as the three-argument form, plus the isCheckHash flag passed through to the
        // manager.
        return pnxManager.verifyByCert(signData, sourceData, certByte, isCheckHash);
    }

    /**
     * PKCS1 验签-公钥
     *
     * @param p1Data     P1类型数据
     * @param sourceData 原文
     * @param pubKey     证书/公钥
     */
    public boolean verifyByPubKey(byte[] p1Data, byte[] sourceData, byte[] pubKey) throws PNXCryptoException, PKIException {
        // Unlike the other verify methods, this one also declares PKIException, so callers must
        // handle both exception types.
        return pnxManager.verifyByPubkey(p1Data, sourceData, pubKey);
    }

    public void setCertPwd(String certPwd) {
        // Writes the manager's field directly, so the new password stays in effect for later calls
        // on this instance.
        this.pnxManager.certPwd = certPwd;
    }

    public CertEntry getCertEntry() {
        return pnxManager.getCertEntry();
    }

    public void setDigestAlg(String digestAlg) {
        // Like setCertPwd, this writes the manager field directly instead of passing the value per
        // call.
        this.pnxManager.digestAlg = digestAlg;
    }

    /**
     * Maps an exception code to its text through CryptoExceptionCodeDec.
     */
    @Override
    protected String getErrorInfo(String exCode) {
        return CryptoExceptionCodeDec.getDec(exCode);
    }
}
