package cn.com.talvevo.mctk.crypto.manager;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.asn1.ASN1EncodableVector;
import cn.com.talvevo.ida.util.pki.asn1.ASN1OctetString;
import cn.com.talvevo.ida.util.pki.asn1.ASN1OctetStringParser;
import cn.com.talvevo.ida.util.pki.asn1.ASN1Sequence;
import cn.com.talvevo.ida.util.pki.asn1.ASN1SequenceParser;
import cn.com.talvevo.ida.util.pki.asn1.ASN1SetParser;
import cn.com.talvevo.ida.util.pki.asn1.ASN1StreamParser;
import cn.com.talvevo.ida.util.pki.asn1.BEROctetStringGenerator;
import cn.com.talvevo.ida.util.pki.asn1.BERSequenceGenerator;
import cn.com.talvevo.ida.util.pki.asn1.DEREncodable;
import cn.com.talvevo.ida.util.pki.asn1.DERInteger;
import cn.com.talvevo.ida.util.pki.asn1.DERNull;
import cn.com.talvevo.ida.util.pki.asn1.DERObjectIdentifier;
import cn.com.talvevo.ida.util.pki.asn1.DEROctetString;
import cn.com.talvevo.ida.util.pki.asn1.DERSequence;
import cn.com.talvevo.ida.util.pki.asn1.DERSet;
import cn.com.talvevo.ida.util.pki.asn1.DERTags;
import cn.com.talvevo.ida.util.pki.asn1.cms.CMSObjectIdentifiers;
import cn.com.talvevo.ida.util.pki.asn1.cms.ContentInfoParser;
import cn.com.talvevo.ida.util.pki.asn1.cms.EncryptedContentInfoParser;
import cn.com.talvevo.ida.util.pki.asn1.cms.EnvelopedDataParser;
import cn.com.talvevo.ida.util.pki.asn1.cms.IssuerAndSerialNumber;
import cn.com.talvevo.ida.util.pki.asn1.cms.KeyTransRecipientInfo;
import cn.com.talvevo.ida.util.pki.asn1.cms.RecipientIdentifier;
import cn.com.talvevo.ida.util.pki.asn1.cms.RecipientInfo;
import cn.com.talvevo.ida.util.pki.asn1.x509.AlgorithmIdentifier;
import cn.com.talvevo.ida.util.pki.asn1.x509.SubjectPublicKeyInfo;
import cn.com.talvevo.ida.util.pki.asn1.x509.X509CertificateStructure;
import cn.com.talvevo.ida.util.pki.cipher.JCrypto;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Mechanisms;
import cn.com.talvevo.ida.util.pki.cipher.Session;
import cn.com.talvevo.ida.util.pki.cipher.param.CBCParam;
import cn.com.talvevo.mctk.cert.pojo.HolderKey;
import cn.com.talvevo.mctk.common.init.PNXClientContext;
import cn.com.talvevo.mctk.crypto.exception.PNXCryptoException;
import cn.com.talvevo.mctk.crypto.handler.ICryptoHandler;
import cn.com.talvevo.mctk.crypto.pojo.Mechanism2Key;
import cn.com.talvevo.mctk.crypto.util.CertKeyUtil;
import cn.com.talvevo.mctk.crypto.util.SysAlgEnum;
import cn.com.talvevo.mctk.log.config.MLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Digital envelopes. Every envelope method makes and reads one format, a CMS (PKCS#7)
 * ContentInfo of EnvelopedData, BER encoded: a random content key of the named algorithm
 * (SysAlgEnum: SM4, AES, AES256) encrypts the data in GCM (GCMParameters with the nonce; the
 * 16 byte tag ends the encrypted content, so a damaged envelope fails instead of opening to wrong
 * text); for each recipient, given as a certificate (issuerAndSerialNumber) or a public key
 * (subjectKeyIdentifier, the SHA-1 of the key), its SM2 key (GM/T 0009 cipher text) or RSA key
 * (PKCS#1 v1.5) encrypts the content key. The envelopes of inEnvlope carry no content: the
 * content goes its own way, encrypted with the key and mechanism returned beside the envelope.
 * Opening tries the holder's private keys (the key store's PKCS#12 files that the certificate
 * password opens) on each recipient.
 */
public class EnevlopeManager {

    private static final String TAG = "EnevlopeManager";

    private static final DERObjectIdentifier SM2_ENCRYPT = new DERObjectIdentifier("1.2.156.10197.1.301.3");
    private static final DERObjectIdentifier RSA_ENCRYPT = new DERObjectIdentifier(CertKeyUtil.RSA);

    private ICryptoHandler handler;

    public EnevlopeManager() {
    }

    public void setHandler(ICryptoHandler handler) {
        this.handler = handler;
    }

    // ------------------------------------------------------------------ certificates by name

    /**
     * The encryption certificate of the first name: a certificate file, or the name's certificate
     * in the key store (its .doublecer encryption certificate, else its .cer).
     */
    public byte[] getEncCertByte(String[] names) throws PNXCryptoException {
        return certByName(names[0], true);
    }

    private byte[] certByName(String name, boolean enc) throws PNXCryptoException {
        File file = new File(name);
        if (!file.isFile()) {
            File dir = PNXClientContext.getKeyStoreDir();
            file = new File(dir, name + ".doublecer");
            if (!enc || !file.isFile()) {
                file = new File(dir, name + ".cer");
            }
        }
        try {
            InputStream in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            return CertKeyUtil.toDer(out.toByteArray());
        } catch (IOException e) {
            throw new PNXCryptoException("C0200011", "no certificate " + name, e);
        }
    }

    private List<byte[]> certsByName(String[] names, boolean enc) throws PNXCryptoException {
        List<byte[]> certs = new ArrayList<byte[]>();
        for (String name : names) {
            certs.add(certByName(name, enc));
        }
        return certs;
    }

    // ------------------------------------------------------------------ make envelopes

    /**
     * Envelope of the text (UTF-8) to the encryption certificates of the names.
     */
    public byte[] encrypt(String alg, String[] certName, String originStrBuff) throws Exception {
        return encryptByPubkey(originStrBuff.getBytes("UTF-8"), certsByName(certName, true), alg);
    }

    /**
     * Envelope of the text (UTF-8) to the signing certificates of the names.
     */
    public byte[] encryptByCert(String alg, String[] certName, String originStrBuff) throws Exception {
        return encryptByPubkey(originStrBuff.getBytes("UTF-8"), certsByName(certName, false), alg);
    }

    public byte[] encryptByPubkey(byte[] inData, List<byte[]> pubKeys, String alg) throws PNXCryptoException {
        SysAlgEnum sae = algorithm(alg);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(new ByteArrayInputStream(inData), pubKeys, sae, newKey(sae), newMech(sae), out);
        return out.toByteArray();
    }

    /**
     * Envelope to the time-stamp service's certificate, SM4 for an SM2 certificate, AES for RSA.
     */
    public byte[] encryptByTSP(byte[] origin, byte[] tspcert) throws Exception {
        String alg = CertKeyUtil.publicKey(tspcert).getKeyType().startsWith("SM2") ? "SM4" : "AES";
        return encryptByPubkey(origin, Collections.singletonList(tspcert), alg);
    }

    /**
     * Envelope written to the stream; returns the number of encrypted content bytes.
     */
    public long flowEncrypt(InputStream inputStream, List<byte[]> pubKeys, SysAlgEnum sysAlgEnum,
                            OutputStream outputStream) throws PNXCryptoException {
        return write(inputStream, pubKeys, sysAlgEnum, newKey(sysAlgEnum), newMech(sysAlgEnum), outputStream);
    }

    /**
     * The envelope of a content key without the content: its data is the envelope, its mechanism
     * (GCM with a fresh nonce) the one to encrypt the content with.
     */
    public Mechanism2Key inEnvlope(byte[] key, List<byte[]> pubKeys, SysAlgEnum sae) throws PNXCryptoException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Mechanism mech = newMech(sae);
        write(null, pubKeys, sae, key, mech, out);
        Mechanism2Key m2k = new Mechanism2Key(new JKey(sae.getKeyMech().getMechanismType(), key), mech);
        m2k.setEnevlopeData(out.toByteArray());
        return m2k;
    }

    private byte[] newKey(SysAlgEnum sae) throws PNXCryptoException {
        check(sae);
        try {
            return session().generateKey(sae.getKeyMech(), sae.getKeyBits()).getKey();
        } catch (PKIException e) {
            throw new PNXCryptoException("C0200031", e);
        }
    }

    /**
     * GCM with a fresh nonce.
     */
    private Mechanism newMech(SysAlgEnum sae) throws PNXCryptoException {
        check(sae);
        try {
            return sae.gcm(session().generateRandom(Mechanisms.RANDOM, 12));
        } catch (PKIException e) {
            throw new PNXCryptoException("C0200031", e);
        }
    }

    private static void check(SysAlgEnum sae) throws PNXCryptoException {
        if (sae == null || sae.getOid() == null) {
            throw new PNXCryptoException("C0200010", "envelopes take SM4, AES or AES256: " + sae, null);
        }
    }

    private static SysAlgEnum algorithm(String alg) throws PNXCryptoException {
        SysAlgEnum sae = SysAlgEnum.of(alg);
        check(sae);
        return sae;
    }

    /**
     * Writes the envelope of the content (null: none) under the key and mechanism; returns the
     * number of encrypted content bytes.
     */
    private long write(InputStream content, List<byte[]> recipients, SysAlgEnum sae, byte[] key, Mechanism mech,
                       OutputStream out)
            throws PNXCryptoException {
        check(sae);
        if (recipients == null || recipients.isEmpty()) {
            throw new PNXCryptoException("C0200001", "no recipient", null);
        }
        Session session = session();
        ASN1EncodableVector infos = new ASN1EncodableVector();
        int version = 0;
        for (byte[] recipient : recipients) {
            KeyTransRecipientInfo info = recipient(session, recipient, key);
            version = info.getRecipientIdentifier().isTagged() ? 2 : version;
            infos.add(new RecipientInfo(info));
        }
        try {
            byte[] nonce = ((CBCParam) mech.getParam()).getIv();
            ASN1EncodableVector gcm = new ASN1EncodableVector();
            gcm.add(new DEROctetString(nonce));
            gcm.add(new DERInteger(16));

            BERSequenceGenerator contentInfo = new BERSequenceGenerator(out);
            contentInfo.addObject(CMSObjectIdentifiers.envelopedData);
            BERSequenceGenerator enveloped = new BERSequenceGenerator(contentInfo.getRawOutputStream(), 0, true);
            enveloped.addObject(new DERInteger(version));
            enveloped.addObject(new DERSet(infos));
            BERSequenceGenerator encrypted = new BERSequenceGenerator(enveloped.getRawOutputStream());
            encrypted.addObject(CMSObjectIdentifiers.data);
            encrypted.addObject(new AlgorithmIdentifier(new DERObjectIdentifier(sae.getOid()), new DERSequence(gcm)));
            long n = 0;
            if (content != null) {
                BEROctetStringGenerator octets = new BEROctetStringGenerator(encrypted.getRawOutputStream(), 0, false);
                OutputStream cipherOut = octets.getOctetOutputStream(new byte[4096]);
                n = session.encrypt(mech, new JKey(sae.getKeyMech().getMechanismType(), key), content, cipherOut);
                cipherOut.close();
            }
            encrypted.close();
            enveloped.close();
            contentInfo.close();
            return n;
        } catch (Exception e) {
            MLog.e(TAG, "write", e);
            throw new PNXCryptoException("C0200020", e.getMessage(), e);
        }
    }

    private static KeyTransRecipientInfo recipient(Session session, byte[] certOrKey, byte[] key) throws PNXCryptoException {
        try {
            JKey pub = CertKeyUtil.publicKey(certOrKey);
            X509CertificateStructure cert = CertKeyUtil.certificate(certOrKey);
            RecipientIdentifier rid = cert != null
                    ? new RecipientIdentifier(new IssuerAndSerialNumber(cert.getIssuer(), cert.getSerialNumber()))
                    : new RecipientIdentifier(new DEROctetString(session.digest(Mechanisms.SHA1,
                    SubjectPublicKeyInfo.getInstance(ASN1Sequence.fromByteArray(pub.getKey())).getPublicKeyData().getBytes())));
            boolean sm2 = pub.getKeyType().startsWith("SM2");
            byte[] encryptedKey = session.encrypt(sm2 ? Mechanisms.SM2 : Mechanisms.RSA_PKCS, pub, key);
            return new KeyTransRecipientInfo(rid, sm2 ? new AlgorithmIdentifier(SM2_ENCRYPT)
                    : new AlgorithmIdentifier(RSA_ENCRYPT, DERNull.INSTANCE), new DEROctetString(encryptedKey));
        } catch (Exception e) {
            throw new PNXCryptoException("C0200011", e.getMessage(), e);
        }
    }

    // ------------------------------------------------------------------ open envelopes

    /**
     * Opens the envelope with the holder's key; alg, when it names an algorithm, must be the
     * envelope's.
     */
    public byte[] open_enevlope(byte[] enevlopeData, String alg, String certPwd) throws PNXCryptoException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        read(new ByteArrayInputStream(enevlopeData), holderKeys(certPwd), SysAlgEnum.of(alg), out);
        return out.toByteArray();
    }

    /**
     * Opens the envelope with the given private key.
     */
    public byte[] open_enevlope(byte[] enevlopeData, JKey priKey) throws PNXCryptoException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        read(new ByteArrayInputStream(enevlopeData), Collections.singletonList(priKey), null, out);
        return out.toByteArray();
    }

    public byte[] decryptWithPrivKey(byte[] data, String alg, String certPwd) throws PNXCryptoException {
        return open_enevlope(data, alg, certPwd);
    }

    /**
     * Opens the envelope read from the stream into the output stream; returns the length of the
     * content.
     */
    public long flowDecrypt(InputStream inputStream, OutputStream outputStream, String algorithm, String certPwd)
            throws PNXCryptoException {
        return (Long) read(inputStream, holderKeys(certPwd), SysAlgEnum.of(algorithm), outputStream);
    }

    /**
     * The content key of an envelope (also its data) with the mechanism of the content.
     */
    public Mechanism2Key openEnevlope2Mechan(byte[] enevlopeData, String algorithm, String certPwd)
            throws PNXCryptoException {
        return (Mechanism2Key) read(new ByteArrayInputStream(enevlopeData), holderKeys(certPwd),
                SysAlgEnum.of(algorithm), null);
    }

    private static List<JKey> holderKeys(String certPwd) throws PNXCryptoException {
        File dir = PNXClientContext.getKeyStoreDir();
        if (dir == null) {
            throw new PNXCryptoException("C0200012", null);
        }
        List<JKey> keys = new ArrayList<JKey>();
        for (HolderKey holderKey : HolderKey.loadAll(dir, certPwd == null ? "" : certPwd)) {
            keys.add(holderKey.getPrivateKey());
        }
        if (keys.isEmpty()) {
            throw new PNXCryptoException("C0200013", null);
        }
        return keys;
    }

    /**
     * Reads an envelope and opens its key with the first private key that opens a recipient's.
     * With an output stream decrypts the content into it and returns its length; without one
     * returns the key and mechanism.
     */
    private Object read(InputStream in, List<JKey> keys, SysAlgEnum expected, OutputStream out) throws PNXCryptoException {
        Session session = session();
        List<KeyTransRecipientInfo> infos = new ArrayList<KeyTransRecipientInfo>();
        EncryptedContentInfoParser encrypted;
        SysAlgEnum sae;
        byte[] nonce;
        try {
            ContentInfoParser contentInfo = new ContentInfoParser((ASN1SequenceParser) new ASN1StreamParser(in).readObject());
            if (!CMSObjectIdentifiers.envelopedData.equals(contentInfo.getContentType())) {
                throw new IOException("not an enveloped data: " + contentInfo.getContentType());
            }
            EnvelopedDataParser enveloped = new EnvelopedDataParser((ASN1SequenceParser) contentInfo.getContent(DERTags.SEQUENCE));
            ASN1SetParser set = enveloped.getRecipientInfos();
            DEREncodable info;
            while ((info = set.readObject()) != null) {
                infos.add(KeyTransRecipientInfo.getInstance(info.getDERObject()));
            }
            encrypted = enveloped.getEncryptedContentInfo();
            AlgorithmIdentifier algId = encrypted.getContentEncryptionAlgorithm();
            sae = SysAlgEnum.of(algId.getObjectId().getId());
            nonce = ASN1OctetString.getInstance(ASN1Sequence.getInstance(algId.getParameters()).getObjectAt(0)).getOctets();
        } catch (Exception e) {
            MLog.e(TAG, "read", e);
            throw new PNXCryptoException("C0200021", e.getMessage(), e);
        }
        if (sae == null || expected != null && expected != sae) {
            throw new PNXCryptoException("C0200010", "envelope of " + sae, null);
        }
        byte[] key = openKey(session, infos, keys);
        Mechanism mech = sae.gcm(nonce);
        if (out == null) {
            Mechanism2Key m2k = new Mechanism2Key(new JKey(sae.getKeyMech().getMechanismType(), key), mech);
            m2k.setEnevlopeData(key);
            return m2k;
        }
        ASN1OctetStringParser octets;
        try {
            octets = (ASN1OctetStringParser) encrypted.getEncryptedContent(DERTags.OCTET_STRING);
        } catch (Exception e) {
            throw new PNXCryptoException("C0200021", e.getMessage(), e);
        }
        if (octets == null) {
            throw new PNXCryptoException("C0200021", "the envelope holds no content", null);
        }
        try {
            return session.decrypt(mech, new JKey(sae.getKeyMech().getMechanismType(), key), octets.getOctetStream(), out);
        } catch (PKIException e) {
            MLog.e(TAG, "read", e);
            throw new PNXCryptoException("C0200023", e.getMessage(), e);
        }
    }

    private static byte[] openKey(Session session, List<KeyTransRecipientInfo> infos, List<JKey> keys)
            throws PNXCryptoException {
        for (JKey key : keys) {
            boolean sm2 = key.getKeyType().startsWith("SM2");
            for (KeyTransRecipientInfo info : infos) {
                if (SM2_ENCRYPT.equals(info.getKeyEncryptionAlgorithm().getObjectId()) != sm2) {
                    continue;
                }
                try {
                    return session.decrypt(sm2 ? Mechanisms.SM2 : Mechanisms.RSA_PKCS, key, info.getEncryptedKey().getOctets());
                } catch (PKIException e) {
                    // not this recipient's key
                }
            }
        }
        throw new PNXCryptoException("C0200022", null);
    }

    // ------------------------------------------------------------------ sign and envelope

    /**
     * The envelope of the origin's attached PKCS#7 signature by the named certificate's key (with
     * the certificate); the signature image and CRL have no part in a soft signature.
     */
    public byte[] signAndEncP7(String algorithm, String signCertName, List<byte[]> certList, String image, String signPwd,
                               String crlPath, byte[] origin) throws PNXCryptoException {
        byte[] signed = new PKCS7SignerManager(signCertName, signPwd).sign(origin, null, true, true);
        return encryptByPubkey(signed, certList, algorithm);
    }

    private static Session session() throws PNXCryptoException {
        try {
            return JCrypto.getSoftSession();
        } catch (PKIException e) {
            throw new PNXCryptoException("C0200020", e.getMessage(), e);
        }
    }
}
