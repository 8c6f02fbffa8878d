/*
 * Checks that the JNI-backed soft session matches the plain soft session on digests,
 * cross-verified signatures, OAEP and GCM. It also checks that JCrypto opens device sessions by
 * library name and optional tag. Device sessions give the same SM3 digest as the soft session but
 * refuse signing with 8131. Opening a finalized library fails with 8102, and two SDF-style
 * configurations are refused at initialize with 8100. Version.main's printed output is captured
 * and checked for the session library line.
 */
package cn.com.talvevo.ida.util.pki.cipher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.cipher.lib.JCaviumLib;
import cn.com.talvevo.ida.util.pki.cipher.lib.JSoftJNILib;
import cn.com.talvevo.ida.util.pki.cipher.lib.JSoftLib;
import cn.com.talvevo.ida.util.pki.cipher.param.CBCParam;
import cn.com.talvevo.ida.util.pki.cipher.param.OAEPParam;
import cn.com.talvevo.ida.util.pki.config.CloudSessionCfg;
import cn.com.talvevo.ida.util.pki.config.HardSessionCfg;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * The soft sessions on the provider and on the native bridge's stand-in, and the device sessions
 * JCrypto opens by name.
 */
public class SessionsTest {

    private static final byte[] DATA = "session data".getBytes();

    @Test
    public void jniSoftLibraryGivesTheSoftLibrarysResults() throws Exception {
        Session soft = new JSoftLib();
        Session jni = new JSoftJNILib();
        assertArrayEquals(soft.digest(Mechanisms.SM3, DATA), jni.digest(Mechanisms.SM3, DATA));
        assertArrayEquals(soft.digest(Mechanisms.SHA256, DATA), jni.digest(Mechanisms.SHA256, DATA));

        for (Mechanism alg : new Mechanism[]{Mechanisms.SM2, Mechanisms.RSA}) {
            JKeyPair pair = soft.generateKeyPair(alg, 2048);
            Mechanism sign = alg == Mechanisms.SM2 ? Mechanisms.SM3_SM2 : Mechanisms.SHA256_RSA;
            // Signatures are checked across sessions in both directions, since SM2 signatures are
            // randomized and cannot be compared as bytes.
            assertTrue(jni.verifySign(sign, pair.getPublicKey(), DATA, soft.sign(sign, pair.getPrivateKey(), DATA)));
            assertTrue(soft.verifySign(sign, pair.getPublicKey(), DATA, jni.sign(sign, pair.getPrivateKey(), DATA)));
            // A signature over DATA must not verify against other data.
            assertTrue(!jni.verifySign(sign, pair.getPublicKey(), "other".getBytes(), soft.sign(sign, pair.getPrivateKey(), DATA)));
            if (alg == Mechanisms.RSA) {
                Mechanism oaep = Mechanisms.RSA_OAEP_SHA256_MGF1PADDING.clone().setParam2This(new OAEPParam("label".getBytes()));
                // OAEP output is randomized, so each session's ciphertext is decrypted by the
                // other, both ways, with the same label.
                assertArrayEquals(DATA, soft.decrypt(oaep, pair.getPrivateKey(), jni.encrypt(oaep, pair.getPublicKey(), DATA)));
                assertArrayEquals(DATA, jni.decrypt(oaep, pair.getPrivateKey(), soft.encrypt(oaep, pair.getPublicKey(), DATA)));
            }
        }
        JKey key = soft.generateKey(Mechanisms.AES_KEY, 256);
        // A fixed 12-byte zero IV makes GCM deterministic, so the two sessions' ciphertexts can be
        // compared directly.
        Mechanism gcm = Mechanisms.AES_GCM.clone().setParam2This(new CBCParam().setIv2This(new byte[12]));
        assertArrayEquals(soft.encrypt(gcm, key, DATA), jni.encrypt(gcm, key, DATA));
        assertArrayEquals(DATA, jni.decrypt(gcm, key, soft.encrypt(gcm, key, DATA)));
        assertEquals("aes-256-gcm/NO_PADDING", JSoftJNILib.getJniEncAlgo(Mechanisms.AES_GCM_NOPADDING));
    }

    @Test
    public void deviceSessionsOpenByNameAndRefuseDeviceWork() throws Exception {
        JCrypto crypto = JCrypto.getInstance();
        // The second argument is null, a tag string or a config object. The same library is
        // initialized both untagged and tagged here.
        assertTrue(crypto.initialize(JCrypto.JSJY05B_LIB, null));
        assertTrue(crypto.initialize(JCrypto.JSJY05B_LIB, "CAVIUM"));
        assertTrue(crypto.initialize(JCrypto.JHARD_ANDROID, null));
        assertTrue(crypto.initialize(JCrypto.JCLOUD_LIB, new CloudSessionCfg("CLOUD", CloudSessionCfg.CloudType.DEFAULT, null)));
        // The CAVIUM tag gives the JCaviumLib implementation.
        assertTrue(crypto.openSession(JCrypto.JSJY05B_LIB, "CAVIUM") instanceof JCaviumLib);
        // A name alone opens the untagged session, and the cloud session is opened by the tag
        // given in its CloudSessionCfg.
        Session[] devices = {crypto.openSession(JCrypto.JSJY05B_LIB), crypto.openSession(JCrypto.JHARD_ANDROID),
                crypto.openSession(JCrypto.JCLOUD_LIB, "CLOUD")};
        String[] names = {"JSJY05B_LIB", "JHARD_ANDROID", "JCLOUD_LIB"};
        // The SM2 key is made in software, and every device session must refuse to sign with it.
        JKeyPair pair = JCrypto.getSoftSession().generateKeyPair(Mechanisms.SM2, 256);
        for (int i = 0; i < devices.length; i++) {
            // Each session's tag name starts with its library's name.
            assertTrue(devices[i].getCfgTagName().startsWith(names[i]));
            assertArrayEquals(JCrypto.getSoftSession().digest(Mechanisms.SM3, DATA), devices[i].digest(Mechanisms.SM3, DATA));
            refused(devices[i], pair);
        }

        // System.out is swapped to capture Version.main's print, then put back before the assert
        // so later output still reaches the console.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        Version.main(new String[0]);
        System.setOut(out);
        assertTrue(printed.toString(), printed.toString().contains("SessionDll version: SessionDLL stand-in, open on PKITOOL"));

        // After the untagged JSJY05B_LIB session is finalized, opening it fails with 8102.
        assertTrue(crypto.finalize(JCrypto.JSJY05B_LIB, null));
        try {
            crypto.openSession(JCrypto.JSJY05B_LIB);
            fail();
        } catch (PKIException e) {
            assertEquals("8102", e.getErrCode());
        }
        // The String goes to JSJY05B_LIB and the HardSessionCfg to JSDF_LIB. Both must be refused
        // with 8100.
        for (Object sdf : new Object[]{"SDFDEV", new HardSessionCfg("SDF", "/vendor/lib/libsdf.so", "sdf.ini")}) {
            try {
                crypto.initialize(sdf instanceof String ? JCrypto.JSJY05B_LIB : JCrypto.JSDF_LIB, sdf);
                fail();
            } catch (PKIException e) {
                assertEquals("8100", e.getErrCode());
            }
        }
    }

    /**
     * Asserts that signing on a device session throws PKIException with code 8131.
     */
    private static void refused(Session device, JKeyPair pair) {
        try {
            device.sign(Mechanisms.SM3_SM2, pair.getPrivateKey(), DATA);
            fail();
        } catch (PKIException e) {
            assertEquals("8131", e.getErrCode());
        }
    }
}
