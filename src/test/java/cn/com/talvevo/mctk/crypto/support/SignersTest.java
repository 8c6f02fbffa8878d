/*
 * Signs and verifies with PKCS1Signer and PKCS7Signer, using PKCS#12 files for one SM2 and one RSA
 * holder. It also checks that signed data built by BouncyCastle with signed attributes verifies.
 * The folder and holders are created once, before any test, so all tests share the same keys and
 * file paths, each protected by PWD. Failure cases either expect false from a verify call or,
 * through code, a PNXCryptoException with a given error code.
 */
package cn.com.talvevo.mctk.crypto.support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.com.talvevo.ida.util.pki.cipher.lib.JSoftLib;
import cn.com.talvevo.mctk.crypto.TestHolder;
import cn.com.talvevo.mctk.crypto.exception.PNXCryptoException;

import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;

/**
 * PKCS#1, PKCS#7 and MOF signatures with the holders' SM2 and RSA key files.
 */
public class SignersTest {

    private static final String PWD = "22222222";
    private static final byte[] DATA = "signed content".getBytes();

    /**
     * A class rule, because the static holders method writes into it before any test; a per-test
     * rule would not exist yet at that point.
     */
    @ClassRule
    public static final TemporaryFolder DIR = new TemporaryFolder();

    private static TestHolder sm2;
    private static TestHolder rsa;
    private static String sm2File;
    private static String rsaFile;

    @BeforeClass
    public static void holders() throws Exception {
        sm2 = TestHolder.sm2("signer");
        rsa = TestHolder.rsa("signer rsa");
        sm2File = sm2.writeP12(DIR.getRoot(), "sm2", PWD).getPath();
        rsaFile = rsa.writeP12(DIR.getRoot(), "rsa", PWD).getPath();
    }

    @Test
    public void pkcs1SignaturesVerify() throws Exception {
        PKCS1Signer sm2Signer = new PKCS1Signer(null, sm2File, PWD);
        byte[] sig = sm2Signer.sign(DATA);
        // The SM2 signature verifies with the SM3 digest name, against the certificate, and
        // against the bare public key.
        assertTrue(sm2Signer.verify(sig, DATA, "SM3"));
        assertTrue(sm2Signer.verifyByCert(sig, DATA, sm2.certDer()));
        assertTrue(sm2Signer.verifyByPubKey(sig, DATA, sm2.pair.getPublic().getEncoded()));
        assertTrue(sm2Signer.getCertEntry().getSubject().contains("CN=signer"));

        PKCS1Signer rsaSigner = new PKCS1Signer(null, rsaFile, PWD);
        // The digest is written "sha256" when signing and "SHA-256" when verifying, and both
        // spellings are accepted.
        assertTrue(rsaSigner.verify(rsaSigner.sign(DATA, "sha256"), DATA, "SHA-256"));
        // A signature made with the flag false verifies only when verify is given false too; with
        // true it fails, so the flag has to match on both sides.
        byte[] bare = rsaSigner.sign(DATA, "sha1", false);
        assertTrue(rsaSigner.verify(bare, DATA, "sha1", false));
        assertFalse(rsaSigner.verify(bare, DATA, "sha1", true));
    }

    @Test
    public void pkcs7SignaturesVerifyAttachedAndDetached() throws Exception {
        // The same checks run for both files; the holder is picked by comparing paths.
        for (String file : new String[]{sm2File, rsaFile}) {
            PKCS7Signer signer = new PKCS7Signer(file, PWD);
            TestHolder holder = file.equals(sm2File) ? sm2 : rsa;
            assertTrue(signer.verify(signer.sign(DATA), DATA));
            // This signature verifies only when the holder's certificate is passed explicitly.
            assertTrue(signer.verify(signer.sign(DATA, "sha1", false, false), DATA, holder.certDer()));
            // With both flags true the content travels inside the signature, and
            // getDataFromVerifyP7 returns it.
            byte[] attached = signer.sign(DATA, "sha256", true, true);
            assertArrayEquals(DATA, signer.getDataFromVerifyP7(attached));
            assertTrue(signer.verifyPKCS7(attached, new ByteArrayInputStream(holder.certDer())));
            // Read after verifyPKCS7 on the attached signature, getPlainDta gives back DATA.
            assertArrayEquals(DATA, signer.getPlainDta());
        }
    }

