package cn.com.talvevo.mctk.common.exception;

/**
 * Error of the client library, carrying a code and a description. The certificate and network
 * errors are kinds of it.
 */
public class PNXClientException extends Exception {

	private final String errorCode;
	private final String errorDesc;

	public PNXClientException(String errorCode) {
		this(errorCode, errorCode, null);
	}

	public PNXClientException(String errorCode, Throwable cause) {
		this(errorCode, cause == null ? errorCode : String.valueOf(cause.getMessage()), cause);
	}

	public PNXClientException(String errorCode, String errorDesc) {
		this(errorCode, errorDesc, null);
	}

	public PNXClientException(String errorCode, String errorDesc, Throwable cause) {
		super(errorCode + ": " + errorDesc, cause);
		this.errorCode = errorCode;
		this.errorDesc = errorDesc;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorDesc() {
		return errorDesc;
	}
}
