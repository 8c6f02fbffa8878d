/*
 * Checks SysCrypto's SM4 and AES encryption in CBC form with an IV and in ECB form, requiring the
 * block and stream calls to produce identical bytes. It then round-trips SM2 and RSA encryption by
 * certificate and by public key, with keys and plain text passed as Base64 strings where the calls
 * expect them. It finishes with the error codes for a wrong private key, a wrong symmetric key and
 * a certificate of the wrong key type. Each test builds its own keys, so only the SysCrypto
 * instance is shared.
 */
package cn.com.talvevo.mctk.crypto.support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import cn.com.talvevo.mctk.crypto.TestHolder;
import cn.com.talvevo.mctk.crypto.exception.PNXCryptoException;
import cn.com.talvevo.mctk.crypto.util.SysAlgEnum;

import org.bouncycastle.util.encoders.Base64;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.interfaces.ECPublicKey;
import java.util.Arrays;

/**
 * SysCrypto's symmetric calls in blocks and streams, and its SM2 and RSA calls.
 */
@RunWith(RobolectricTestRunner.class)
public class SysCryptoTest {

    /**
     * The text is 43 bytes, which PKCS#7 padding takes to 48, so both padding and chaining across
     * three 16-byte blocks are exercised.
     */
    private static final byte[] PLAIN = "SysCrypto plain text, longer than one block".getBytes();

    private final SysCrypto sysCrypto = new SysCrypto();

    @Test
    public void symmetricBlockAndStreamFormsAgree() throws Exception {
        for (SysAlgEnum alg : new SysAlgEnum[]{SysAlgEnum.SM4, SysAlgEnum.AES}) {
            // A size of 128 bits yields 16 bytes; the same call produces the IV.
            byte[] key = sysCrypto.genSysKey(128);
            assertEquals(16, key.length);
            byte[] iv = sysCrypto.genSysKey(128);
            byte[] cbc = sysCrypto.encrypt(PLAIN, key, alg, iv);
            assertArrayEquals(PLAIN, sysCrypto.decrypt(cbc, key, alg, iv));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // flowEncrypt returns the number of bytes written, which equals the block ciphertext
            // length (48 here), and the bytes are identical.
            assertEquals(cbc.length, sysCrypto.flowEncrypt(new ByteArrayInputStream(PLAIN), key, alg, iv, out));
            assertArrayEquals(cbc, out.toByteArray());

            // The first argument is a full transformation such as "SM4/ECB/PKCS7Padding", whereas
            // decrypt below takes just "ECB". ECB output must differ from the CBC output.
            byte[] ecb = sysCrypto.encrypt(alg.name() + "/ECB/PKCS7Padding", PLAIN, alg, key);
            assertFalse(Arrays.equals(cbc, ecb));
            assertArrayEquals(PLAIN, sysCrypto.decrypt("ECB", ecb, alg, key));
            out.reset();
            // With a null IV, the stream form opens the ECB ciphertext.
            sysCrypto.flowDecrypt(new ByteArrayInputStream(ecb), key, alg, null, out);
            assertArrayEquals(PLAIN, out.toByteArray());
        }
    }

    @Test
    public void asymmetricCallsRoundTripForSM2AndRSA() throws Exception {
        for (TestHolder holder : new TestHolder[]{TestHolder.sm2("enc"), TestHolder.rsa("enc")}) {
            String alg = holder.sm2 ? "SM2" : "RSA";
            // The private key is passed as Base64 of its PKCS#8 encoding, together with the
            // algorithm name.
            String priKey = Base64.toBase64String(holder.pair.getPrivate().getEncoded());
            // asyEncrypt takes Base64 plain text and a Base64 certificate, with no algorithm name;
            // the result opens with the algorithm matching the holder's key.
            byte[] byCert = sysCrypto.asyEncrypt(Base64.toBase64String(PLAIN), Base64.toBase64String(holder.certDer()));
            assertArrayEquals(PLAIN, sysCrypto.asyDecrypt(Base64.toBase64String(byCert), alg, priKey));
            // Encryption by bare public key goes through a separate call for each key type; the
            // result opens the same way as the certificate form.
            byte[] byKey = holder.sm2
                    ? sysCrypto.asySMEncrpt(PLAIN, ((ECPublicKey) holder.pair.getPublic()).getEncoded())
                    : sysCrypto.asyRSAEncrpt(PLAIN, holder.pair.getPublic().getEncoded());
            assertArrayEquals(PLAIN, sysCrypto.asyDecrypt(Base64.toBase64String(byKey), alg, priKey));
        }
    }

    @Test
    public void wrongKeysEndInTheManagersError() throws Exception {
        TestHolder holder = TestHolder.sm2("enc");
        // asySMEncrpt is given the certificate here, not the bare key; opening with another
        // holder's private key fails with C0200035.
        byte[] cipher = sysCrypto.asySMEncrpt(PLAIN, holder.certDer());
        try {
            sysCrypto.asyDecrypt(Base64.toBase64String(cipher), "SM2",
                    Base64.toBase64String(TestHolder.sm2("other").pair.getPrivate().getEncoded()));
            fail();
        } catch (PNXCryptoException e) {
            assertEquals("C0200035", e.getErrorCode());
        }
        // Two fixed 16-byte keys that differ. Decrypting with the wrong one fails with C0200030.
        byte[] key = new byte[16];
        byte[] other = new byte[16];
        Arrays.fill(other, (byte) 7);
        try {
            sysCrypto.decrypt(sysCrypto.encrypt(PLAIN, key, SysAlgEnum.SM4, key), other, SysAlgEnum.SM4, key);
            fail();
        } catch (PNXCryptoException e) {
            assertEquals("C0200030", e.getErrorCode());
        }
        try {
            // Passing an SM2 certificate to the RSA call is refused with C0200011.
            sysCrypto.asyRSAEncrpt(PLAIN, holder.certDer());
            fail();
        } catch (PNXCryptoException e) {
            assertEquals("C0200011", e.getErrorCode());
        }
    }
}
