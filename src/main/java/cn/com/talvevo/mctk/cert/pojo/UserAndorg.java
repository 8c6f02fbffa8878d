package cn.com.talvevo.mctk.cert.pojo;

/**
 * The user and the organisation the authority holds for a certificate or a credential.
 */
public class UserAndorg extends ApplyResult {

	private String userName;
	private String orgName;
	private String certSn;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getCertSn() {
		return certSn;
	}

	public void setCertSn(String certSn) {
		this.certSn = certSn;
	}
}
