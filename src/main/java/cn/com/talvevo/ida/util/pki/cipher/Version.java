/*
 * Reads the library version from the manifest of the jar that holds this class, and offers a main
 * that prints it together with the version of a native session. getVersion returns an empty string
 * when the path, jar, manifest or section is unavailable or any step throws. It returns null if
 * the JIT section lacks the JIT-Version attribute.
 */
package cn.com.talvevo.ida.util.pki.cipher;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.cipher.lib.JHARDLib;

import java.net.URLDecoder;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class Version {
	public static String getVersion() {
		try {
			// The code source location is a URL path, so escapes such as "%20" are decoded to a
			// space before the path is opened. When classes load from a directory instead of a
			// jar, new JarFile fails and the catch returns "".
			String file = URLDecoder.decode(Version.class.getProtectionDomain().getCodeSource().getLocation().getFile(),
					"UTF-8");
			if (file == null) {
				return "";
			}
			JarFile jar = new JarFile(file);
			Manifest manifest = jar.getManifest();
			jar.close();
			if (manifest == null) {
				return "";
			}
			// Reads the named section "JIT", not the main manifest attributes.
			Attributes attr = manifest.getAttributes("JIT");
			if (attr == null) {
				return "";
			}
			return attr.getValue(new Attributes.Name("JIT-Version"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	private static String parse(String s) throws Exception {
		int numChars = s.length();

		// Turns '+' into a space and decodes each run of %XX escapes as UTF-8 in one go, so
		// multi-byte characters stay whole. For "a%20b", the buffer gets (5-1)/3=1 slot, "20"
		// becomes 0x20, i moves to 4 and " " is appended, giving "a b".
		StringBuffer sb = new StringBuffer(numChars > 500 ? numChars / 2 : numChars);

		int i = 0;

		boolean needToChange = false;

		byte[] bytes = null;

		while (i < numChars) {
			char c = s.charAt(i);
			switch (c) {
			case '+':
				sb.append(' ');
				needToChange = true;
				i++;
				break;
			case '%':
				try {
					if (bytes == null) {
						bytes = new byte[(numChars - i) / 3];
					}
					int pos = 0;

					while (i + 2 < numChars && c == '%') {
						bytes[(pos++)] = (byte) Integer.parseInt(s.substring(i + 1, i + 3), 16);

						i += 3;

						if (i < numChars) {
							c = s.charAt(i);
						}
					}

					// A '%' with fewer than two characters after it leaves the loop still on '%',
					// and is rejected here.
					if (i < numChars && c == '%') {
						throw new IllegalArgumentException("URLDecoder: Incomplete trailing escape (%) pattern");
					}

					sb.append(new String(bytes, 0, pos, "UTF-8"));
				} catch (NumberFormatException e) {
					throw new IllegalArgumentException(
							"URLDecoder: Illegal hex characters in escape (%) pattern - " + e.getMessage());
				}
				needToChange = true;
				break;
			default:
				sb.append(c);
				i++;
			}
		}

		return needToChange ? sb.toString() : s;
	}

	public static void main(String[] args) {
		System.out.println("PKITOOL version: " + getVersion());
		// initialize must run before openSession, and finalize with the same library name closes
		// things afterward. The session is cast to JHARDLib to reach getSessVersion.
		JCrypto jc = JCrypto.getInstance();
		try {
			jc.initialize("JSJY05B_LIB", null);
			JHARDLib session = (JHARDLib) jc.openSession("JSJY05B_LIB", "PKITOOL");
			System.out.println("SessionDll version: " + session.getSessVersion());
			jc.finalize("JSJY05B_LIB", null);
		} catch (PKIException e) {
			e.printStackTrace();
		}
	}
}
