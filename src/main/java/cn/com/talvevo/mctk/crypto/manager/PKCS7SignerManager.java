/*
 * Builds and checks CMS SignedData and MOF signed data through the soft session. sign loads the
 * holder's key, takes SM3 for SM2 keys or the normalised hash name for RSA, signs the plain
 * content directly, and wraps the signature with the digest OID and, optionally, the certificate
 * and the content. verify walks each SignerInfo, resolves a public key for it and records the
 * checked content in plainData. getPlainDta and getDataFromVerifyP7 read that field, so they
 * depend on an earlier verify on the same instance. DIGESTS links hash names to OIDs in both
 * directions: forward when signing, and in reverse through digestName when verifying.
 */
package cn.com.talvevo.mctk.crypto.manager;

import cn.com.talvevo.ida.exception.PKI30ExceptionMessage;
import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.asn1.ASN1Object;
import cn.com.talvevo.ida.util.pki.asn1.ASN1OctetString;
import cn.com.talvevo.ida.util.pki.asn1.ASN1Sequence;
import cn.com.talvevo.ida.util.pki.asn1.ASN1Set;
import cn.com.talvevo.ida.util.pki.asn1.DERNull;
import cn.com.talvevo.ida.util.pki.asn1.DERObjectIdentifier;
import cn.com.talvevo.ida.util.pki.asn1.DEROctetString;
import cn.com.talvevo.ida.util.pki.asn1.DERSet;
import cn.com.talvevo.ida.util.pki.asn1.DERUTCTime;
import cn.com.talvevo.ida.util.pki.asn1.cms.Attribute;
import cn.com.talvevo.ida.util.pki.asn1.cms.AttributeTable;
import cn.com.talvevo.ida.util.pki.asn1.cms.CMSAttributes;
import cn.com.talvevo.ida.util.pki.asn1.cms.CMSObjectIdentifiers;
import cn.com.talvevo.ida.util.pki.asn1.cms.ContentInfo;
import cn.com.talvevo.ida.util.pki.asn1.cms.IssuerAndSerialNumber;
import cn.com.talvevo.ida.util.pki.asn1.cms.SignedData;
import cn.com.talvevo.ida.util.pki.asn1.cms.SignerIdentifier;
import cn.com.talvevo.ida.util.pki.asn1.cms.SignerInfo;
import cn.com.talvevo.ida.util.pki.asn1.mof.MOFSignedData;
import cn.com.talvevo.ida.util.pki.asn1.mof.SM2Signature;
import cn.com.talvevo.ida.util.pki.asn1.mof.ServerInfo;
import cn.com.talvevo.ida.util.pki.asn1.x509.AlgorithmIdentifier;
import cn.com.talvevo.ida.util.pki.asn1.x509.X509CertificateStructure;
import cn.com.talvevo.ida.util.pki.cipher.JCrypto;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Mechanisms;
import cn.com.talvevo.ida.util.pki.cipher.Session;
import cn.com.talvevo.ida.util.pki.util.ArraysUtil;
import cn.com.talvevo.mctk.cert.pojo.CertEntry;
import cn.com.talvevo.mctk.cert.pojo.HolderKey;
import cn.com.talvevo.mctk.crypto.exception.PNXCryptoException;
import cn.com.talvevo.mctk.crypto.handler.ICryptoHandler;
import cn.com.talvevo.mctk.crypto.util.CertKeyUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * PKCS#7 (CMS) SignedData with the holder's key (the key file at the certificate path, else the
 * key store's key the password opens): one signer, identified by issuer and serial number,
 * signing the content itself (no signed attributes); SM2 signs SM3 with Z, RSA the named hash
 * (PKCS#1 v1.5). Attached or detached, with or without the certificate. The MOF variant is a
 * MOFSignedData: the signer's certificate, SM3 and SM2, the server info (the given server name
 * and the signing time) and the SM2 signature of the content followed by the DER server info.
 */
public class PKCS7SignerManager {

    /**
     * The signature algorithm identifier written into SignerInfo and MOF data for SM2 keys, and
     * matched against when opening them.
     */
    private static final DERObjectIdentifier SM2_SIGN = new DERObjectIdentifier("1.2.156.10197.1.501");
    private static final DERObjectIdentifier RSA = new DERObjectIdentifier(CertKeyUtil.RSA);
    /**
     * The keys are the upper-case, dash-free names that digestMech produces. A hash outside this
     * table is refused before anything is signed.
     */
    private static final Map<String, String> DIGESTS = new HashMap<String, String>();

