package cn.com.talvevo.ida.util.pki.extension;

import cn.com.talvevo.ida.util.pki.asn1.DERIA5String;
import cn.com.talvevo.ida.util.pki.asn1.DERSequence;
import cn.com.talvevo.ida.util.pki.asn1.x509.DistributionPoint;
import cn.com.talvevo.ida.util.pki.asn1.x509.DistributionPointName;
import cn.com.talvevo.ida.util.pki.asn1.x509.GeneralName;
import cn.com.talvevo.ida.util.pki.asn1.x509.GeneralNames;
import cn.com.talvevo.ida.util.pki.asn1.x509.ReasonFlags;
import cn.com.talvevo.ida.util.pki.asn1.x509.X509Name;

import java.util.Vector;

/**
 * distribution point object
 */
public class DistributionPointExt {
	/**
	 * the directory name name type
	 */
	public static final int DN_TYPE_NAME = 4;

	/**
	 * the uri name type
	 */
	public static final int URI_TYPE_NAME = 6;

	/**
	 * keyCompromise revocation reason text
	 */
	public static final String REASON_KEY_COMPROMISE = "keyCompromise";

	/**
	 * affiliationChanged revocation reason text
	 */
	public static final String REASON_AFFILIATION_CHANGED = "affiliationChanged";

	/**
	 * caCompromise revocation reason text
	 */
	public static final String REASON_CA_COMPROMISE = "caCompromise";

	/**
	 * unUsed revocation reason text
	 */
	public static final String REASON_UNUSED = "unUsed";

	/**
	 * superSeded revocation reason text
	 */
	public static final String REASON_SUPERSEDED = "superSeded";

	/**
	 * cessationOfOperation revocation reason text
	 */
	public static final String REASON_CESSATION_OF_OPERATION = "cessationOfOperation";

	/**
	 * certificateHold revocation reason text
	 */
	public static final String REASON_CERTIFICATE_HOLD = "certificateHold";

	/**
	 * privilegeWithDrawn revocation reason text
	 */
	public static final String REASON_PRIVILEGE_WITHDRAWN = "privilegeWithDrawn";

	/**
	 * aaCompromise revocation reason text
	 */
	public static final String REASON_AA_COMPROMISE = "aaCompromise";

	/**
	 * the distribution point name
	 */
	private String dpName = null;

	/**
	 * the name type of the distribution point <br>
	 * it can be one of: <br>
	 * DN_TYPE_NAME <br>
	 * URI_TYPE_NAME <br>
	 */
	private int nameType = -1;

	/**
	 * the vector object which include the reasons of the cert added to CRL
	 */
	private Vector reasonVector = null;

	/**
	 * the crl issuer
	 */
	private String cRLIssuer = null;

	/**
	 * the definition of the reason code is as follows :<br>
	 * unUsed (0), <br>
	 * keyCompromise (1),<br>
	 * caCompromise (2), <br>
	 * affiliationChanged (3), <br>
	 * superseded (4), <br>
	 * cessationOfOperation (5), <br>
	 * certificateHold (6), <br>
	 * privilegeWithdrawn (7),<br>
	 * aACompromise (15)
	 */
	private int reason = 0;

	/**
	 * default constructor
	 */
	public DistributionPointExt() {
		reason = 0;
		// The add and set methods append to this vector and assume it is not null.
		reasonVector = new Vector();
	}

	/**
	 * set the distribution point name
	 * 
	 * @param dpNameType
	 *            ,int,is DN_TYPE_NAME or URI_TYPE_NAME
	 * @param dpName
	 *            ,String,the distribution point name
	 */
	public void setDistributionPointName(int dpNameType, String dpName) {
		nameType = dpNameType;
		this.dpName = dpName;
	}

	/**
	 * get the distribution point name
	 * 
	 * @return String,the distribution point name
	 */
	public String getDistributionPointName() {
		return dpName;
	}

	/**
	 * add the reason to the distribution point extension
	 * 
	 * @param reason
	 *            ,String,the reason text which is one of these: <br>
	 *            REASON_UNUSED<br> REASON_KEY_COMPROMISE<br>
	 *            REASON_CA_COMPROMISE<br> REASON_AFFILIATION_CHANGED<br>
	 *            REASON_SUPERSEDED<br> REASON_CESSATION_OF_OPERATION<br>
	 *            REASON_CERTIFICATE_HOLD<br> REASON_PRIVILEGE_WITHDRAWN<br>
	 *            REASON_AA_COMPROMISE
	 */
	public void addReasonFlags(String reason) {
		// Duplicates are harmless because each reason only sets its bit once. Text not equal to
		// one of the REASON_ constants is ignored at encode.
		reasonVector.add(reason);
	}

