package cn.com.talvevo.android.ida.util.pki.keystore;

/**
 * A certificate request (Base64 PKCS#10) and the CKID of the key it was made for.
 */
public class P10RequestData {

	private final String p10Request;
	private final String ckid;

	public P10RequestData(String p10Request, String ckid) {
		this.p10Request = p10Request;
		this.ckid = ckid;
	}

	public String getP10Request() {
		return p10Request;
	}

	public String getCKID() {
		return ckid;
	}
}
