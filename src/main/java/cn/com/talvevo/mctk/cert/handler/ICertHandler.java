package cn.com.talvevo.mctk.cert.handler;

import android.content.Context;

import cn.com.talvevo.android.ida.util.pki.keystore.P10RequestData;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.JKeyPair;
import cn.com.talvevo.ida.util.pki.keystore.KeyEntry;

import java.util.List;

/**
 * Where keys and certificates live: SoftHandler keeps them in files, HardHandler on a key device.
 * certType in the save methods is the CKID of the request the certificate answers.
 */
public interface ICertHandler {

	void setBind(String bind);

	void setContext(Context context);

	/**
	 * The certificates the handler itself lists (soft SM2 certificates are listed from their
	 * files by the managers).
	 */
	List<KeyEntry> getKeyEntryList() throws Exception;

	/**
	 * The encryption certificate stored beside the certificate of alias, or null.
	 */
	KeyEntry getPublicEncKeyEntry(String alias) throws Exception;

	boolean delKeyEntry(String alias) throws Exception;

	/**
	 * Writes the key entry to path (a .p12 or a split part) under the password.
	 */
	boolean updateSM2Pwd(KeyEntry keyEntry, String path, String pwd) throws Exception;

	boolean changePassword(String alias, String oldPassword, String newPassword) throws Exception;

	/**
	 * The password the keys of the next saved certificates get.
	 */
	void setPrivateKeyPassWord(String password);

	/**
	 * A new key pair of alg (SM2 or RSA) and a request for it; the key waits for its certificate.
	 */
	P10RequestData genP10Request(String subject, String alg, int keySize) throws Exception;

	/**
	 * As genP10Request; keyUsage is told to the authority with the request, not put in it.
	 */
	P10RequestData genP10RequestWithSubject(String subject, String alg, int keySize, String keyUsage)
			throws Exception;

	void saveCert(String certType, X509Cert cert) throws Exception;

	void saveDoubleCert(String certType, X509Cert cert, X509Cert encCert, String encSessKey, String sessAlg,
			String encPriKey, boolean showKey, JKeyPair cachePair) throws Exception;

	void saveSM2Cert(String certType, X509Cert cert, String pwd, String alias, boolean showKey) throws Exception;

	void saveSM2DoubleCert(String certType, X509Cert cert, X509Cert encCert, byte[] encPriKey, String pwd,
			String alias, boolean showKey) throws Exception;
}
