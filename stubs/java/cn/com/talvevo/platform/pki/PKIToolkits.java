package cn.com.talvevo.platform.pki;

import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.lib.JSoftLib;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x509.X509ObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.digests.NullDigest;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.params.ParametersWithID;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.jcajce.provider.asymmetric.util.ECUtil;
import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECNamedCurveParameterSpec;
import org.bouncycastle.jce.spec.ECPublicKeySpec;

import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.MGF1ParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the vendor's native crypto bridge (the JNI toolkit library), which can't be had.
 * The soft instance (getInstance()) does the operations JSoftJNILib calls on the BouncyCastle
 * provider: digests, PKCS#1 signatures (SM2 with or without Z, on a given hash, RSA, ECDSA incl.
 * the FIDO key forms), RSA OAEP and symmetric encryption (GCM, CBC, ECB). Signatures are always
 * DER. There is no crypto device here: getInstance(cfgKey, library, config) fails, and the
 * operations on keys held inside a device answer NO_DEVICE.
 */
public class PKIToolkits {

    /** Error codes, in the SDF style. */
    static final int NO_DEVICE = 0x01000002;
    static final int FAILED = 0x01000001;
    static final int VERIFY_FAILED = 0x0100000E;

    private static PKIToolkits soft;

    private final Provider provider = new BouncyCastleProvider();
    private final SecureRandom random = new SecureRandom();

    private PKIToolkits() {
    }

    public static synchronized PKIToolkits getInstance() {
        if (soft == null) {
            soft = new PKIToolkits();
        }
        return soft;
    }

    public static PKIToolkits getInstance(String cfgKey, String sdfLibraryPath, String sdfConfigFile) {
        throw new IllegalStateException("no SDF crypto device here (" + cfgKey + ", " + sdfLibraryPath + ")");
    }

    public void closeInstance() {
    }

    // ------------------------------------------------------------------ digest

    public void digest(String alg, byte[] data, HandleResult hr) {
        try {
            hr.ok(MessageDigest.getInstance(digestName(alg), provider).digest(data));
        } catch (Exception e) {
            hr.fail(FAILED);
        }
    }

    private static String digestName(String alg) {
        return alg.startsWith("SHA") ? "SHA-" + alg.substring(3) : alg;
    }

    // ------------------------------------------------------------------ sign

    public void p1Sign(byte[] key, String alg, int flag, byte[] src, HandleResult hr) {
        if (isSM2(flag)) {
            sm2Sign(key, null, true, src, hr);
            return;
        }
        try {
            PrivateKey pri = JSoftLib.toPrivateKey(new JKey("Private", key));
            Signature s = Signature.getInstance(alg + "with" + keyAlg(pri.getAlgorithm()), provider);
            s.initSign(pri, random);
            s.update(src);
            hr.ok(s.sign());
        } catch (Exception e) {
            hr.fail(FAILED);
        }
    }

    public void p1SignByID(byte[] key, byte[] uid, String alg, int flag, byte[] src, HandleResult hr) {
        sm2Sign(key, uid, true, src, hr);
    }

    public void p1InternalKeySignByID(int keyId, byte[] uid, String alg, int flag, byte[] src, HandleResult hr) {
        hr.fail(NO_DEVICE);
    }

    public void p1DigestSign(byte[] key, String alg, int flag, byte[] hash, HandleResult hr) {
        if (isSM2(flag)) {
            sm2Sign(key, null, false, hash, hr);
            return;
        }
        try {
            PrivateKey pri = JSoftLib.toPrivateKey(new JKey("Private", key));
            boolean rsa = "RSA".equals(pri.getAlgorithm());
            Signature s = Signature.getInstance("NONEwith" + keyAlg(pri.getAlgorithm()), provider);
            s.initSign(pri, random);
            s.update(rsa ? digestInfo(alg, hash) : hash);
            hr.ok(s.sign());
        } catch (Exception e) {
            hr.fail(FAILED);
        }
    }

    private void sm2Sign(byte[] key, byte[] uid, boolean withZ, byte[] data, HandleResult hr) {
        try {
            SM2Signer signer = sm2Signer(withZ);
            CipherParameters p = new ParametersWithRandom(ECUtil.generatePrivateKeyParameter(
                    JSoftLib.toPrivateKey(new JKey("SM2_Private", key))), random);
            signer.init(true, uid == null ? p : new ParametersWithID(p, uid));
            signer.update(data, 0, data.length);
            hr.ok(signer.generateSignature());
        } catch (Exception e) {
            hr.fail(FAILED);
        }
    }

    /**
     * With Z: e = SM3(Z || M); without: the data is e itself.
     */
    private static SM2Signer sm2Signer(boolean withZ) {
        if (withZ) {
            return new SM2Signer(new SM3Digest());
        }
        return new SM2Signer(new NullDigest()) {
            @Override
            protected byte[] getZ(byte[] userID) {
                return new byte[0];
            }
        };
    }

