/*
 * Creates keystores of the "BKS" type and wraps their load and store calls, running both behind
 * one shared static lock so only one load or store proceeds at a time across threads. getKs
 * supplies an uninitialized instance, or null when no provider offers the type, which callers pass
 * to load with a stream and password and later to store. Both load and store close the stream they
 * are given, on success and on failure. load also deletes the backing file when reading fails with
 * an EOFException.
 */
package cn.com.talvevo.android.ida.util.pki.util;

import cn.com.talvevo.mctk.log.config.MLog;

import java.io.EOFException;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;

/**
 * 处理keystore的load和store
 */
public class NewKeystoreUtil {
    /**
     * Shared monitor for load and store; being static, it serializes calls across every keystore,
     * not only calls on the same instance.
     */
    private static Object lock = new Object();
    private static String sType = "BKS";

    /**
     * Returns null rather than throwing when the type is unavailable, so callers must null-check.
     * The keystore must be loaded, even with a null stream, before use.
     */
    public static KeyStore getKs() {
        try {
            KeyStore keyStore = KeyStore.getInstance(sType);
            MLog.i("jitdev", "NewKeystore getKs keystore=>" + keyStore);
            return keyStore;
        } catch (KeyStoreException e) {
            MLog.e("jitdev", "getKs", e);
        }
        return null;
    }

    /**
     * <p>load keystore.</p>
     *
     * @param ks         KeyStore
     * @param is         InputStream
     * @param password   char[]
     * @param storageUrl File
     */
    public static void load(KeyStore ks, InputStream is, char[] password,
                            File storageUrl) throws Exception {
        synchronized (lock) {
            MLog.i("jitdev", "NewKeystore loadstore start=>" + ks);
            try {
                // Per the KeyStore contract, a null stream initializes an empty keystore; the
                // finally block then skips the close.
                ks.load(is, password);
                MLog.i("jitdev", "-->load success.");
            } catch (Exception e) {
                MLog.e("jitdev", "load", e);
                // The exception is rethrown after deletion, so the caller still sees the failure;
                // any other exception leaves the file in place.
                if (e instanceof EOFException) {
                    //keystore文件内容可能为空,删除文件.
                    del(storageUrl);
                }
                throw e;
            } finally {
                // The stream is closed on both paths, so the caller must not reuse it after load
                // returns or throws.
                if (is != null)
                    is.close();
            }
            MLog.i("jitdev", "NewKeystore loadstore end=>" + ks);
        }
    }

    /**
     * 保存KeyStore
     *
     * @param ks       KeyStore
     * @param os       OutputStream
     * @param password char[]
     */
    public static void store(KeyStore ks, OutputStream os, char[] password)
            throws Exception {
        synchronized (lock) {
            MLog.e("jitdev", "NewKeystore savestore start=>" + ks);
            try {
                ks.store(os, password);
                MLog.e("jitdev", "store success.");
                // Flushing before close pushes any buffered keystore bytes to the underlying
                // stream.
                os.flush();
                os.close();
            } catch (Exception e) {
                MLog.e("jitdev", "store", e);
                // This path also runs when flush or close fails after a successful store.
                if (os != null)
                    os.close();
                throw e;
            }
            MLog.e("jitdev", "NewKeystore savestore end=>" + ks);
        }
    }

    /**
     * Does nothing for a null or absent file, and logs and swallows any Throwable so it cannot
     * replace the exception that load rethrows.
     */
    private static void del(File storageUrl) {
        try {
            if (storageUrl != null && storageUrl.exists()) {
                storageUrl.delete();
                MLog.e("jitdev", storageUrl.getAbsolutePath() + " del suceess.");
            }
        } catch (Throwable e) {
            MLog.e("jitdev", "del", e);
        }
    }

}
