package cn.com.talvevo.mctk.net;

import java.util.Map;

/**
 * One request to a server: host (with or without the scheme), port, the method path under it,
 * and type 0 for a POST of the body, any other type for a GET.
 */
public class ConnectParam {

	private final String host;
	private final int port;
	private final String method;
	private final int type;
	private Map<String, String> headerParams;
	private String bodyParams;

	public ConnectParam(String host, int port, String method, int type) {
		this.host = host;
		this.port = port;
		this.method = method;
		this.type = type;
	}

	public void setHeaderParams(Map<String, String> headerParams) {
		this.headerParams = headerParams;
	}

	public void setBodyParams(String bodyParams) {
		this.bodyParams = bodyParams;
	}

	public Map<String, String> getHeaderParams() {
		return headerParams;
	}

	public String getBodyParams() {
		return bodyParams;
	}

	public int getType() {
		return type;
	}

	/**
	 * e.g. ("10.1.1.2", 8080, "mbl/toApply.do") gives http://10.1.1.2:8080/mbl/toApply.do
	 */
	public String getUrl() {
		String base = host.contains("://") ? host : "http://" + host;
		if (base.endsWith("/")) {
			base = base.substring(0, base.length() - 1);
		}
		return base + ":" + port + "/" + method;
	}
}
