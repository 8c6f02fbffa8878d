/*
 * Round-trips data through Enevlope's block, stream, key-only and sign-then-envelope forms, then
 * checks the error codes raised when opening fails. Before each test the client context's key
 * store is set up. The holder's SM2 PKCS#12 file and DER certificate, plus an RSA PKCS#12 file,
 * all protected by PWD, are written into the store's directory. decrypt is given only the
 * envelope, the algorithm name and PWD. Recipients are passed as lists of encoded certificates or
 * public keys.
 */
package cn.com.talvevo.mctk.crypto.support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import cn.com.talvevo.mctk.common.init.PNXClientContext;
import cn.com.talvevo.mctk.crypto.TestHolder;
import cn.com.talvevo.mctk.crypto.exception.PNXCryptoException;
import cn.com.talvevo.mctk.crypto.util.SysAlgEnum;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Envelopes to the holder's SM2 and RSA certificates (or bare keys), opened with the key store's
 * PKCS#12 files.
 */
@RunWith(RobolectricTestRunner.class)
public class EnevlopeTest {

    private static final String PWD = "11111111";
    private static final byte[] DATA = "envelope content 0123456789 abcdefghijklmnopqrstuvwxyz".getBytes();

    private final Enevlope enevlope = new Enevlope();
    private TestHolder sm2;
    private TestHolder rsa;

    @Before
    public void holderKeys() throws Exception {
        // The key store is initialised first, because the files below are written into the
        // directory it then reports.
        PNXClientContext.getInstance(RuntimeEnvironment.getApplication(), "0").initKeyStore("STORAGEAREA", "0");
        File store = PNXClientContext.getKeyStoreDir();
        sm2 = TestHolder.sm2("holder");
        sm2.writeP12(store, "holder", PWD);
        // Stored beside holder.p12 under the same base name; the by-name envelope in the
        // round-trip test addresses its recipient as "holder".
        FileOutputStream cer = new FileOutputStream(new File(store, "holder.cer"));
        cer.write(sm2.certDer());
        cer.close();
        rsa = TestHolder.rsa("holder rsa");
        // The RSA key gets a different base name, holderrsa, and the same password.
        rsa.writeP12(store, "holderrsa", PWD);
    }

    /**
     * Wraps the varargs in a fixed-size list, the recipient form the Enevlope calls take.
     */
    private static List<byte[]> to(byte[]... recipients) {
        return Arrays.asList(recipients);
    }

    @Test
    public void envelopesOpenBackToTheirContent() throws Exception {
        // One SM4 envelope to the SM2 certificate and one AES envelope to the bare RSA public key;
        // the same password opens both.
        assertArrayEquals(DATA, enevlope.decrypt(enevlope.encryptByPubkey(DATA, to(sm2.certDer()), "SM4"), "SM4", PWD));
        assertArrayEquals(DATA, enevlope.decrypt(enevlope.encryptByPubkey(DATA,
                to(rsa.pair.getPublic().getEncoded()), "AES"), "AES", PWD));
        assertArrayEquals("by name".getBytes(), enevlope.decrypt(enevlope.encrypt("SM4", new String[]{"holder"}, "by name"),
                "SM4", PWD));

        // the stream envelope is the same format as the block one
        ByteArrayOutputStream env = new ByteArrayOutputStream();
        // There are two recipients, the first a new certificate with no key file in the store.
        // Opening still succeeds, so decrypt reaches the holder's entry among several.
        enevlope.flowEncrypt(new ByteArrayInputStream(DATA), to(TestHolder.sm2("other").certDer(), sm2.certDer()),
                SysAlgEnum.SM4, env);
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        // flowDecrypt returns the number of plaintext bytes written, here DATA.length.
        assertEquals(DATA.length, enevlope.flowDecrypt(new ByteArrayInputStream(env.toByteArray()), plain, "SM4", PWD));
        assertArrayEquals(DATA, plain.toByteArray());
        assertArrayEquals(DATA, enevlope.decrypt(env.toByteArray(), "SM4", PWD));

        // an envelope of the key alone, the content streamed beside it
        ByteArrayOutputStream cipher = new ByteArrayOutputStream();
        // Only the key envelope is returned; the content goes to cipher, and opening needs both.
        byte[] keyEnvelope = enevlope.inEnevlope2flowEncrypt(to(rsa.certDer()), SysAlgEnum.AES,
                new ByteArrayInputStream(DATA), cipher);
        // Empties the buffer so it can be reused for the second stream.
        plain.reset();
        enevlope.openEnevlope2flowDecrypt(keyEnvelope, "AES", PWD, new ByteArrayInputStream(cipher.toByteArray()), plain);
        assertArrayEquals(DATA, plain.toByteArray());

        // signed by the holder's key file, then enveloped
        byte[] signed = enevlope.signAndEncP7("SM4", "holder.p12", to(rsa.certDer()), null, PWD, null, DATA);
        assertArrayEquals(DATA, new PKCS7Signer().getDataFromVerifyP7(enevlope.decrypt(signed, "SM4", PWD)));
    }

    /**
     * Opens with SM4 and the given password and expects a failure carrying code. An exception of
     * any other type ends the test with a ClassCastException.
     */
    private void fails(String code, byte[] envelope, String pwd) {
        try {
            enevlope.decrypt(envelope, "SM4", pwd);
            fail("opened with " + code + " expected");
        } catch (Exception e) {
            assertEquals(code, ((PNXCryptoException) e).getErrorCode());
        }
    }

    @Test
    public void wrongKeysAndDamagedEnvelopesEndInTheManagersError() throws Exception {
        byte[] envelope = enevlope.encryptByPubkey(DATA, to(sm2.certDer()), "SM4");
        // A wrong password gives C0200013; an envelope addressed only to a certificate without a
        // key file here gives C0200022.
        fails("C0200013", envelope, "wrong password");
        fails("C0200022", enevlope.encryptByPubkey(DATA, to(TestHolder.sm2("other").certDer()), "SM4"), PWD);

        byte[] content = envelope.clone();
        // Flipping one bit 20 bytes from the end gives C0200023. Replacing the first byte with
        // 0x31 gives C0200021, and so does cutting the envelope to 40 bytes.
        content[content.length - 20] ^= 1;
        fails("C0200023", content, PWD);
        byte[] header = envelope.clone();
        header[0] = 0x31;
        fails("C0200021", header, PWD);
        fails("C0200021", Arrays.copyOf(envelope, 40), PWD);

        try {
            // DES3 is refused already when encrypting, with C0200010.
            enevlope.encryptByPubkey(DATA, Collections.singletonList(sm2.certDer()), "DES3");
            fail();
        } catch (PNXCryptoException e) {
            assertEquals("C0200010", e.getErrorCode());
        }
    }
}
