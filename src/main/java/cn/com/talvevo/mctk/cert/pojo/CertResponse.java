package cn.com.talvevo.mctk.cert.pojo;

/**
 * One issued certificate (type SM2 or RSA): the signing chain as a Base64 P7B and, for a double
 * certificate, the encryption chain with its private key, encrypted to the signing key (RSA:
 * under a session key of sessionKeyAlg that is itself encrypted to the signing key).
 */
public class CertResponse {

	private String type;
	private String p7b;
	private String doubleP7b;
	private String doubleEncryptedSessionKey;
	private String sessionKeyAlg;
	private String doubleEncryptedPrivateKey;
	private String oldCertSn;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getP7b() {
		return p7b;
	}

	public void setP7b(String p7b) {
		this.p7b = p7b;
	}

	public String getDoubleP7b() {
		return doubleP7b;
	}

	public void setDoubleP7b(String doubleP7b) {
		this.doubleP7b = doubleP7b;
	}

	public String getDoubleEncryptedSessionKey() {
		return doubleEncryptedSessionKey;
	}

	public void setDoubleEncryptedSessionKey(String doubleEncryptedSessionKey) {
		this.doubleEncryptedSessionKey = doubleEncryptedSessionKey;
	}

	public String getSessionKeyAlg() {
		return sessionKeyAlg;
	}

	public void setSessionKeyAlg(String sessionKeyAlg) {
		this.sessionKeyAlg = sessionKeyAlg;
	}

	public String getDoubleEncryptedPrivateKey() {
		return doubleEncryptedPrivateKey;
	}

	public void setDoubleEncryptedPrivateKey(String doubleEncryptedPrivateKey) {
		this.doubleEncryptedPrivateKey = doubleEncryptedPrivateKey;
	}

	public String getOldCertSn() {
		return oldCertSn;
	}

	public void setOldCertSn(String oldCertSn) {
		this.oldCertSn = oldCertSn;
	}
}
