package cn.com.talvevo.mctk.cert.handler;

import android.content.Context;

import cn.com.talvevo.android.ida.util.pki.keystore.P10RequestData;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.JKeyPair;
import cn.com.talvevo.ida.util.pki.keystore.KeyEntry;
import cn.com.talvevo.mctk.cert.exception.PNXCertException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the handler of a hardware key device (USB/audio/SD key), which can't be had here:
 * no device is attached, so it lists nothing and refuses every key operation with C0100501.
 */
public class HardHandler implements ICertHandler {

	@Override
	public void setBind(String bind) {
	}

	@Override
	public void setContext(Context context) {
	}

	@Override
	public List<KeyEntry> getKeyEntryList() {
		return new ArrayList<KeyEntry>();
	}

	@Override
	public KeyEntry getPublicEncKeyEntry(String alias) {
		return null;
	}

	@Override
	public boolean delKeyEntry(String alias) {
		return false;
	}

	@Override
	public boolean updateSM2Pwd(KeyEntry keyEntry, String path, String pwd) throws Exception {
		throw new PNXCertException("C0100501");
	}

	@Override
	public boolean changePassword(String alias, String oldPassword, String newPassword) throws Exception {
		throw new PNXCertException("C0100501");
	}

	@Override
	public void setPrivateKeyPassWord(String password) {
	}

	@Override
	public P10RequestData genP10Request(String subject, String alg, int keySize) throws Exception {
		throw new PNXCertException("C0100501");
	}

	@Override
	public P10RequestData genP10RequestWithSubject(String subject, String alg, int keySize, String keyUsage)
			throws Exception {
		throw new PNXCertException("C0100501");
	}

	@Override
	public void saveCert(String certType, X509Cert cert) throws Exception {
		throw new PNXCertException("C0100501");
	}

	@Override
	public void saveDoubleCert(String certType, X509Cert cert, X509Cert encCert, String encSessKey, String sessAlg,
			String encPriKey, boolean showKey, JKeyPair cachePair) throws Exception {
		throw new PNXCertException("C0100501");
	}

	@Override
	public void saveSM2Cert(String certType, X509Cert cert, String pwd, String alias, boolean showKey)
			throws Exception {
		throw new PNXCertException("C0100501");
	}

	@Override
	public void saveSM2DoubleCert(String certType, X509Cert cert, X509Cert encCert, byte[] encPriKey, String pwd,
			String alias, boolean showKey) throws Exception {
		throw new PNXCertException("C0100501");
	}
}
