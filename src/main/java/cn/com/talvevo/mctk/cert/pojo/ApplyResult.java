package cn.com.talvevo.mctk.cert.pojo;

/**
 * The authority's answer to a request that issues nothing.
 */
public class ApplyResult {

	private boolean success;
	private String message;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
