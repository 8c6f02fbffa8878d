/*
 * Maps certificate error codes to user-facing texts. The table is filled once when the class loads
 * and is only read afterwards. PNXCertException takes its description from getDec when it is given
 * none.
 */
package cn.com.talvevo.mctk.cert.constant;

import java.util.HashMap;
import java.util.Map;

/**
 * Texts of the certificate error codes.
 */
public class CertExceptionCodeDec {

	private static final Map<String, String> DEC = new HashMap<String, String>();

	static {
		DEC.put("C0100001", "读取证书列表失败");
		DEC.put("C0100002", "获取证书列表异常");
		DEC.put("C0100101", "证书不存在");
		DEC.put("C0100102", "用户名为空");
		DEC.put("C0100103", "申请证书失败");
		DEC.put("C0100104", "证书密码错误");
		DEC.put("C0100105", "证书下载数据不完整");
		DEC.put("C0100106", "短信验证码错误");
		DEC.put("C0100107", "生成SM2证书请求失败");
		DEC.put("C0100108", "生成RSA证书请求失败");
		DEC.put("C0100109", "计算公钥摘要失败");
		DEC.put("C0100110", "保存证书失败");
		DEC.put("C0100111", "导入证书失败");
		DEC.put("C0100112", "导出证书失败");
		DEC.put("C0100113", "证书与请求不匹配");
		DEC.put("C0100114", "不支持的操作");
		DEC.put("C0100115", "证书验证失败");
		DEC.put("C0100116", "证书不属于本设备");
		DEC.put("C0100125", "缺少设备类型");
		DEC.put("C0100126", "手机号为空");
		DEC.put("C0100127", "发送短信验证码失败");
		DEC.put("C0100128", "短信验证码或PIN码为空");
		DEC.put("C0100129", "验证码错误");
		DEC.put("C0100133", "服务器无响应数据");
		DEC.put("C0100301", "删除证书失败");
		DEC.put("C0100401", "修改证书密码失败");
		DEC.put("C0100402", "修改证书密码异常");
		DEC.put("C0100501", "未连接密钥设备");
		DEC.put("C1111111", "未知错误");
	}

	public static String getDec(String code) {
		String dec = DEC.get(code);
		// An unlisted code, or null, gets a fallback text followed by the code itself, so getDec
		// never returns null.
		return dec == null ? "未知错误码 " + code : dec;
	}
}
