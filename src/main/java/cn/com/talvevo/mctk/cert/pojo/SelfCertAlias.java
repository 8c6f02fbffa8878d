package cn.com.talvevo.mctk.cert.pojo;

/**
 * An asynchronous certificate request: the request to post, the alias its certificate is stored
 * under, and the CKID of the key generated for it.
 */
public class SelfCertAlias extends SelfCert {

	private String alias;
	private String ckid;
	private String password;

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getCkid() {
		return ckid;
	}

	public void setCkid(String ckid) {
		this.ckid = ckid;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
