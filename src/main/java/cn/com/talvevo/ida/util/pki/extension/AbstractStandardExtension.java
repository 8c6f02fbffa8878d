package cn.com.talvevo.ida.util.pki.extension;

/**
 * 标准扩展项的基类：扩展项的 OID 与是否关键
 */
public abstract class AbstractStandardExtension {

	/**
	 * the extension's critical
	 */
	protected boolean critical = false;

	/**
	 * the OID of the extension
	 */
	protected String OID = null;
}
