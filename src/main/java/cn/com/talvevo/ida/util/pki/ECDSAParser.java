package cn.com.talvevo.ida.util.pki;

import cn.com.talvevo.ida.util.pki.cipher.JKey;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.sec.SECNamedCurves;

/**
 * Reads the curve of an ECDSA public key.
 */
public class ECDSAParser {

    /**
     * The FIDO mechanism name of the key: ECDSA_&lt;curve&gt;_der for a SubjectPublicKeyInfo,
     * ECDSA_&lt;curve&gt;_raw for a bare point (65 bytes: secp256r1, 97 bytes: secp384r1).
     */
    public static String getECDSAPubKeyType(JKey key) throws PKIException {
        byte[] k = key.getKey();
        if (k.length == 65 || k.length == 97) {
            return k.length == 65 ? "ECDSA_secp256r1_raw" : "ECDSA_secp384r1_raw";
        }
        try {
            SubjectPublicKeyInfo spki = SubjectPublicKeyInfo.getInstance(k);
            String curve = SECNamedCurves.getName(
                    ASN1ObjectIdentifier.getInstance(spki.getAlgorithm().getParameters()));
            if (curve == null) {
                throw new PKIException("8130", "unknown ECDSA curve");
            }
            return "ECDSA_" + curve + "_der";
        } catch (PKIException e) {
            throw e;
        } catch (Exception e) {
            throw new PKIException("8130", "not an ECDSA public key", e);
        }
    }
}
