package cn.com.talvevo.mctk.common.util;

import java.security.SecureRandom;

/**
 * Identify codes: the code last handed out is the one that verifies.
 */
public class CodeUtil {

	private static final String CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
	private static final SecureRandom RANDOM = new SecureRandom();
	private static String lastCode;

	public static synchronized String createIdentifyCode(int len) {
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < len; i++) {
			code.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
		}
		lastCode = code.toString();
		return lastCode;
	}

	/**
	 * True when code is the last one handed out, ignoring case.
	 */
	public static synchronized boolean verifyIdentifyCode(String code) {
		return lastCode != null && lastCode.equalsIgnoreCase(code);
	}
}
