package cn.com.talvevo.mctk.cert.pojo;

/**
 * The authorisation code the authority hands out for a later certificate request.
 */
public class ApplicationCodes extends ApplyResult {

	private String identifyCode;

	public String getIdentifyCode() {
		return identifyCode;
	}

	public void setIdentifyCode(String identifyCode) {
		this.identifyCode = identifyCode;
	}
}