    // ------------------------------------------------------------------ verify

    public void p1Verify(byte[] sig, String alg, byte[] key, int flag, byte[] src, HandleResult hr) {
        if (isSM2(flag)) {
            sm2Verify(sig, key, null, true, src, hr);
            return;
        }
        try {
            int fido = flag >> 8;
            PublicKey pub = fido >= 3 ? ecPoint(key, fido == 3 ? "secp256r1" : fido == 4 ? "secp256k1" : "secp384r1")
                    : JSoftLib.toPublicKey(new JKey("Public", key));
            String name = fido == 2 ? alg + "withRSAandMGF1" : alg + "with" + keyAlg(pub.getAlgorithm());
            Signature s = Signature.getInstance(name, provider);
            s.initVerify(pub);
            s.update(src);
            verified(s.verify(sig), hr);
        } catch (Exception e) {
            hr.fail(VERIFY_FAILED);
        }
    }

    public void p1VerifyByID(byte[] sig, String alg, byte[] key, byte[] uid, int flag, byte[] src, HandleResult hr) {
        sm2Verify(sig, key, uid, true, src, hr);
    }

    public void p1DigestVerify(byte[] sig, String alg, byte[] key, int flag, byte[] hash, HandleResult hr) {
        if (isSM2(flag)) {
            sm2Verify(sig, key, null, false, hash, hr);
            return;
        }
        try {
            PublicKey pub = JSoftLib.toPublicKey(new JKey("Public", key));
            boolean rsa = "RSA".equals(pub.getAlgorithm());
            Signature s = Signature.getInstance("NONEwith" + keyAlg(pub.getAlgorithm()), provider);
            s.initVerify(pub);
            s.update(rsa ? digestInfo(alg, hash) : hash);
            verified(s.verify(sig), hr);
        } catch (Exception e) {
            hr.fail(VERIFY_FAILED);
        }
    }

    private void sm2Verify(byte[] sig, byte[] key, byte[] uid, boolean withZ, byte[] data, HandleResult hr) {
        try {
            SM2Signer signer = sm2Signer(withZ);
            CipherParameters p = ECUtil.generatePublicKeyParameter(JSoftLib.toPublicKey(new JKey("SM2_Public", key)));
            signer.init(false, uid == null ? p : new ParametersWithID(p, uid));
            signer.update(data, 0, data.length);
            verified(signer.verifySignature(sig), hr);
        } catch (Exception e) {
            hr.fail(VERIFY_FAILED);
        }
    }

    private static void verified(boolean ok, HandleResult hr) {
        if (ok) {
            hr.ok(new byte[0]);
        } else {
            hr.fail(VERIFY_FAILED);
        }
    }

    private PublicKey ecPoint(byte[] point, String curve) throws Exception {
        ECNamedCurveParameterSpec spec = ECNamedCurveTable.getParameterSpec(curve);
        return KeyFactory.getInstance("EC", provider).generatePublic(
                new ECPublicKeySpec(spec.getCurve().decodePoint(point), spec));
    }

    private static boolean isSM2(int flag) {
        return (flag & 2) != 0;
    }

    private static String keyAlg(String keyAlgorithm) {
        return "EC".equals(keyAlgorithm) || "ECDSA".equals(keyAlgorithm) ? "ECDSA" : keyAlgorithm;
    }

    private static byte[] digestInfo(String alg, byte[] hash) throws Exception {
        AlgorithmIdentifier id = new AlgorithmIdentifier("SHA1".equals(alg) ? X509ObjectIdentifiers.id_SHA1
                : "SHA224".equals(alg) ? NISTObjectIdentifiers.id_sha224 : "SHA256".equals(alg) ? NISTObjectIdentifiers.id_sha256
                : "SHA384".equals(alg) ? NISTObjectIdentifiers.id_sha384 : "SHA512".equals(alg) ? NISTObjectIdentifiers.id_sha512
                : PKCSObjectIdentifiers.md5, DERNull.INSTANCE);
        return new DigestInfo(id, hash).getEncoded();
    }

    // ------------------------------------------------------------------ encrypt and decrypt

    public void asymmetricEncryptionParam(byte[] key, int type, byte[] data, String alg, byte[] label, HandleResult hr) {
        oaep(Cipher.ENCRYPT_MODE, key, data, label, hr);
    }

    public void asymmetricDecryptionParam(byte[] key, int type, byte[] data, String alg, byte[] label, HandleResult hr) {
        oaep(Cipher.DECRYPT_MODE, key, data, label, hr);
    }

