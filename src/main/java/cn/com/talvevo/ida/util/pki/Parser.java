package cn.com.talvevo.ida.util.pki;

import cn.com.talvevo.ida.util.pki.asn1.ASN1InputStream;
import cn.com.talvevo.ida.util.pki.asn1.DERObject;
import cn.com.talvevo.ida.util.pki.asn1.x509.SubjectPublicKeyInfo;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.lib.JSoftLib;

import java.nio.charset.Charset;

/**
 * Parsing and converting helpers of the PKI toolkit.
 */
public class Parser {

    /**
     * The DER object the bytes encode.
     */
    public static DERObject writeBytes2DERObj(byte[] data) throws PKIException {
        try {
            ASN1InputStream in = new ASN1InputStream(data);
            DERObject obj = in.readObject();
            in.close();
            return obj;
        } catch (Exception e) {
            throw new PKIException("8130", "not a DER object", e);
        }
    }

    /**
     * An RSA key in the toolkit's form: a bare PKCS#1 public key becomes a SubjectPublicKeyInfo, a
     * bare PKCS#1 private key becomes PKCS#8; keys already in those forms come back the same.
     */
    public static JKey convert2RSAPKCS8Key(JKey key) throws PKIException {
        try {
            boolean pub = key.getKeyType().endsWith("Public");
            return new JKey(key.getKeyType(), pub ? JSoftLib.toPublicKey(key).getEncoded()
                    : JSoftLib.toPrivateKey(key).getEncoded());
        } catch (Exception e) {
            throw new PKIException("8130", "not an RSA key " + key.getKeyType(), e);
        }
    }

    /**
     * The Base64 body between the -----BEGIN and -----END lines of PEM data; other data comes back
     * the same.
     */
    public static byte[] decodePem(byte[] data) {
        String text = new String(data, Charset.forName("ISO-8859-1"));
        int begin = text.indexOf("-----BEGIN");
        int start = begin < 0 ? -1 : text.indexOf("-----", begin + 10);
        int end = start < 0 ? -1 : text.indexOf("-----END", start);
        if (end < 0) {
            return data;
        }
        return text.substring(start + 5, end).trim().getBytes(Charset.forName("ISO-8859-1"));
    }

    /**
     * Whether the data is Base64 text (white space allowed), not binary.
     */
    public static boolean isBase64Encode(byte[] data) {
        boolean any = false;
        for (byte b : data) {
            if (b >= 'A' && b <= 'Z' || b >= 'a' && b <= 'z' || b >= '0' && b <= '9' || b == '+' || b == '/'
                    || b == '=') {
                any = true;
            } else if (b != ' ' && b != '\r' && b != '\n' && b != '\t') {
                return false;
            }
        }
        return any;
    }

    /**
     * A public key (SubjectPublicKeyInfo, a bare PKCS#1 RSA key or a raw SM2 point) as
     * SubjectPublicKeyInfo.
     */
    public static SubjectPublicKeyInfo key2SPKI(JKey pubKey) throws PKIException {
        try {
            return SubjectPublicKeyInfo.getInstance(writeBytes2DERObj(JSoftLib.toPublicKey(pubKey).getEncoded()));
        } catch (PKIException e) {
            throw e;
        } catch (Exception e) {
            throw new PKIException("8130", "not a public key", e);
        }
    }

    /**
     * The SubjectPublicKeyInfo as a key typed SM2_Public, RSA_Public or, for other curves,
     * EC_Public.
     */
    public static JKey spki2Key(SubjectPublicKeyInfo spki) {
        String alg = spki.getAlgorithmId().getObjectId().getId();
        String params = String.valueOf(spki.getAlgorithmId().getParameters());
        String type = "1.2.840.113549.1.1.1".equals(alg) ? "RSA_Public"
                : "1.2.156.10197.1.301".equals(params) ? "SM2_Public" : "EC_Public";
        return new JKey(type, spki.getDEREncoded());
    }
}
