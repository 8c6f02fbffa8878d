package cn.com.talvevo.mctk.cert.handler;

import android.content.Context;

import cn.com.talvevo.android.ida.util.pki.keystore.P10RequestData;
import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.JCrypto;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.JKeyPair;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Mechanisms;
import cn.com.talvevo.ida.util.pki.cipher.Session;
import cn.com.talvevo.ida.util.pki.encoders.Base64;
import cn.com.talvevo.ida.util.pki.keystore.KeyEntry;
import cn.com.talvevo.ida.util.pki.pkcs.PKCS10;
import cn.com.talvevo.mctk.cert.exception.PNXCertException;
import cn.com.talvevo.mctk.cert.util.CertFileUtil;
import cn.com.talvevo.mctk.common.constant.PNXConfigConstant;
import cn.com.talvevo.mctk.common.util.CommonUtil;
import cn.com.talvevo.mctk.common.util.file.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Soft keys: generated with the soft crypto session and kept with their certificates in the files
 * of the cache directory (see CertFileUtil), under the alias that is the Base64 SHA-1 of the
 * public key. Keys wait in memory, by CKID (that alias), until their certificate comes.
 */
public class SoftHandler implements ICertHandler {

	private static final String[] EXTS = {".cer", ".p12", ".doublecer", ".doublep12"};

	private final Map<String, JKeyPair> pending = new HashMap<String, JKeyPair>();
	private String bind = "";
	private Context context;
	private String privateKeyPassWord;

	static Session session() throws PKIException {
		JCrypto.getInstance().initialize("JSOFT_LIB", null);
		return JCrypto.getInstance().openSession("JSOFT_LIB");
	}

	/**
	 * The alias a key is stored under: the Base64 SHA-1 of its public key.
	 */
	public static String alias(JKey pub) throws PKIException {
		return new String(Base64.encode(session().digest(Mechanisms.SHA1, pub.getKey())));
	}

	@Override
	public void setBind(String bind) {
		this.bind = bind;
	}

	@Override
	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * The soft certificates that are not SM2 (those the managers list from their files).
	 */
	@Override
	public List<KeyEntry> getKeyEntryList() throws Exception {
		List<KeyEntry> list = new ArrayList<KeyEntry>();
		for (File file : FileUtil.loadFilesByEXT(PNXConfigConstant.CACHEDIR, ".cer")) {
			X509Cert cert = new X509Cert(FileUtil.readFile(file.getPath()));
			if (!CommonUtil.isSM2Cert(cert)) {
				String name = file.getName();
				list.add(new KeyEntry(name.substring(0, name.length() - 4), cert, null));
			}
		}
		return list;
	}

	/**
	 * alias is the certificate's alias with "_dle" appended.
	 */
	@Override
	public KeyEntry getPublicEncKeyEntry(String alias) throws Exception {
		String path = FileUtil.buildFilePathByChdir(alias.replaceFirst("_dle$", ""), ".doublecer");
		return FileUtil.isFileExist(path) ? new KeyEntry(alias, new X509Cert(FileUtil.readFile(path)), null) : null;
	}

	/**
	 * Removes the certificate files of alias, or the waiting key of a CKID.
	 */
	@Override
	public boolean delKeyEntry(String alias) throws Exception {
		boolean removed = pending.remove(alias) != null;
		for (String ext : EXTS) {
			removed |= FileUtil.deleteFile(FileUtil.buildFilePathByChdir(alias, ext));
		}
		return removed;
	}

	@Override
	public boolean updateSM2Pwd(KeyEntry keyEntry, String path, String pwd) throws Exception {
		if (path.endsWith("jit")) {
			CertFileUtil.writeSplitPart(keyEntry, path, pwd, bind);
		} else {
			FileUtil.writeFile(path, CertFileUtil.toP12(keyEntry, pwd));
		}
		return true;
	}

