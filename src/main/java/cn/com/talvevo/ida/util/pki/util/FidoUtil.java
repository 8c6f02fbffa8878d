package cn.com.talvevo.ida.util.pki.util;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.RSAPublicKey;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

import java.math.BigInteger;
import java.util.Arrays;

/**
 * Key and signature forms of the FIDO mechanisms (Mechanisms.*_raw / *_der).
 */
public class FidoUtil {

    /**
     * The bare public key (EC point) held in a SubjectPublicKeyInfo.
     */
    public static JKey derKey2RawKey(JKey key) throws PKIException {
        try {
            return new JKey(key.getKeyType(), SubjectPublicKeyInfo.getInstance(key.getKey()).getPublicKeyData().getBytes());
        } catch (Exception e) {
            throw new PKIException("8130", "not a DER public key", e);
        }
    }

    /**
     * A raw RSA public key (the modulus of keyLength bits, then the exponent if any, else 65537) as
     * SubjectPublicKeyInfo.
     */
    public static JKey rawKey2SimpleDerKey(JKey key, Mechanism mechanism, int keyLength) throws PKIException {
        try {
            byte[] k = key.getKey();
            int n = keyLength / 8;
            BigInteger e = k.length > n ? new BigInteger(1, Arrays.copyOfRange(k, n, k.length)) : BigInteger.valueOf(65537);
            RSAPublicKey rsa = new RSAPublicKey(new BigInteger(1, Arrays.copyOf(k, n)), e);
            return new JKey(key.getKeyType(), new SubjectPublicKeyInfo(
                    new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE), rsa).getEncoded());
        } catch (Exception e) {
            throw new PKIException("8130", "not a raw RSA key of " + keyLength + " bits", e);
        }
    }

    /**
     * The signature as the native verifier takes it: r||s of the raw mechanisms becomes DER,
     * others come back the same.
     */
    public static byte[] deConvert2JNI(byte[] signature, Mechanism mechanism) throws PKIException {
        String type = mechanism.getMechanismType();
        if (!(type.startsWith("ECDSA_") && type.endsWith("_raw")) && !type.endsWith("SM2Encryption_RAW")) {
            return signature;
        }
        try {
            int half = signature.length / 2;
            return new DERSequence(new ASN1Integer[]{
                    new ASN1Integer(new BigInteger(1, Arrays.copyOfRange(signature, 0, half))),
                    new ASN1Integer(new BigInteger(1, Arrays.copyOfRange(signature, half, signature.length)))}).getEncoded();
        } catch (Exception e) {
            throw new PKIException("8130", "bad raw signature", e);
        }
    }
}