    private void oaep(int mode, byte[] key, byte[] data, byte[] label, HandleResult hr) {
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding", provider);
            c.init(mode, mode == Cipher.ENCRYPT_MODE ? JSoftLib.toPublicKey(new JKey("RSA_Public", key))
                    : JSoftLib.toPrivateKey(new JKey("RSA_Private", key)), new OAEPParameterSpec("SHA-256", "MGF1",
                    MGF1ParameterSpec.SHA256, new PSource.PSpecified(label == null ? new byte[0] : label)), random);
            hr.ok(c.doFinal(data));
        } catch (Exception e) {
            hr.fail(FAILED);
        }
    }

    public void symmetricalEncryption(String alg, byte[] key, byte[] iv, int ivFlag, byte[] data, HandleResult hr) {
        symmetric(Cipher.ENCRYPT_MODE, alg, key, iv, data, hr);
    }

    public void symmetricalDecryption(byte[] data, String alg, int flag, byte[] key, byte[] iv, HandleResult hr) {
        symmetric(Cipher.DECRYPT_MODE, alg, key, iv, data, hr);
    }

    /**
     * Toolkit names: AES-128-CBC, SM4-ECB, DES-EDE3-CBC, aes-256-gcm ..., with /NO_PADDING when
     * unpadded; the key length comes from the key.
     */
    private void symmetric(int mode, String alg, byte[] key, byte[] iv, byte[] data, HandleResult hr) {
        try {
            String name = alg.toUpperCase();
            boolean pad = !name.endsWith("/NO_PADDING");
            name = name.replace("/NO_PADDING", "");
            String cipher = name.startsWith("AES") ? "AES" : name.startsWith("SM4") ? "SM4"
                    : name.startsWith("DES-EDE3") ? "DESede" : name.startsWith("DES") ? "DES" : name.split("-")[0];
            String chain = name.contains("GCM") ? "GCM" : name.contains("CBC") ? "CBC" : name.contains("CTR") ? "CTR" : "ECB";
            boolean aead = "GCM".equals(chain);
            Cipher c = Cipher.getInstance(cipher + "/" + chain + "/" + (pad && !aead && !"CTR".equals(chain)
                    ? "PKCS7Padding" : "NoPadding"), provider);
            SecretKeySpec k = new SecretKeySpec(key, cipher);
            if ("ECB".equals(chain)) {
                c.init(mode, k);
            } else {
                c.init(mode, k, aead ? new GCMParameterSpec(128, iv) : new IvParameterSpec(iv));
            }
            hr.ok(c.doFinal(data));
        } catch (Exception e) {
            hr.fail(FAILED);
        }
    }

    // ------------------------------------------------------------------ device only (SDF)

    public void calculateMAC(String alg, byte[] key, byte[] iv, byte[] data, HandleResult hr) {
        hr.fail(NO_DEVICE);
    }

    public void randomNumber(int len, HandleResult hr) {
        hr.fail(NO_DEVICE);
    }

    public void generateKeyPair(int type, int bits, HandleResult hr) {
        hr.fail(NO_DEVICE);
    }

    public void findKeyPair(int type, int keyNum, HandleResult hr) {
        hr.fail(NO_DEVICE);
    }

    public void symmetricEncryptWithIPK_ECC(String alg, int keyNum, int size, byte[] a, byte[] b, HandleResult hr) {
        hr.fail(NO_DEVICE);
    }

    public void symmetricalEncryptionInit(String alg, byte[] key, byte[] iv, long flag, HandleResult hr) {
        hr.fail(NO_DEVICE);
    }

    public void symmetricalEncryptionUpdate(long handle, byte[] data, HandleResult hr) {
        hr.fail(NO_DEVICE);
    }

    public void symmetricalEncryptionFinal(long handle, HandleResult hr) {
        hr.fail(NO_DEVICE);
    }

    public void symmetricalDecryptionInit(String alg, byte[] key, byte[] iv, long flag, HandleResult hr) {
        hr.fail(NO_DEVICE);
    }

    public void symmetricalDecryptionUpdate(long handle, byte[] data, HandleResult hr) {
        hr.fail(NO_DEVICE);
    }

    public void symmetricalDecryptionFinal(long handle, HandleResult hr) {
        hr.fail(NO_DEVICE);
    }

    public void symmetricalInternalKeyEncryption(int index, String alg, byte[] iv, int flag, byte[] data, HandleResult hr) {
        hr.fail(NO_DEVICE);
    }

    public void symmetricalInternalKeyDecryption(int index, byte[] data, String alg, int flag, byte[] iv, HandleResult hr) {
        hr.fail(NO_DEVICE);
    }

    public void symmetricEncryptImportISK_ECC(String alg, byte[] key, int index, byte[] iv, byte[] data, HandleResult hr) {
        hr.fail(NO_DEVICE);
    }

    public void symmetricDecryptImportISK_ECC(String alg, byte[] key, int index, byte[] iv, byte[] data, HandleResult hr) {
        hr.fail(NO_DEVICE);
    }

    public void asymmetricEncryption(byte[] key, int type, byte[] data, HandleResult hr) {
        hr.fail(NO_DEVICE);
    }

    public void asymmetricDecryption(byte[] key, int type, byte[] data, HandleResult hr) {
        hr.fail(NO_DEVICE);
    }
}
