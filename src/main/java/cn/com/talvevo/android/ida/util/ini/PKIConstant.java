/*
 * Holds process-wide PKI settings in static fields with plain static getters and setters, so any
 * code in the app reads and writes the same values without creating an instance. Nothing is
 * validated or synchronized, and each value stays until the next setter call replaces it. The
 * strings start empty, except JKeyInterface, which starts as "SKF", and JAdminPassword, which
 * starts null.
 */
package cn.com.talvevo.android.ida.util.ini;

import android.content.Context;

/**
 * PKI成员变量
 *
 */
public class PKIConstant {
	
	/**
	 * Android环境下的context
	 */
	private static Context Jcontext = null;
	/**
	 * 对称密码算法ID
	 */
	private static String JSymmetricalgId = "";
	/**
	 * 接口类型，默认SKF。
	 */
	private static String JKeyInterface = "SKF";
	/**
	 * 硬件设备厂商
	 */
	private static String JHardType = "";
	/**
	 * 硬件设备的访问密码。
	 */
	private static String JHardPassword = "";
	/**
	 * PKI服务端地址
	 */
	private static String JServerIp = "";
	/**
	 * 服务端的端口号
	 */
	private static String JServerPort = "";
	/**
	 * 返回解析得到的身份信息
	 */
	private static String JUserInfo = "";
	/**
	 * 蓝牙终端识别名
	 */
	private static String JBLUETOOTHDEVNAME = "";
	/**
	 * 管理员密码
	 */
	private static String JAdminPassword = null;

	public static String getJUserInfo() {
		return JUserInfo;
	}
	public static void setJUserInfo(String jUserInfo) {
		JUserInfo = jUserInfo;
	}
	
	public static String getJServerIp() {
		return JServerIp;
	}
	public static void setJServerIp(String jServerIp) {
		JServerIp = jServerIp;
	}
	public static String getJServerPort() {
		return JServerPort;
	}
	public static void setJServerPort(String jServerPort) {
		JServerPort = jServerPort;
	}
	/**
	 * Returns null until setAndroidContext has been called.
	 */
	public static Context getAndroidContext() {
		return Jcontext;
	}
	public static void setAndroidContext(Context androidcontext) {
		Jcontext = androidcontext;
	}
	public static String getJHardType() {
		return JHardType;
	}
	public static void setJHardType(String jhardtype) {
		JHardType = jhardtype;
	}
	public static String getJHardPassword() {
		return JHardPassword;
	}
	public static void setJHardPassword(String jhardpassword) {
		JHardPassword = jhardpassword;
	}
	public static String getJKeyInterface() {
		return JKeyInterface;
	}
	public static void setJKeyInterface(String jkeyinterface) {
		JKeyInterface = jkeyinterface;
	}
	public static String getJSymmetricalgId() {
		return JSymmetricalgId;
	}
	public static void setJSymmetricalgId(String symmetricalgId) {
		JSymmetricalgId = symmetricalgId;
	}
	/**
	 * JitModel安装目录
	 */
	private static String JitModelPath = "";
	/**
	 * JitModelApp安装目录
	 */
	private static String JitModelAppPath = "";
	public static String getJitModelPath() {
		return JitModelPath;
	}
	public static void setJitModelPath(String jitModelPath) {
		JitModelPath = jitModelPath;
	}
	public static String getJitModelAppPath() {
		return JitModelAppPath;
	}
	/**
	 * The parameter has the same name as the field, so the class-qualified name is what makes this
	 * assign the static field instead of the parameter.
	 */
	public static void setJitModelAppPath(String JitModelAppPath) {
		PKIConstant.JitModelAppPath = JitModelAppPath;
	}
	public static String getJBLUETOOTHDEVNAME() {
		return JBLUETOOTHDEVNAME;
	}
	public static void setJBLUETOOTHDEVNAME(String BLUETOOTHDEVNAME) {
		JBLUETOOTHDEVNAME = BLUETOOTHDEVNAME;
	}
	public static String getJAdminPassword() {
		return JAdminPassword;
	}
	public static void setJAdminPassword(String adminPassword) {
		JAdminPassword = adminPassword;
	}
}
