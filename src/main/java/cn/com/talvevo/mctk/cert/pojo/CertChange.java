package cn.com.talvevo.mctk.cert.pojo;

/**
 * A change of a certificate's status at the authority, and why.
 */
public class CertChange {

	public enum Status {
		FREEZE, UNFREEZE, REVOKE
	}

	public enum Reason {
		UNSPECIFIED, KEY_COMPROMISE, AFFILIATION_CHANGED, SUPERSEDED, CESSATION_OF_OPERATION
	}
}
