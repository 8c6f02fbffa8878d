/*
 * Generates one SM2 or RSA key pair through JSoftLib's provider, together with a self-signed
 * certificate. Tests then take the holder's key in whatever form they need: the pair itself, the
 * DER certificate, a JKey wrapper or a PKCS#12 file. The sm2 flag chooses the curve or key size,
 * the signature algorithm and the JKey type, and tests branch on it too.
 */
package cn.com.talvevo.mctk.crypto;

import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.lib.JSoftLib;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.Date;

/**
 * A generated SM2 or RSA key pair with a self-signed certificate, and its PKCS#12 key file.
 */
public final class TestHolder {

    public final KeyPair pair;
    public final X509Certificate cert;
    /**
     * True for an SM2 holder and false for RSA; the constructor and privateKey both choose by it.
     */
    public final boolean sm2;

    private TestHolder(boolean sm2, String cn) throws Exception {
        this.sm2 = sm2;
        KeyPairGenerator gen = KeyPairGenerator.getInstance(sm2 ? "EC" : "RSA", JSoftLib.PROVIDER);
        if (sm2) {
            // The SM2 key is an EC key on the curve named sm2p256v1.
            gen.initialize(new ECGenParameterSpec("sm2p256v1"));
        } else {
            // RSA keys are 1024 bits.
            gen.initialize(1024);
        }
        pair = gen.generateKeyPair();
        // This name is both subject and issuer, which makes the certificate self-signed.
        X500Name name = new X500Name("CN=" + cn + ",O=RunOnce test");
        long now = System.currentTimeMillis();
        // The serial number is the current time in milliseconds. Validity runs from 60000 ms (one
        // minute) before now to 86400000 ms (24 hours) after. The signature algorithm is
        // SM3withSM2 or SHA256withRSA, matching the key.
        cert = new JcaX509CertificateConverter().setProvider(JSoftLib.PROVIDER).getCertificate(
                new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now), new Date(now - 60000),
                        new Date(now + 86400000L), name, pair.getPublic()).build(new JcaContentSignerBuilder(
                        sm2 ? "SM3withSM2" : "SHA256withRSA").setProvider(JSoftLib.PROVIDER).build(pair.getPrivate())));
    }

    public static TestHolder sm2(String cn) throws Exception {
        return new TestHolder(true, cn);
    }

    public static TestHolder rsa(String cn) throws Exception {
        return new TestHolder(false, cn);
    }

    public byte[] certDer() throws Exception {
        return cert.getEncoded();
    }

    /**
     * Wraps the PKCS#8 encoding of the private key, with a type string chosen by the sm2 flag.
     */
    public JKey privateKey() {
        return new JKey(sm2 ? "SM2_Private" : "RSA_Private", pair.getPrivate().getEncoded());
    }

    /**
     * Written by the JDK's PKCS#12 store, whose few PBE iterations keep the tests quick.
     */
    public File writeP12(File dir, String name, String pwd) throws Exception {
        // The entry's alias is the given name, and pwd protects both the key and the store; the
        // file is name.p12 inside dir.
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, null);
        ks.setKeyEntry(name, pair.getPrivate(), pwd.toCharArray(), new Certificate[]{cert});
        File file = new File(dir, name + ".p12");
        FileOutputStream out = new FileOutputStream(file);
        ks.store(out, pwd.toCharArray());
        out.close();
        return file;
    }
}
