/*
 * Static helpers that check a certificate's key type, join strings, and read device identifiers
 * from Android settings and the Wi-Fi service.
 */
package cn.com.talvevo.mctk.common.util;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import cn.com.talvevo.ida.util.pki.cert.X509Cert;

public class CommonUtil {

	public static boolean isSM2Cert(X509Cert cert) {
		// Matches on the key type's prefix, so any type name starting with SM2 counts.
		return cert.getPublicKey().getKeyType().startsWith("SM2");
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static String buildString(String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String p : parts) {
			// A null part is appended by StringBuilder as the text "null".
			sb.append(p);
		}
		return sb.toString();
	}

	/**
	 * The device's Android ID.
	 */
	public static String genDeviceId(Context context) throws Exception {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// A missing or empty ID throws, so callers never get an empty string.
		if (isEmpty(id)) {
			throw new Exception("no device id");
		}
		return id;
	}

	/**
	 * The Wi-Fi MAC address the system reports, or "" when there is none.
	 */
	public static String getLocalMacAddress(Activity activity) {
		WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// A missing Wi-Fi service or connection info yields "" rather than null.
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
	}
}
