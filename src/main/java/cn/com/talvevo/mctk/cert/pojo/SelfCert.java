package cn.com.talvevo.mctk.cert.pojo;

/**
 * A request the caller sends to the authority itself (asynchronously): the method path and form
 * body to post, and the answer it got, to be handed back for parsing.
 */
public class SelfCert {

	private String method;
	private String requestData;
	private String responseData;

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getRequestData() {
		return requestData;
	}

	public void setRequestData(String requestData) {
		this.requestData = requestData;
	}

	public String getResponseData() {
		return responseData;
	}

	public void setResponseData(String responseData) {
		this.responseData = responseData;
	}
}
