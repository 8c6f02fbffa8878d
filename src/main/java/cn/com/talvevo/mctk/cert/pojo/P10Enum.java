package cn.com.talvevo.mctk.cert.pojo;

/**
 * The key type of a certificate request.
 */
public enum P10Enum {
	SM2, RSA
}
