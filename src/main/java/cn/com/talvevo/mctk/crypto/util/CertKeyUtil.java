package cn.com.talvevo.mctk.crypto.util;

import cn.com.talvevo.ida.util.pki.asn1.ASN1InputStream;
import cn.com.talvevo.ida.util.pki.asn1.ASN1Sequence;
import cn.com.talvevo.ida.util.pki.asn1.DERObjectIdentifier;
import cn.com.talvevo.ida.util.pki.asn1.x509.SubjectPublicKeyInfo;
import cn.com.talvevo.ida.util.pki.asn1.x509.X509CertificateStructure;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.lib.JSoftLib;
import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.encoders.Base64;
import cn.com.talvevo.mctk.cert.pojo.HolderKey;
import cn.com.talvevo.mctk.common.init.PNXClientContext;
import cn.com.talvevo.mctk.crypto.exception.PNXCryptoException;

import java.io.File;
import java.util.List;

/**
 * Reads certificates and public keys as the managers are given them: a certificate (DER, PEM or
 * Base64), a SubjectPublicKeyInfo, or a raw SM2 point of 64 or 65 bytes.
 */
public class CertKeyUtil {

    public static final String SM2_CURVE = "1.2.156.10197.1.301";
    public static final String RSA = "1.2.840.113549.1.1.1";

    /**
     * DER of PEM or Base64 text; DER comes back the same.
     */
    public static byte[] toDer(byte[] data) {
        if (data.length > 0 && data[0] == 0x30) {
            return data;
        }
        String text = new String(data).replaceAll("-----[A-Z ]+-----", "").trim();
        try {
            byte[] der = Base64.decode(text);
            return der.length > 0 && der[0] == 0x30 ? der : data;
        } catch (RuntimeException e) {
            return data;
        }
    }

    /**
     * The certificate, or null when the data is no certificate.
     */
    public static X509CertificateStructure certificate(byte[] data) {
        try {
            ASN1Sequence seq = ASN1Sequence.getInstance(new ASN1InputStream(toDer(data)).readObject());
            return seq.size() == 3 ? X509CertificateStructure.getInstance(seq) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The public key of a certificate, a SubjectPublicKeyInfo or a raw SM2 point, typed SM2_Public
     * or RSA_Public, as SubjectPublicKeyInfo.
     */
    public static JKey publicKey(byte[] data) throws Exception {
        byte[] der = toDer(data);
        if ((der.length == 64 || der.length == 65) && der[0] != 0x30) {
            return new JKey("SM2_Public", JSoftLib.toPublicKey(new JKey("SM2_Public", der)).getEncoded());
        }
        X509CertificateStructure cert = certificate(der);
        SubjectPublicKeyInfo spki = cert != null ? cert.getSubjectPublicKeyInfo()
                : SubjectPublicKeyInfo.getInstance(new ASN1InputStream(der).readObject());
        DERObjectIdentifier alg = spki.getAlgorithmId().getObjectId();
        if (RSA.equals(alg.getId())) {
            return new JKey("RSA_Public", spki.getEncoded());
        }
        if (SM2_CURVE.equals(alg.getId()) || spki.getAlgorithmId().getParameters() != null
                && SM2_CURVE.equals(spki.getAlgorithmId().getParameters().toString())) {
            return new JKey("SM2_Public", spki.getEncoded());
        }
        throw new IllegalArgumentException("neither an SM2 nor an RSA key: " + alg.getId());
    }

    /**
     * The holder's key: of the key file at the path (or of that name in the key store), else the
     * first key of the key store that the password opens.
     */
    public static HolderKey holderKey(String certPath, String certPwd) throws PNXCryptoException {
        File dir = PNXClientContext.getKeyStoreDir();
        String pwd = certPwd == null ? "" : certPwd;
        if (certPath != null) {
            File file = new File(certPath);
            try {
                return HolderKey.load(file.isFile() || dir == null ? file : new File(dir, certPath), pwd);
            } catch (PKIException e) {
                throw new PNXCryptoException("C0200013", e.getMessage(), e);
            }
        }
        if (dir == null) {
            throw new PNXCryptoException("C0200012", null);
        }
        List<HolderKey> keys = HolderKey.loadAll(dir, pwd);
        if (keys.isEmpty()) {
            throw new PNXCryptoException("C0200013", null);
        }
        return keys.get(0);
    }
}
