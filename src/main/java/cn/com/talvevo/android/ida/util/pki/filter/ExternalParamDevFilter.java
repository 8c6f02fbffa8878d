/*
 * Serves as the first link in the device ID filter chain. An ID set from outside through the
 * static setter answers at once; otherwise the next filter is asked. The value is static, so it is
 * shared by all instances and stays set for the life of the process.
 */
package cn.com.talvevo.android.ida.util.pki.filter;

import android.text.TextUtils;

import cn.com.talvevo.android.ida.util.pki.util.DevFilterChain;
import cn.com.talvevo.android.ida.util.pki.util.DeviceIDFilter;
import cn.com.talvevo.mctk.log.config.MLog;

public class ExternalParamDevFilter implements DeviceIDFilter {

	private static String devID = "";
	/**
	 * 由外部设置
	 * 
	 * @param devID
	 */
	public static void setDevID(String devID) {
		MLog.i("DEVLOG", "set External ID=>"+devID);
		ExternalParamDevFilter.devID = devID;
	}

	public String getDevID() {
		MLog.e("DEVLOG", "External ID=>"+devID);
		return devID;
	}

	@Override
	public String doFilter(DevFilterChain filterChain){
		// Both null and "" count as not set and fall through to filterChain.execute.
		String devID = getDevID();
		if (!TextUtils.isEmpty(devID)) {
			return devID;
		}
		return filterChain.execute();
	}
}