    static {
        DIGESTS.put("SM3", "1.2.156.10197.1.401");
        DIGESTS.put("SHA1", "1.3.14.3.2.26");
        DIGESTS.put("SHA224", "2.16.840.1.101.3.4.2.4");
        DIGESTS.put("SHA256", "2.16.840.1.101.3.4.2.1");
        DIGESTS.put("SHA384", "2.16.840.1.101.3.4.2.2");
        DIGESTS.put("SHA512", "2.16.840.1.101.3.4.2.3");
        DIGESTS.put("MD5", "1.2.840.113549.2.5");
    }

    public String certPwd;
    public String signType;
    public String digestAlg;

    private String certPath;
    private ICryptoHandler handler;
    /**
     * Holds the content of the latest verify on this instance. It is overwritten by each call that
     * gets through all signers, even when the result is false.
     */
    private byte[] plainData;

    public PKCS7SignerManager() {
    }

    public PKCS7SignerManager(String certPath, String certPwd) {
        this.certPath = certPath;
        this.certPwd = certPwd;
    }

    public void setHandler(ICryptoHandler handler) {
        this.handler = handler;
    }

    private HolderKey holder() throws PNXCryptoException {
        return CertKeyUtil.holderKey(certPath, certPwd);
    }

    // ------------------------------------------------------------------ sign

    public byte[] sign(byte[] plain) throws PNXCryptoException {
        // Defaults: the hash falls back to digestAlg, the certificate is included, and the content
        // is detached.
        return sign(plain, null, true, false);
    }

    public byte[] sign(byte[] plain, String hashAlgo) throws PNXCryptoException {
        return sign(plain, hashAlgo, true, false);
    }

    public byte[] sign(byte[] plain, String hashAlgo, boolean getCert, boolean isAttach) throws PNXCryptoException {
        HolderKey holder = holder();
        JKey key = holder.getPrivateKey();
        boolean sm2 = key.getKeyType().startsWith("SM2");
        // Example: an RSA key with hashAlgo null and digestAlg "sha-1" gives "SHA1", which maps to
        // OID 1.3.14.3.2.26 and the mechanism SHA1withRSAEncryption. An SM2 key ignores hashAlgo.
        String hash = sm2 ? "SM3" : PKCS1SignerManager.digestMech(hashAlgo != null ? hashAlgo : digestAlg).getMechanismType();
        try {
            // The check comes before the signing call, so an unsupported hash fails without using
            // the key. The PKIException is caught below and reported as C0200040.
            if (!DIGESTS.containsKey(hash)) {
                throw new PKIException("8125", "no PKCS#7 digest " + hash);
            }
            // The signature covers the plain bytes themselves and the SignerInfo has no signed
            // attributes, so verify checks this output directly against the content.
            byte[] signature = session().sign(signMech(sm2, hash), key, plain);
            // The issuer and serial number are taken from the holder's certificate. signerCert
            // matches a signer to a certificate by exactly these two values.
            X509CertificateStructure cert = X509CertificateStructure.getInstance(ASN1Object.fromByteArray(holder.getCert()));
            AlgorithmIdentifier digest = new AlgorithmIdentifier(new DERObjectIdentifier(DIGESTS.get(hash)));
            SignerInfo signer = new SignerInfo(new SignerIdentifier(new IssuerAndSerialNumber(cert.getIssuer(),
                    cert.getSerialNumber())), digest, null, sm2 ? new AlgorithmIdentifier(SM2_SIGN)
                    : new AlgorithmIdentifier(RSA, DERNull.INSTANCE), new DEROctetString(signature), null);
            // With isAttach false the encapsulated content is absent, so verifying that data needs
            // the caller's plain.
            SignedData signedData = new SignedData(new DERSet(digest), new ContentInfo(CMSObjectIdentifiers.data,
                    isAttach ? new DEROctetString(plain) : null), getCert ? new DERSet(cert) : null, null, new DERSet(signer));
            return new ContentInfo(CMSObjectIdentifiers.signedData, signedData).getDEREncoded();
        } catch (Exception e) {
            throw new PNXCryptoException("C0200040", e.getMessage(), e);
        }
    }

    private static Mechanism signMech(boolean sm2, String hash) {
        return sm2 ? Mechanisms.SM3_SM2 : new Mechanism(hash + "withRSAEncryption");
    }

    private static Session session() throws PKIException {
        return JCrypto.getSoftSession();
    }

    // ------------------------------------------------------------------ verify