	/**
	 * set the reason of the distribution point
	 * 
	 * @param vReasons
	 *            ,Vector,vector object which include many revocation reason
	 */
	public void setReasonFlags(Vector vReasons) {
		for (int i = 0; i < vReasons.size(); i++) {
			// This appends to the reasons already present instead of replacing them. A non-String
			// element throws ClassCastException.
			reasonVector.add((String) vReasons.get(i));
		}
	}

	/**
	 * get the vector which includes the revocation reasons
	 * 
	 * @return Vector
	 */
	public Vector getReasonFlags() {
		// This returns the live vector, so changes made through it affect later calls to encode.
		return reasonVector;
	}

	/**
	 * set the crl issuer of the distribution point
	 * 
	 * @param cRLIssuer
	 *            ,String,the crl isssuer of the distribution point
	 */
	public void setCRLIssuer(String cRLIssuer) {
		this.cRLIssuer = cRLIssuer;
	}

	/**
	 * get the crl issuer of the distribution point
	 * 
	 * @return String,the crl issuer
	 */
	public String getCRLIssuer() {
		return cRLIssuer;
	}

	/**
	 * generate the revocation reason
	 */
	private void generateReason() {
		// The bits follow the ReasonFlags BIT STRING order, with unused as the highest bit of the
		// first byte. For example, keyCompromise plus caCompromise gives 0x40 | 0x20 = 0x60.
		// reason starts again from 0, so a reason removed since an earlier call is left out.
		reason = 0;
		if (reasonVector.contains(REASON_UNUSED)) {
			reason = reason | 0x80;
		}
		if (reasonVector.contains(REASON_KEY_COMPROMISE)) {
			reason = reason | 0x40;
		}
		if (reasonVector.contains(REASON_CA_COMPROMISE)) {
			reason = reason | 0x20;
		}
		if (reasonVector.contains(REASON_AFFILIATION_CHANGED)) {
			reason = reason | 0x10;
		}
		if (reasonVector.contains(REASON_SUPERSEDED)) {
			reason = reason | 0x08;
		}
		if (reasonVector.contains(REASON_CESSATION_OF_OPERATION)) {
			reason = reason | 0x04;
		}
		if (reasonVector.contains(REASON_CERTIFICATE_HOLD)) {
			reason = reason | 0x02;
		}
		if (reasonVector.contains(REASON_PRIVILEGE_WITHDRAWN)) {
			reason = reason | 0x01;
		}
		if (reasonVector.contains(REASON_AA_COMPROMISE)) {
			// aACompromise is bit 8 of the string, which lands in the high bit of the second byte,
			// 0x8000.
			reason = reason | 0x8000;
		}
	}

	/**
	 * encode the distribution point extension
	 * 
	 * @return DistributionPoint
	 */
	DistributionPoint encode() {
		DistributionPointName dpn = null;
		// A null or empty name leaves the distributionPoint field out.
		if (dpName != null && !dpName.equals("")) {
			GeneralNames dName = null;
			if (nameType == URI_TYPE_NAME) {
				// The bytes come from the platform default charset. URIs are expected to be ASCII.
				byte[] uri = dpName.getBytes();
				DERIA5String ds = new DERIA5String(uri);
				GeneralName uriName = new GeneralName(
						ds, URI_TYPE_NAME);
				dName = new GeneralNames(new DERSequence(
						uriName));
			} else if (nameType == DN_TYPE_NAME) {
				X509Name x509 = new X509Name(dpName);
				GeneralName dnName = new GeneralName(x509);
				dName = new GeneralNames(new DERSequence(
						dnName));
			}
			// Choice 0 selects the fullName form of DistributionPointName.
			dpn = new DistributionPointName(0, dName);
		}
		ReasonFlags rf = null;
		// generateReason must run before reason is tested below.
		generateReason();
		// With no recognised reason the reasons field is left out.
		if (reason != 0) {
			rf = new ReasonFlags(reason);
		}
		GeneralNames crlIssuer = null;
		// A null or empty issuer leaves the cRLIssuer field out.
		if (cRLIssuer != null && !cRLIssuer.equals("")) {
			X509Name crlIssuerName = new X509Name(cRLIssuer);
			GeneralName crlNames = new GeneralName(
					crlIssuerName);
			crlIssuer = new GeneralNames(new DERSequence(
					crlNames));
		}
		return new DistributionPoint(dpn, rf, crlIssuer);
	}

}
