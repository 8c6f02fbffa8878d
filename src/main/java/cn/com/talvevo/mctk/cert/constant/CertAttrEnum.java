package cn.com.talvevo.mctk.cert.constant;

/**
 * Attributes of a request by identify code, by the names the authority takes.
 */
public enum CertAttrEnum {
	DEVICE_UNIQUE_ID("deviceUniqueID"),
	IDENTIFIER_TYPE("identifierType"),
	PHONE_TEXT("phoneText"),
	IDENTIFICATION("identification"),
	APP_PROJECT_NUMBER("appProjectNumber"),
	PROJECT_TYPE("projectType"),
	PARAM_STRING("paramString"),
	PEOPLE_OR_DEVICE("peopleOrDevice"),
	APPLICANT_NAME("applicantName"),
	APPLICANT_PHONE("applicantPhone"),
	REQUEST_ID("requestID");

	private final String attr;

	CertAttrEnum(String attr) {
		this.attr = attr;
	}

	public String getAttr() {
		return attr;
	}
}