    public boolean verify(byte[] p7Data, byte[] plain) throws PNXCryptoException {
        return verify(p7Data, plain, null);
    }

    /**
     * Verifies each signer with the given certificate or public key, else with the signer's
     * certificate carried in the data; the content is the given one, else the attached one. With
     * signed attributes their message digest is the content's and the signature is over their DER.
     */
    public boolean verify(byte[] p7Data, byte[] plain, byte[] verifyPubkey) throws PNXCryptoException {
        try {
            ContentInfo contentInfo = ContentInfo.getInstance(ASN1Object.fromByteArray(p7Data));
            if (!CMSObjectIdentifiers.signedData.equals(contentInfo.getContentType())) {
                throw new IllegalArgumentException("not a signed data: " + contentInfo.getContentType());
            }
            SignedData signedData = SignedData.getInstance(contentInfo.getContent());
            // A caller-given plain wins over the attached content; a detached signature with no
            // plain is an error, not a false result.
            byte[] content = plain;
            if (content == null && signedData.getEncapContentInfo().getContent() != null) {
                content = ASN1OctetString.getInstance(signedData.getEncapContentInfo().getContent()).getOctets();
            }
            if (content == null) {
                throw new IllegalArgumentException("detached signature without its content");
            }
            // Starts true only when at least one signer exists, so data with no signers verifies
            // as false.
            boolean verified = signedData.getSignerInfos().size() > 0;
            for (Enumeration e = signedData.getSignerInfos().getObjects(); e.hasMoreElements(); ) {
                SignerInfo signer = SignerInfo.getInstance(e.nextElement());
                // A given verifyPubkey is used for every signer. Without one, each signer's
                // certificate is looked up among those carried in the data.
                JKey pub = CertKeyUtil.publicKey(verifyPubkey != null ? verifyPubkey
                        : signerCert(signedData.getCertificates(), signer));
                // The digest OID is mapped back to a name, which drives both the message-digest
                // check and the signature mechanism. An unknown OID throws, and that surfaces as
                // C0200041.
                String hash = digestName(signer.getDigestAlgorithm().getObjectId().getId());
                byte[] signed = content;
                if (signer.getAuthenticatedAttributes() != null) {
                    Attribute digest = new AttributeTable(signer.getAuthenticatedAttributes()).get(CMSAttributes.messageDigest);
                    // The &= keeps checking the remaining signers, but any single failed check
                    // makes the whole result false.
                    verified &= Arrays.equals(session().digest(new Mechanism(hash), content),
                            ASN1OctetString.getInstance(digest.getAttrValues().getObjectAt(0)).getOctets());
                    // With signed attributes, the signature covers their DER encoding instead of
                    // the content.
                    signed = signer.getAuthenticatedAttributes().getDEREncoded();
                }
                verified &= session().verifySign(signMech(pub.getKeyType().startsWith("SM2"), hash), pub, signed,
                        signer.getEncryptedDigest().getOctets());
            }
            // Recorded whatever the result is; only an exception leaves the previous value in
            // place.
            plainData = content;
            return verified;
        } catch (Exception e) {
            // Parse errors, a missing signer certificate or a missing content raise C0200041
            // instead of returning false, so callers see both outcomes.
            throw new PNXCryptoException("C0200041", e.getMessage(), e);
        }
    }

    private static byte[] signerCert(ASN1Set certs, SignerInfo signer) throws Exception {
        IssuerAndSerialNumber id = IssuerAndSerialNumber.getInstance(signer.getSID().getId());
        // A null certificate set skips the loop and falls through to the error below.
        for (Enumeration e = certs == null ? null : certs.getObjects(); e != null && e.hasMoreElements(); ) {
            X509CertificateStructure cert = X509CertificateStructure.getInstance(e.nextElement());
            // The issuer is compared as DER bytes, so two names must encode identically to match.
            if (cert.getSerialNumber().equals(id.getSerialNumber())
                    && Arrays.equals(cert.getIssuer().getDEREncoded(), id.getName().getDEREncoded())) {
                return cert.getEncoded();
            }
        }
        throw new IllegalArgumentException("no certificate of the signer in the data");
    }

    private static String digestName(String oid) {
        // Reverse lookup over the table; the OIDs are distinct, so at most one entry matches.
        for (Map.Entry<String, String> entry : DIGESTS.entrySet()) {
            if (entry.getValue().equals(oid)) {
                return entry.getKey();
            }
        }
        throw new IllegalArgumentException("unknown digest " + oid);
    }

