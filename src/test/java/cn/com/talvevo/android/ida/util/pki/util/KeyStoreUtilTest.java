/*
 * Writes a BKS keystore holding one secret key with KeyStoreUtil and reads it back with
 * NewKeystoreUtil. It then checks how loading treats bad input. A wrong password ends in
 * IOException and the file is kept. A zero-length file ends in EOFException and the file is
 * deleted.
 */
package cn.com.talvevo.android.ida.util.pki.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;

import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class KeyStoreUtilTest {

    @Test
    public void bksKeystoreStoredAndLoadedBackAndAnEmptyFileDeleted() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "jit.bks");
        char[] pwd = "111111".toCharArray();
        byte[] secret = "0123456789abcdef".getBytes();
        KeyStore ks = KeyStoreUtil.getKs();
        // A KeyStore must be loaded before entries can be set. A null stream makes an empty store.
        ks.load(null, pwd);
        // The entry is protected by the store password, which getKey below relies on.
        ks.setEntry("sm4", new KeyStore.SecretKeyEntry(new SecretKeySpec(secret, "AES")), new KeyStore.PasswordProtection(pwd));
        KeyStoreUtil.store(ks, new FileOutputStream(file), pwd);

        KeyStore back = NewKeystoreUtil.getKs();
        // The last argument is the file the stream came from, which load may remove, as the
        // empty-file case shows.
        NewKeystoreUtil.load(back, new FileInputStream(file), pwd, file);
        assertEquals("BKS", back.getType());
        assertArrayEquals(secret, back.getKey("sm4", pwd).getEncoded());

        try {
            NewKeystoreUtil.load(NewKeystoreUtil.getKs(), new FileInputStream(file), "222222".toCharArray(), file);
            fail();
        } catch (IOException e) {
            // A wrong password leaves the file in place.
            assertTrue(file.exists());
        }

        // Truncates the keystore file to zero bytes.
        new FileOutputStream(file).close();
        try {
            KeyStoreUtil.load(KeyStoreUtil.getKs(), new FileInputStream(file), pwd, file);
            fail();
        } catch (EOFException e) {
            assertFalse(file.exists());
        }
    }
}
