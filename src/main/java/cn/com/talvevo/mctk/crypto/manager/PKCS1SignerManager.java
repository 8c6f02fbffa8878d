/*
 * Makes and checks PKCS#1-style signatures through the library's soft session. Signing loads the
 * holder's private key on every call from certPath and certPwd; verification builds a public key
 * from the holder's certificate or from given certificate or key bytes. digestMech normalises hash
 * names, and digestAlg stands in whenever a method gets no hash name. For RSA keys with the header
 * flag off, the digest is computed first and NONEwithRSA signs or checks those bare hash bytes.
 * SM2 keys always use SM3 with SM2 and ignore both the hash name and the flag.
 */
package cn.com.talvevo.mctk.crypto.manager;

import android.content.Context;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.cipher.JCrypto;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Mechanisms;
import cn.com.talvevo.ida.util.pki.cipher.Session;
import cn.com.talvevo.mctk.cert.pojo.CertEntry;
import cn.com.talvevo.mctk.cert.pojo.HolderKey;
import cn.com.talvevo.mctk.crypto.exception.PNXCryptoException;
import cn.com.talvevo.mctk.crypto.handler.ICryptoHandler;
import cn.com.talvevo.mctk.crypto.util.CertKeyUtil;

/**
 * PKCS#1 signatures with the holder's key (the key file at the certificate path, else the key
 * store's key the password opens): RSA with the named hash, the DigestInfo header unless it is
 * left out (then the bare hash is signed), or SM2 (SM3, with Z, DER). Verification uses the
 * holder's certificate or the certificate or public key it is given.
 */
public class PKCS1SignerManager {

    /**
     * holder() reads this on each call, so changing it after construction affects the next sign or
     * verify.
     */
    public String certPwd;
    /**
     * This is the default hash when a method's hash argument is null. verifyByCert and
     * verifyByPubkey always use it. If it is also null, digestMech picks SHA256.
     */
    public String digestAlg;

    private String certPath;
    private ICryptoHandler handler;

    public PKCS1SignerManager() {
    }

    public PKCS1SignerManager(Context context, String certPath, String certPwd) {
        this.certPath = certPath;
        this.certPwd = certPwd;
    }

    public void setHandler(ICryptoHandler handler) {
        this.handler = handler;
    }

    /**
     * The key is not cached, so each sign or verify reloads it with the current certPath and
     * certPwd.
     */
    private HolderKey holder() throws PNXCryptoException {
        return CertKeyUtil.holderKey(certPath, certPwd);
    }

    public byte[] sign(byte[] sourceData, String digestAlg) throws PNXCryptoException {
        return sign(sourceData, digestAlg, true);
    }

    public byte[] sign(byte[] sourceData) throws PNXCryptoException {
        // Uses SM3 with the DigestInfo header. For an SM2 key this is the SM3-with-SM2 signature.
        return sign(sourceData, "SM3", true);
    }

    public byte[] sign(byte[] sourceData, String digestAlg, boolean isAppendHashHead) throws PNXCryptoException {
        JKey key = holder().getPrivateKey();
        // Example: hash argument null and digestAlg "sha-256" gives the mechanism name "SHA256" in
        // digestMech.
        String hash = digestAlg != null ? digestAlg : this.digestAlg;
        try {
            Session session = JCrypto.getSoftSession();
            boolean sm2 = key.getKeyType().startsWith("SM2");
            // The hash is computed here and NONEwithRSA signs those raw bytes, so the signature
            // has no DigestInfo prefix. A verifier must pass isCheckHash false to match it.
            if (!sm2 && !isAppendHashHead) {
                return session.sign(new Mechanism("NONEwithRSA"), key, session.digest(digestMech(hash), sourceData));
            }
            return session.sign(signMech(sm2, hash), key, sourceData);
        } catch (PKIException e) {
            throw new PNXCryptoException("C0200040", e.getMessage(), e);
        }
    }

    public boolean verify(byte[] p1Data, byte[] plain, String hashAlg) throws PNXCryptoException {
        return verify(p1Data, plain, hashAlg, true);
    }

    public boolean verify(byte[] p1Data, byte[] sourceData, String digestAlg, boolean isCheckHash) throws PNXCryptoException {
        // Checks against the holder's own certificate, loaded through the same path and password
        // as signing.
        return verify(p1Data, sourceData, holder().getCert(), digestAlg, isCheckHash);
    }

    public boolean verifyByCert(byte[] signData, byte[] sourceData, byte[] certByte) throws PNXCryptoException {
        return verifyByCert(signData, sourceData, certByte, true);
    }

    public boolean verifyByCert(byte[] signData, byte[] sourceData, byte[] certByte, boolean isCheckHash)
            throws PNXCryptoException {
        // The hash comes from the digestAlg field, not from any argument.
        return verify(signData, sourceData, certByte, digestAlg, isCheckHash);
    }

    public boolean verifyByPubkey(byte[] p1Data, byte[] sourceData, byte[] pubKey) throws PNXCryptoException, PKIException {
        return verify(p1Data, sourceData, pubKey, digestAlg, true);
    }

    /**
     * Verifies with the key of a certificate or public key; RSA without the header checks the
     * bare hash.
     */
    private boolean verify(byte[] signature, byte[] data, byte[] certOrKey, String hashAlg, boolean isCheckHash)
            throws PNXCryptoException {
        String hash = hashAlg != null ? hashAlg : digestAlg;
        JKey pub;
        try {
            // Any parse failure of the certificate or key bytes is reported as C0200011, which
            // keeps it apart from a signature that fails (C0200041).
            pub = CertKeyUtil.publicKey(certOrKey);
        } catch (Exception e) {
            throw new PNXCryptoException("C0200011", e.getMessage(), e);
        }
        try {
            Session session = JCrypto.getSoftSession();
            boolean sm2 = pub.getKeyType().startsWith("SM2");
            if (!sm2 && !isCheckHash) {
                return session.verifySign(new Mechanism("NONEwithRSA"), pub, session.digest(digestMech(hash), data), signature);
            }
            return session.verifySign(signMech(sm2, hash), pub, data, signature);
        } catch (PKIException e) {
            throw new PNXCryptoException("C0200041", e.getMessage(), e);
        }
    }

    /**
     * The hash by name (sm3, sha1, SHA-256, ...); SHA256 without one.
     */
    static Mechanism digestMech(String hashAlg) {
        // Upper-cases the name and strips dashes: "sha-256" becomes "SHA256", "sm3" becomes "SM3",
        // and null becomes "SHA256".
        return new Mechanism(hashAlg == null ? "SHA256" : hashAlg.toUpperCase().replace("-", ""));
    }

    private static Mechanism signMech(boolean sm2, String hashAlg) {
        // The RSA mechanism name is the normalised hash plus a suffix, e.g. "sha1" gives
        // "SHA1withRSAEncryption".
        return sm2 ? Mechanisms.SM3_SM2 : new Mechanism(digestMech(hashAlg).getMechanismType() + "withRSAEncryption");
    }

    /**
     * Returns null when the holder cannot be loaded; the cause of the failure is dropped.
     */
    public CertEntry getCertEntry() {
        try {
            return holder().getCertEntry();
        } catch (PNXCryptoException e) {
            return null;
        }
    }
}