    /**
     * Verifies attached data with the trusted certificate read from the stream.
     */
    public boolean verifyPKCS7(byte[] attachedSignData, InputStream trustCert) throws PNXCryptoException {
        try {
            ByteArrayOutputStream cert = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Reads the whole stream into memory and leaves it open; closing it is up to the
            // caller.
            while ((n = trustCert.read(buf)) != -1) {
                cert.write(buf, 0, n);
            }
            // Passes no plain, so only attached data can pass; detached data raises C0200041.
            return verify(attachedSignData, null, cert.toByteArray());
        } catch (java.io.IOException e) {
            throw new PNXCryptoException("C0200011", e.getMessage(), e);
        }
    }

    /**
     * The attached content, once its signature holds.
     */
    public byte[] getDataFromVerifyP7(byte[] p7Data) throws PNXCryptoException {
        // Uses the certificate carried in the data. A false result is turned into an exception, so
        // a returned value always comes from a check that held.
        if (!verify(p7Data, null, null)) {
            throw new PNXCryptoException("C0200041", "the signature does not hold", null);
        }
        return plainData;
    }

    /**
     * The content of the last verification.
     */
    public byte[] getPlainDta() {
        // Null until a verify on this instance has recorded content.
        return plainData;
    }

    public CertEntry getCertEntry() {
        try {
            return holder().getCertEntry();
        } catch (PNXCryptoException e) {
            return null;
        }
    }

    // ------------------------------------------------------------------ MOF

    public byte[] mofsign(byte[] plain, byte[] sn, String hashAlg) throws PNXCryptoException {
        HolderKey holder = holder();
        try {
            // MOF needs an SM2 key with SM3 or no hash named. Case is ignored, so "sm3" passes. An
            // RSA key is refused and reported as C0200040.
            if (!holder.getPrivateKey().getKeyType().startsWith("SM2") || hashAlg != null && !"SM3".equalsIgnoreCase(hashAlg)) {
                throw new PKIException(PKI30ExceptionMessage.PK30E0102);
            }
            // The server info holds the given sn bytes and the current time. Its DER is appended
            // to plain before signing and is carried in the output, so a verifier can rebuild the
            // same signed bytes.
            ServerInfo serverInfo = new ServerInfo(new DEROctetString(sn), new DERUTCTime(new Date()));
            byte[] signature = session().sign(Mechanisms.SM3_SM2, holder.getPrivateKey(),
                    ArraysUtil.concat(plain, serverInfo.getDERObject().getDEREncoded()));
            // The session's signature is parsed as an SM2Signature structure, so it must come out
            // DER encoded. The holder's certificate is embedded for mofverify.
            return new MOFSignedData(new DERSet(X509CertificateStructure.getInstance(ASN1Object.fromByteArray(holder.getCert()))),
                    new AlgorithmIdentifier(new DERObjectIdentifier(DIGESTS.get("SM3"))), new AlgorithmIdentifier(SM2_SIGN),
                    serverInfo, SM2Signature.getInstance(ASN1Object.fromByteArray(signature)), null).getDERObject().getDEREncoded();
        } catch (Exception e) {
            throw new PNXCryptoException("C0200040", e.getMessage(), e);
        }
    }

    /**
     * Verifies with the certificate carried in the data, else with the holder's.
     */
    public boolean mofverify(byte[] p7Data, byte[] plain) throws PNXCryptoException {
        try {
            // MOF data carries no content, so the plain text is required.
            if (plain == null) {
                throw new PKIException(PKI30ExceptionMessage.PK30E0104);
            }
            MOFSignedData signedData = MOFSignedData.getInstance(ASN1Sequence.getInstance(ASN1Object.fromByteArray(p7Data)));
            // Falls back to the holder's certificate only when the data carries none. That
            // fallback needs certPath and certPwd set.
            byte[] cert = signedData.getCertificates() != null && signedData.getCertificates().size() > 0
                    ? signedData.getCertificates().getObjectAt(0).getDERObject().getEncoded() : holder().getCert();
            // Rebuilds exactly the signed bytes from plain plus the carried server info's DER, and
            // re-encodes the signature to DER for the check.
            return session().verifySign(Mechanisms.SM3_SM2, CertKeyUtil.publicKey(cert),
                    ArraysUtil.concat(plain, signedData.getServerInfo().getDERObject().getDEREncoded()),
                    signedData.getSignature().getDERObject().getDEREncoded());
        } catch (Exception e) {
            throw new PNXCryptoException("C0200041", e.getMessage(), e);
        }
    }
}
