package cn.com.talvevo.mctk.net.exception;

import cn.com.talvevo.mctk.common.exception.PNXClientException;

/**
 * The server could not be reached or answered with an HTTP error.
 */
public class NetException extends PNXClientException {

	public NetException(String errorCode, String errorDesc) {
		super(errorCode, errorDesc);
	}

	public NetException(String errorCode, String errorDesc, Throwable cause) {
		super(errorCode, errorDesc, cause);
	}
}
