/*
 * Provides PKCS#7 signing and verification by forwarding each call to a PKCS7SignerManager, which
 * the constructor passes to PNXClientSupport and which is reached as pnxManager. Signing covers
 * detached signatures with an optional hash name, the getCert and isAttach choices, and a separate
 * mof form that takes an extra sn array. Verification covers detached, caller-keyed, mof and
 * attached data, and the embedded content can also be extracted. Password, sign type and digest
 * algorithm are written straight into manager fields, so they carry over to later calls on the
 * same instance.
 */
package cn.com.talvevo.mctk.crypto.support;

import cn.com.talvevo.mctk.cert.pojo.CertEntry;
import cn.com.talvevo.mctk.common.support.PNXClientSupport;
import cn.com.talvevo.mctk.crypto.constant.CryptoExceptionCodeDec;
import cn.com.talvevo.mctk.crypto.exception.PNXCryptoException;
import cn.com.talvevo.mctk.crypto.handler.ICryptoHandler;
import cn.com.talvevo.mctk.crypto.manager.PKCS7SignerManager;

import java.io.InputStream;
import java.io.Serializable;

/**
 * Declares no fields of its own beyond serialVersionUID; all settings sit on the manager.
 */
public class PKCS7Signer extends PNXClientSupport<PKCS7SignerManager> implements Serializable {

    private static final long serialVersionUID = 7164750916287275326L;

    public PKCS7Signer() {
        super(new PKCS7SignerManager());
    }

    public void setHandler(ICryptoHandler cryptoHandler) {
        this.pnxManager.setHandler(cryptoHandler);
    }

    /**
     * The certificate path and password go straight to the manager constructor; the no-argument
     * form leaves the password to setCertPwd.
     */
    public PKCS7Signer(String certPath, String certPwd){
        super(new PKCS7SignerManager(certPath, certPwd));
    }

    /**
     * PKCS7的带标识符的分离式签名
     *
     * @param plain 原文
     */
    public byte[] sign(byte[] plain) throws PNXCryptoException {
        return pnxManager.sign(plain);
    }

    /**
     * PKCS7的带标识符的分离式签名
     *
     * @param plain    原文
     * @param hashAlgo Hash 算法  如:sm3,sha1,sha256
     */
    public byte[] sign(byte[] plain, String hashAlgo) throws PNXCryptoException {
        return pnxManager.sign(plain, hashAlgo);
    }
    /**
     * PKCS7的带标识符的分离式签名
     *
     * @param plain    原文
     * @param hashAlgo Hash 算法  如:sm3,sha1,sha256
       @param getCert 是否获取证书
       @param isAttach 是否是内嵌签名
     */
    public byte[] sign(byte[] plain, String hashAlgo, boolean getCert, boolean isAttach) throws PNXCryptoException {
        // getCert and isAttach are forwarded unchanged; per the doc, isAttach selects an embedded
        // signature instead of a detached one.
        return pnxManager.sign(plain, hashAlgo, getCert,isAttach);
    }

    /**
     * MOF PKCS7的分离式签名
     */
    public final byte[] mofSign(byte[] plain, byte[] sn, String hashAlg) throws PNXCryptoException {
        // Declared final, so subclasses cannot replace mof signing; plain, sn and hashAlg reach
        // the manager unchanged.
        return pnxManager.mofsign(plain, sn, hashAlg);
    }

    /**
     * PKCS7的有签名分离式验签
     *
     * @param p7Data 被验证数据
     * @param plain  原文
     * @return 验签结果
     */
    public boolean verify(byte[] p7Data, byte[] plain) throws PNXCryptoException {
        return pnxManager.verify(p7Data, plain);
    }

    /**
     * PKCS7的有签名分离式验签
     *
     * @param p7Data        被验证数据
     * @param plain         原文
     * @param verifyPubkey  验签证书
     * @return 验签结果
     */
    public boolean verify(byte[] p7Data, byte[] plain, byte[] verifyPubkey) throws PNXCryptoException {
        // The verifying key or certificate comes from the caller for this single check.
        return pnxManager.verify(p7Data, plain, verifyPubkey);
    }

    /**
     * MOF PKCS7的有签名的分离式验签
     *
     * @param p7Data, 被验证数据
     * @param plain   原文。
     */
    public final boolean mofVerify(byte[] p7Data, byte[] plain) throws PNXCryptoException {
        // Final, like mofSign, so the mof verification path cannot be overridden.
        return pnxManager.mofverify(p7Data, plain);
    }

    /**
     * PKCS7的有签名内嵌式验签，验签
     *
     * @param attachedSignData 内嵌签名的p7数据
     * @param trustCert        验证的证书
     */
    public boolean verifyPKCS7(byte[] attachedSignData, InputStream trustCert) throws PNXCryptoException {
        // The attached signature carries its own content, so no separate plain argument is needed;
        // the trust certificate arrives as a stream.
        return pnxManager.verifyPKCS7(attachedSignData, trustCert);
    }

    /**
     * PKCS7的有签名的分离式验签，从P7数据中提取原文
     *
     * @param p7Data 被验证数据
     */
    public byte[] getDataFromVerifyP7(byte[] p7Data) throws PNXCryptoException {
        // Returns the content held inside the P7 data rather than a boolean result.
        return pnxManager.getDataFromVerifyP7(p7Data);
    }

    public void setCertPwd(String certPwd) {
        this.pnxManager.certPwd = certPwd;
    }

    public CertEntry getCertEntry() {
        return pnxManager.getCertEntry();
    }

    public byte[] getPlainDta() {
        // Returns the plain data held by the manager; nothing is computed in this wrapper.
        return pnxManager.getPlainDta();
    }

    public void setSignType(String signType) {
        // Writes the manager field directly, and the value stays for later calls on this instance.
        this.pnxManager.signType = signType;
    }

    public void setDigestAlg(String digestAlg) {
        this.pnxManager.digestAlg = digestAlg;
    }

    @Override
    protected String getErrorInfo(String exCode) {
        // Error codes are described through CryptoExceptionCodeDec, the same table the PKCS#1
        // wrapper uses.
        return CryptoExceptionCodeDec.getDec(exCode);
    }
}
