package cn.com.talvevo.mctk.cert.pojo;

/**
 * An exported certificate: the certificates in Base64 and the keys as Base64 PKCS#12 under the
 * password given to the export (the encryption ones only for a double certificate).
 */
public class CertExportEntry {

	private String alias;
	private String base64Cert;
	private String base64P12;
	private String base64EncCert;
	private String base64EncP12;

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getBase64Cert() {
		return base64Cert;
	}

	public void setBase64Cert(String base64Cert) {
		this.base64Cert = base64Cert;
	}

	public String getBase64P12() {
		return base64P12;
	}

	public void setBase64P12(String base64P12) {
		this.base64P12 = base64P12;
	}

	public String getBase64EncCert() {
		return base64EncCert;
	}

	public void setBase64EncCert(String base64EncCert) {
		this.base64EncCert = base64EncCert;
	}

	public String getBase64EncP12() {
		return base64EncP12;
	}

	public void setBase64EncP12(String base64EncP12) {
		this.base64EncP12 = base64EncP12;
	}
}
