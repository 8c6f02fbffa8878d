package cn.com.talvevo.mctk.cert.util;

import android.content.Context;

import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.lib.JSoftLib;
import cn.com.talvevo.ida.util.pki.keystore.KeyEntry;
import cn.com.talvevo.mctk.cert.exception.PNXCertException;
import cn.com.talvevo.mctk.common.util.file.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Arrays;

/**
 * The soft certificate files of the cache directory. A certificate with alias A is A.cer with its
 * key in A.p12 (PKCS#12 under the certificate password); a double certificate adds A.doublecer and
 * A.doublep12. Split storage keeps A_1, A_2 and A_3 with suffix .jit (or .doublejit): the
 * certificate, the PKCS#12 and the SHA-256 of the device binding, so the key opens only on the
 * device it was stored on.
 */
public class CertFileUtil {

	private static final String SPLIT = ".jit";

	public static boolean isSm2SplitFileExists(String alias) {
		return isSm2SplitFileExists(alias, SPLIT);
	}

	public static boolean isSm2SplitFileExists(String alias, String ext) {
		for (int i = 1; i <= 3; i++) {
			if (!FileUtil.isFileExist(FileUtil.buildFilePathByChdir(alias + "_" + i, ext))) {
				return false;
			}
		}
		return true;
	}

	public static void deleteSignleSplitFile(String alias) {
		deleteSplitFile(alias, SPLIT);
	}

	public static void deleteDoubleSplitFile(String alias) {
		deleteSplitFile(alias, ".doublejit");
	}

	private static void deleteSplitFile(String alias, String ext) {
		for (int i = 1; i <= 3; i++) {
			FileUtil.deleteFile(FileUtil.buildFilePathByChdir(alias + "_" + i, ext));
		}
	}

	/**
	 * The certificate and key of a PKCS#12 file; a wrong password throws C0100104.
	 */
	public static KeyEntry loadSM2KeyEntry(String pwd, String path, Context context, String bind) throws Exception {
		String name = new File(path).getName();
		return readP12(FileUtil.readFile(path), pwd, name.substring(0, name.lastIndexOf('.')));
	}

	public static KeyEntry loadSM2SplitFile(String alias, String pwd, Context context, String bind) throws Exception {
		return loadSM2SplitFile(alias, pwd, context, bind, SPLIT);
	}

	public static KeyEntry loadSM2SplitFile(String alias, String pwd, Context context, String bind, String ext)
			throws Exception {
		byte[] binding = FileUtil.readFile(FileUtil.buildFilePathByChdir(alias + "_3", ext));
		if (!Arrays.equals(binding, digest(bind))) {
			throw new PNXCertException("C0100116");
		}
		return readP12(FileUtil.readFile(FileUtil.buildFilePathByChdir(alias + "_2", ext)), pwd,
				FileUtil.convertBase64Biagonal(alias));
	}

	/**
	 * Writes the part of a split file that path names (its _1, _2 or _3).
	 */
	public static void writeSplitPart(KeyEntry entry, String path, String pwd, String bind) throws Exception {
		String name = new File(path).getName();
		char part = name.charAt(name.lastIndexOf('.') - 1);
		byte[] data = part == '1' ? entry.getCert().getEncoded() : part == '2' ? toP12(entry, pwd) : digest(bind);
		FileUtil.writeFile(path, data);
	}

	/**
	 * Stores a certificate with its key under alias, and the encryption certificate (and its key)
	 * of a double certificate when given.
	 */
	public static void saveKeyEntry(String alias, KeyEntry sign, X509Cert encCert, KeyEntry enc, String pwd)
			throws Exception {
		FileUtil.writeFile(FileUtil.buildFilePathByChdir(alias, ".cer"), sign.getCert().getEncoded());
		FileUtil.writeFile(FileUtil.buildFilePathByChdir(alias, ".p12"), toP12(sign, pwd));
		if (encCert != null) {
			FileUtil.writeFile(FileUtil.buildFilePathByChdir(alias, ".doublecer"), encCert.getEncoded());
		}
		if (enc != null) {
			FileUtil.writeFile(FileUtil.buildFilePathByChdir(alias, ".doublep12"), toP12(enc, pwd));
		}
	}

	public static byte[] toP12(KeyEntry entry, String pwd) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12", JSoftLib.PROVIDER);
		ks.load(null, null);
		Certificate cert = CertificateFactory.getInstance("X.509", JSoftLib.PROVIDER)
				.generateCertificate(new ByteArrayInputStream(entry.getCert().getEncoded()));
		ks.setKeyEntry(entry.getAilas(), JSoftLib.toPrivateKey(entry.getKey()), pwd.toCharArray(),
				new Certificate[]{cert});
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ks.store(out, pwd.toCharArray());
		return out.toByteArray();
	}

	/**
	 * The first key entry of a PKCS#12; a wrong password throws C0100104.
	 */
	public static KeyEntry readP12(byte[] p12, String pwd, String alias) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12", JSoftLib.PROVIDER);
		try {
			ks.load(new ByteArrayInputStream(p12), pwd == null ? new char[0] : pwd.toCharArray());
		} catch (IOException e) {
			throw new PNXCertException("C0100104", e);
		}
		for (String name : java.util.Collections.list(ks.aliases())) {
			if (ks.isKeyEntry(name)) {
				X509Cert cert = new X509Cert(ks.getCertificate(name).getEncoded());
				PrivateKey key = (PrivateKey) ks.getKey(name, pwd.toCharArray());
				String type = cert.getPublicKey().getKeyType().replace("_Public", "_Private");
				return new KeyEntry(alias, cert, new JKey(type, key.getEncoded()));
			}
		}
		throw new PNXCertException("C0100111", "no key in the PKCS#12");
	}

	private static byte[] digest(String bind) throws Exception {
		return MessageDigest.getInstance("SHA-256").digest((bind == null ? "" : bind).getBytes("UTF-8"));
	}
}
