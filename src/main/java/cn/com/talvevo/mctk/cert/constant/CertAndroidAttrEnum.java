package cn.com.talvevo.mctk.cert.constant;

/**
 * Extension attributes of a certificate request, by the names the authority takes.
 */
public enum CertAndroidAttrEnum {
	DEVICE_TYPE("deviceType"),
	PROJECT_TYPE("projectType"),
	PEOPLE_OR_DEVICE("peopleOrDevice");

	private final String attr;

	CertAndroidAttrEnum(String attr) {
		this.attr = attr;
	}

	public String getAttr() {
		return attr;
	}
}