    @Test
    public void signedDataWithSignedAttributesFromBouncyCastleVerifies() throws Exception {
        for (TestHolder holder : new TestHolder[]{sm2, rsa}) {
            CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
            // JcaSimpleSignerInfoGeneratorBuilder adds signed attributes such as the message
            // digest, so this covers verification over attributes rather than over the bare
            // content. The algorithm matches the holder's key type.
            generator.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder().setProvider(JSoftLib.PROVIDER)
                    .build(holder.sm2 ? "SM3withSM2" : "SHA256withRSA", holder.pair.getPrivate(), holder.cert));
            generator.addCertificate(new JcaX509CertificateHolder(holder.cert));
            // Passing true encapsulates the content, which is why verify below accepts null for
            // the data.
            byte[] p7 = generator.generate(new CMSProcessableByteArray(DATA), true).getEncoded();
            // The no-argument signer needs no key file to verify.
            PKCS7Signer signer = new PKCS7Signer();
            assertTrue(signer.verifyPKCS7(p7, new ByteArrayInputStream(holder.certDer())));
            assertTrue(signer.verify(p7, null));
            // Given content that differs from the encapsulated bytes, verification fails.
            assertFalse(signer.verify(p7, "signed contenT".getBytes()));
        }
    }

    @Test
    public void mofSignaturesVerify() throws Exception {
        PKCS7Signer signer = new PKCS7Signer(sm2File, PWD);
        assertTrue(signer.mofVerify(signer.mofSign(DATA, "server-1".getBytes(), "SM3"), DATA));
    }

    @Test
    public void changedDataOtherCertificatesAndWrongKeysFail() throws Exception {
        // Differs from DATA only in the case of its last letter.
        byte[] changed = "signed contenT".getBytes();
        PKCS1Signer p1 = new PKCS1Signer(null, sm2File, PWD);
        byte[] sig = p1.sign(DATA);
        assertFalse(p1.verify(sig, changed, "SM3"));
        assertFalse(p1.verifyByCert(sig, DATA, TestHolder.sm2("other").certDer()));
        PKCS1Signer rsaP1 = new PKCS1Signer(null, rsaFile, PWD);
        assertFalse(rsaP1.verifyByCert(rsaP1.sign(DATA, "sha256"), DATA, TestHolder.rsa("other").certDer()));

        PKCS7Signer p7 = new PKCS7Signer(sm2File, PWD);
        assertFalse(p7.verify(p7.sign(DATA), changed));
        assertFalse(p7.verify(p7.sign(DATA), DATA, TestHolder.sm2("other").certDer()));
        byte[] attached = p7.sign(DATA, null, true, true);
        // ISO-8859-1 maps each byte to one char, so the index found is a byte offset into the
        // encoding. Flipping its low bit turns 's' (0x73) into 'r' (0x72) inside the attached
        // content.
        int at = new String(attached, "ISO-8859-1").indexOf("signed content");
        attached[at] ^= 1;
        assertFalse(p7.verify(attached, null));
        // Reading the damaged content fails with C0200041 instead of returning the changed bytes.
        code("C0200041", () -> p7.getDataFromVerifyP7(attached));
        assertFalse(p7.mofVerify(p7.mofSign(DATA, "server-1".getBytes(), "SM3"), changed));

        // A wrong key-file password fails at signing with C0200013. A MOF signature with the RSA
        // file fails with C0200040, and bytes that are not a signature give C0200041.
        code("C0200013", () -> new PKCS7Signer(sm2File, "wrong").sign(DATA));
        code("C0200040", () -> new PKCS7Signer(rsaFile, PWD).mofSign(DATA, "server-1".getBytes(), "SM3"));
        code("C0200041", () -> p7.verify("no signature".getBytes(), DATA));
    }

    /**
     * Unlike Runnable or Supplier, run may throw checked exceptions, and returning Object lets
     * expression lambdas of any result type be passed.
     */
    private interface Call {
        Object run() throws Exception;
    }

    /**
     * Only PNXCryptoException is caught. The AssertionError from fail and any other exception pass
     * through and fail the test.
     */
    private static void code(String code, Call call) throws Exception {
        try {
            call.run();
            fail(code + " expected");
        } catch (PNXCryptoException e) {
            assertEquals(code, e.getErrorCode());
        }
    }
}