	/**
	 * Soft certificates are all files, whose passwords the managers change; an alias without
	 * files has no certificate.
	 */
	@Override
	public boolean changePassword(String alias, String oldPassword, String newPassword) throws Exception {
		throw new PNXCertException("C0100101");
	}

	@Override
	public void setPrivateKeyPassWord(String password) {
		this.privateKeyPassWord = password;
	}

	@Override
	public P10RequestData genP10Request(String subject, String alg, int keySize) throws Exception {
		Session session = session();
		boolean sm2 = "SM2".equals(alg);
		JKeyPair pair = session.generateKeyPair(sm2 ? Mechanisms.SM2 : Mechanisms.RSA, keySize);
		byte[] p10 = new PKCS10(session).generateCertificationRequestDER(
				sm2 ? Mechanisms.SM3_SM2 : Mechanisms.SHA256_RSA, subject, pair);
		String ckid = alias(pair.getPublicKey());
		pending.put(ckid, pair);
		return new P10RequestData(new String(Base64.encode(p10)), ckid);
	}

	@Override
	public P10RequestData genP10RequestWithSubject(String subject, String alg, int keySize, String keyUsage)
			throws Exception {
		return genP10Request(subject, alg, keySize);
	}

	@Override
	public void saveCert(String certType, X509Cert cert) throws Exception {
		saveDoubleCert(certType, cert, null, null, null, null, false, null);
	}

	/**
	 * The encryption key comes encrypted under a session key of sessAlg, which is encrypted to the
	 * signing key; without showKey only the encryption certificate is kept.
	 */
	@Override
	public void saveDoubleCert(String certType, X509Cert cert, X509Cert encCert, String encSessKey, String sessAlg,
			String encPriKey, boolean showKey, JKeyPair cachePair) throws Exception {
		JKeyPair pair = cachePair != null ? cachePair : take(certType);
		String alias = alias(cert.getPublicKey());
		KeyEntry enc = null;
		if (encCert != null && showKey && !CommonUtil.isEmpty(encPriKey)) {
			Session session = session();
			byte[] sessKey = session.decrypt(Mechanisms.RSA, pair.getPrivateKey(), Base64.decode(encSessKey));
			byte[] pri = session.decrypt(new Mechanism(sessAlg + "/ECB/PKCS7Padding"), new JKey(sessAlg, sessKey),
					Base64.decode(encPriKey));
			enc = new KeyEntry(alias, encCert, new JKey("RSA_Private", pri));
		}
		CertFileUtil.saveKeyEntry(alias, new KeyEntry(alias, cert, pair.getPrivateKey()), encCert, enc,
				privateKeyPassWord);
	}

	@Override
	public void saveSM2Cert(String certType, X509Cert cert, String pwd, String alias, boolean showKey)
			throws Exception {
		saveSM2DoubleCert(certType, cert, null, null, pwd, alias, showKey);
	}

	/**
	 * encPriKey is the encryption key encrypted to the signing key, or null to keep only the
	 * encryption certificate.
	 */
	@Override
	public void saveSM2DoubleCert(String certType, X509Cert cert, X509Cert encCert, byte[] encPriKey, String pwd,
			String alias, boolean showKey) throws Exception {
		JKeyPair pair = take(certType);
		KeyEntry enc = null;
		if (encCert != null && encPriKey != null) {
			byte[] pri = session().decrypt(Mechanisms.SM2, pair.getPrivateKey(), encPriKey);
			enc = new KeyEntry(alias, encCert, new JKey("SM2_Private", pri));
		}
		CertFileUtil.saveKeyEntry(alias, new KeyEntry(alias, cert, pair.getPrivateKey()), encCert, enc, pwd);
	}

	private JKeyPair take(String ckid) throws PNXCertException {
		JKeyPair pair = pending.remove(ckid);
		if (pair == null) {
			throw new PNXCertException("C0100113");
		}
		return pair;
	}
}
