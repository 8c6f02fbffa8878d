package cn.com.talvevo.mctk.common.manager;

import android.content.Context;

/**
 * Base of the managers: the Android context, the device binding their key files carry and the
 * error code of the last call that answered false.
 */
public class BaseManager {

	protected Context context;

	protected String bind = "";

	private String errorCode;

	protected void reset() {
		errorCode = null;
	}

	protected void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorCode() {
		return errorCode;
	}
}
