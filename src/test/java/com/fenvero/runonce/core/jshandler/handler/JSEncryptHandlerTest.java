/*
 * Calls JSEncryptHandler the way the bridge does and checks that each answer is hex which
 * EnevlopeManager, using the test PortalKey, opens back to the exact input; an empty input must
 * produce no answer at all.
 */
package com.fenvero.runonce.core.jshandler.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.Looper;

import cn.com.talvevo.mctk.crypto.manager.EnevlopeManager;

import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

import stubs.PortalKey;

/**
 * The page's "encrypt" call: the answer is the hex of an envelope that the portal's key opens.
 */
@RunWith(RobolectricTestRunner.class)
public class JSEncryptHandlerTest {

    private String answer;

    /**
     * Runs the handler as the bridge does and waits for its answer on the main thread.
     */
    private String call(String data) throws Exception {
        answer = null;
        // The callback only stores the value, and the loop below idles the main looper until the
        // value arrives.
        new JSEncryptHandler().handle(data, value -> answer = value);
        // The loop makes at most 500 rounds of 10 ms, about five seconds, before giving up.
        for (int i = 0; i < 500 && answer == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answer;
    }

    @Test
    public void encryptAnswersAnEnvelopeThePortalOpens() throws Exception {
        Robolectric.buildActivity(Activity.class).setup();
        String[] texts = {"{\"name\":\"Zhang San\",\"idCard\":\"110101199003071234\"}", "photo=abc123&time=1700000000"};
        String first = null;
        for (String text : texts) {
            String hex = call(text);
            byte[] opened = new EnevlopeManager().open_enevlope(Hex.decode(hex), PortalKey.privateKey());
            assertEquals(text, new String(opened));
            // On the first round first is still null, so this only checks that an answer came;
            // later rounds compare with the previous text's hex.
            assertNotEquals(first, hex);
            first = hex;
        }
        // With empty data the wait runs out and call returns the null it started with.
        assertNull(call(""));
    }
}
