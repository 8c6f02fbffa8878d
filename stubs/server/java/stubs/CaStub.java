package stubs;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.util.Date;

/**
 * Stand-in for the certificate authority that the vendor's certificate managers apply to. It keeps
 * an SM2 and an RSA CA key made at start and issues real X.509 certificates for the keys it is sent.
 */
public final class CaStub {

    private static final BouncyCastleProvider BC = new BouncyCastleProvider();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static KeyPair sm2Ca;
    private static KeyPair rsaCa;

    private CaStub() {
    }

    /** A new SM2 (sm2p256v1) or RSA key pair. */
    public static KeyPair keyPair(boolean sm2, int rsaBits) throws Exception {
        if (sm2) {
            KeyPairGenerator g = KeyPairGenerator.getInstance("EC", BC);
            g.initialize(new ECGenParameterSpec("sm2p256v1"), RANDOM);
            return g.generateKeyPair();
        }
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA", BC);
        g.initialize(rsaBits, RANDOM);
        return g.generateKeyPair();
    }

    static boolean isSM2(SubjectPublicKeyInfo spki) {
        return GMObjectIdentifiers.sm2p256v1.equals(spki.getAlgorithm().getParameters());
    }

    /**
     * Issues a certificate to the subject for the key in spki (DER SubjectPublicKeyInfo): the SM2 CA
     * signs SM2 keys with SM3withSM2, the RSA CA signs the others with SHA256withRSA.
     */
    public static synchronized byte[] issue(byte[] spki, String subject) throws Exception {
        if (sm2Ca == null) {
            sm2Ca = keyPair(true, 0);
            rsaCa = keyPair(false, 2048);
        }
        SubjectPublicKeyInfo info = SubjectPublicKeyInfo.getInstance(spki);
        boolean sm2 = isSM2(info);
        AlgorithmIdentifier sigAlg = sm2 ? new AlgorithmIdentifier(GMObjectIdentifiers.sm2sign_with_sm3)
                : new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
        V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
        tbs.setSerialNumber(new ASN1Integer(new BigInteger(64, RANDOM)));
        tbs.setIssuer(new X500Name(sm2 ? "CN=Stub SM2 CA,O=Stub CA,C=CN" : "CN=Stub RSA CA,O=Stub CA,C=CN"));
        tbs.setSubject(new X500Name(subject));
        long now = System.currentTimeMillis();
        tbs.setStartDate(new Time(new Date(now - 60000L)));
        tbs.setEndDate(new Time(new Date(now + 365L * 24 * 3600 * 1000)));
        tbs.setSubjectPublicKeyInfo(info);
        tbs.setSignature(sigAlg);
        TBSCertificate cert = tbs.generateTBSCertificate();
        Signature s = Signature.getInstance(sm2 ? "SM3withSM2" : "SHA256withRSA", BC);
        s.initSign((sm2 ? sm2Ca : rsaCa).getPrivate());
        s.update(cert.getEncoded("DER"));
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(cert);
        v.add(sigAlg);
        v.add(new DERBitString(s.sign()));
        return new DERSequence(v).getEncoded("DER");
    }
}
