package cn.com.talvevo.ida.util.pki;

import cn.com.talvevo.ida.util.pki.asn1.ASN1InputStream;
import cn.com.talvevo.ida.util.pki.asn1.DERObject;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.lib.JSoftLib;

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
}
