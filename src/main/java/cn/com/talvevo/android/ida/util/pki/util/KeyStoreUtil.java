/*
 * Wraps java.security.KeyStore for the BKS type. getKs returns a new, unloaded instance or null,
 * load fills it from a stream, and store writes it out. load and store are synchronized on the
 * class, so only one runs at a time. Both close the stream they are given, whether they succeed or
 * fail.
 */
package cn.com.talvevo.android.ida.util.pki.util;

import cn.com.talvevo.mctk.log.config.MLog;

import java.io.EOFException;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;

public class KeyStoreUtil {
	private static String keyStoreType = "BKS";
	public static KeyStore getKs() {

		KeyStore ks = null;
		try {
			// getInstance throws KeyStoreException when no installed provider supports BKS; that
			// error is logged and the method returns null.
			ks = KeyStore.getInstance(keyStoreType);
			MLog.i("jitdev", "getKs keystore=>" + ks);
		} catch (KeyStoreException e) {
			MLog.e("jitdev", "getKs", e);
		}
		return ks;
	}

	/**
	 * 加载密钥库
	 * 
	 * @param keyStore
	 * @param in
	 * @param pass
	 * @param file 读取到文件末尾出错时删除的文件
	 */
	public static synchronized void  load(final KeyStore keyStore, final InputStream in, final char[] pass, File file)throws Exception {

		try {
			MLog.i("jitdev", "load store=>" + keyStore);
			keyStore.load(in, pass);
			MLog.i("jitdev", "-->load success.");

		} catch (Exception e) {
			// 文件不完整（如长度为0）时删除该文件
			MLog.e("jitdev", "load", e);
			// EOFException means the data ended early, such as a zero-length file, so that file is
			// deleted; other errors leave the file in place. In every case the exception is
			// rethrown.
			if (e instanceof EOFException) {
				del(file);
			}
			throw e;
		} finally {
			if (in != null) {
				in.close();
			}
		}
	}

	public static synchronized void store(KeyStore keyStore, OutputStream out, char[] password) throws Exception {
		try {
			MLog.e("jitdev", "store store=>"+keyStore);
			keyStore.store(out,password);
			MLog.e("jitdev", "store");
			out.flush();
			// The stream is closed on success here and on failure in the catch below, where the
			// exception is rethrown after closing.
			out.close();
		} catch (Exception e) {

			MLog.e("jitdev", "store", e);

			if (out != null) {
				out.close();
			}
			throw e;
		}
	}

	private static void del(File file) {
		try {
			if (file != null && file.exists()) {
				file.delete();
				MLog.e("jitdev", file.getAbsolutePath() + " del suceess.");
			}
		} catch (Throwable e) {
			MLog.e("jitdev", "del", e);
		}
	}

}
