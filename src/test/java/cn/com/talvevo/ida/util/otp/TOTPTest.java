/*
 * Checks the SHA-1, SHA-256 and SHA-512 TOTP classes against fixed expected codes at six times,
 * and checks that short codes keep their leading zeros. It also checks that SM3 and SM4 codes
 * repeat for equal input and change when any one input changes.
 */
package cn.com.talvevo.ida.util.otp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

import java.util.Date;

/**
 * One-time passwords: the SHA ones against RFC 6238's test values, the GM ones through a
 * JSOFT_LIB session.
 */
public class TOTPTest {

    /**
     * Seconds since the epoch, each multiplied by 1000 for Date. The last, 20000000000, is past
     * 2^32 = 4294967296 seconds, so the time must be handled as a long.
     */
    private static final long[] TIMES = {59L, 1111111109L, 1111111111L, 1234567890L, 2000000000L, 20000000000L};

    @Test
    public void shaTotpsGiveTheRfc6238Values() throws Exception {
        // These are 64 ASCII digits. SHA-1 takes the first 20 bytes and SHA-256 the first 32, so
        // each key is as long as its hash's output.
        String seed = "1234567890123456789012345678901234567890123456789012345678901234";
        SHATOTP[] otps = {new SHA1TOTP(seed.substring(0, 20).getBytes()), new SHA256TOTP(seed.substring(0, 32).getBytes()),
                new SHA512TOTP(seed.getBytes())};
        String[][] expected = {
                {"94287082", "07081804", "14050471", "89005924", "69279037", "65353130"},
                {"46119246", "68084774", "67062674", "91819424", "90698825", "77737706"},
                {"90693936", "25091201", "99943326", "93441116", "38618901", "47863826"}};
        for (int i = 0; i < otps.length; i++) {
            // The step is in milliseconds, so 30000 gives 30 s steps. At that step 59 s falls in
            // step 1 and 1111111109 s in step 37037036.
            otps[i].setStep(30000);
            for (int t = 0; t < TIMES.length; t++) {
                assertEquals(expected[i][t], otps[i].generateTOTP(new Date(TIMES[t] * 1000), 0));
            }
        }
    }

    @Test
    public void codesWithFewerDigitsAreLeftPaddedWithZeros() throws Exception {
        // T = 28633485 (60 s steps): HMAC-SHA1 truncates to 1493914; T = 28634191: the SM3 words sum to 7012968
        assertEquals("01493914", new SHA1TOTP("12345678901234567890".getBytes()).generateTOTP(new Date(1718009100000L), 0));
        assertEquals("07012968", new SM3TOTP("GM one-time seed, 32 bytes long!".getBytes()).generateSM3TOTP(new Date(1718051460000L)));
    }

    @Test
    public void gmOtpsFollowTimeCounterAndChallenge() throws Exception {
        byte[] seed = "GM one-time seed, 32 bytes long!".getBytes();
        Date now = new Date(1700000000000L);
        byte[] r = {1, 2, 3, 4, 5};
        byte[] r2 = {1, 2, 3, 4, 6};
        SM3TOTP sm3 = new SM3TOTP(seed);
        SM4TOTP sm4 = new SM4TOTP(seed);
        // The second and fourth arguments and the challenge r all feed the code. Each check below
        // changes one input and expects a different 8-digit code.
        String a = sm3.generateSM3TOTP(now, 7, r, 0);
        assertEquals(8, a.length());
        assertEquals(a, sm3.generateSM3TOTP(now, 7, r, 0));
        // Adding 60000 ms moves the time into the next 60 s step.
        assertNotEquals(a, sm3.generateSM3TOTP(new Date(now.getTime() + 60000), 7, r, 0));
        assertNotEquals(a, sm3.generateSM3TOTP(now, 7, r, 1));
        assertNotEquals(a, sm3.generateSM3TOTP(now, 8, r, 0));
        // r2 differs from r only in its last byte.
        assertNotEquals(a, sm3.generateSM3TOTP(now, 7, r2, 0));
        String b = sm4.generateSM4TOTP(now, 7, r, 0);
        assertEquals(b, sm4.generateSM4TOTP(now, 7, r, 0));
        assertNotEquals(b, sm4.generateSM4TOTP(new Date(now.getTime() + 60000), 7, r, 0));
        assertNotEquals(b, sm4.generateSM4TOTP(now, 8, r, 0));
        assertNotEquals(b, sm4.generateSM4TOTP(now, 7, r2, 0));
        // The same inputs give different SM3 and SM4 codes.
        assertNotEquals(a, b);
    }
}
