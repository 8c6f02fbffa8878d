package cn.com.talvevo.mctk.crypto.util;

import cn.com.talvevo.ida.util.pki.asn1.ASN1InputStream;
import cn.com.talvevo.ida.util.pki.asn1.ASN1Sequence;
import cn.com.talvevo.ida.util.pki.asn1.DERObjectIdentifier;
import cn.com.talvevo.ida.util.pki.asn1.x509.SubjectPublicKeyInfo;
import cn.com.talvevo.ida.util.pki.asn1.x509.X509CertificateStructure;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.lib.JSoftLib;
import cn.com.talvevo.ida.util.pki.encoders.Base64;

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
}
