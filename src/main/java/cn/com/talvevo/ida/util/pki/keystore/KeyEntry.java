package cn.com.talvevo.ida.util.pki.keystore;

import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.JKey;

/**
 * A stored certificate under its alias, with its private key when that was opened.
 */
public class KeyEntry {

	private final String alias;
	private final X509Cert cert;
	private final JKey key;

	public KeyEntry(String alias, X509Cert cert, JKey key) {
		this.alias = alias;
		this.cert = cert;
		this.key = key;
	}

	public String getAilas() {
		return alias;
	}

	public X509Cert getCert() {
		return cert;
	}

	public JKey getKey() {
		return key;
	}
}
