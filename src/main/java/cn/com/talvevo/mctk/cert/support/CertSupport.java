package cn.com.talvevo.mctk.cert.support;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.com.talvevo.mctk.cert.constant.CertAndroidAttrEnum;
import cn.com.talvevo.mctk.cert.constant.CertAttrEnum;
import cn.com.talvevo.mctk.cert.constant.CertExceptionCodeDec;
import cn.com.talvevo.mctk.cert.exception.PNXCertException;
import cn.com.talvevo.mctk.cert.handler.ICertHandler;
import cn.com.talvevo.mctk.cert.manager.CertManager;
import cn.com.talvevo.mctk.cert.pojo.ApplicationCodes;
import cn.com.talvevo.mctk.cert.pojo.CertChange;
import cn.com.talvevo.mctk.cert.pojo.CertEntry;
import cn.com.talvevo.mctk.cert.pojo.CertExportEntry;
import cn.com.talvevo.mctk.cert.pojo.CertResponse;
import cn.com.talvevo.mctk.cert.pojo.P10Enum;
import cn.com.talvevo.mctk.cert.pojo.SelfCert;
import cn.com.talvevo.mctk.cert.pojo.SelfCertAlias;
import cn.com.talvevo.mctk.cert.pojo.UserAndorg;
import cn.com.talvevo.mctk.common.exception.PNXClientException;
import cn.com.talvevo.mctk.common.support.PNXClientSupport;
import cn.com.talvevo.mctk.common.util.CodeUtil;
import cn.com.talvevo.mctk.common.util.CommonUtil;
import cn.com.talvevo.mctk.log.config.MLog;
import cn.com.talvevo.mctk.net.exception.NetException;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 证书模块支撑类
 * <p>
 * CertSupport cl = new CertSupport();
 */
public class CertSupport extends PNXClientSupport<CertManager> {
	/**
	 * 初始化证书服务，必须在使用其他函数前调用该函数
	 */
	public CertSupport() {
		// Each instance creates its own CertManager. Handlers and state set on one CertSupport are
		// not visible to another.
		super(new CertManager());
	}

	/**
	 * 设置证书回调处理
	 *
	 * @param handler 证书处理回调
	 */
	public void setCertHandler(ICertHandler handler) {
		// The handler is stored on this instance's manager only. It has to be set again on any new
		// CertSupport.
		pnxManager.setCertHandler(handler);
	}

	/*************对外开放的API********************/

	/**
	 * 生成指定长度的验证字符
	 *
	 * @param identifyCodeLen 验证字符的长度
	 * @return 验证字符
	 */
	public String getIdentifyCode(int identifyCodeLen) {
		return CodeUtil.createIdentifyCode(identifyCodeLen);
	}

	/**
	 * 获取证书列表
	 *
	 * @return 返回证书列表
	 * @throws PNXCertException
	 */
	public List<CertEntry> getCertList() throws PNXCertException {
		return pnxManager.getCertList();
	}

	/**
	 * 请求证书接口
	 * <p>
	 * //bIssueAuth 是否发证授权 //ukeyDriver 产品型号 //objectid 申请证书策略 //bIsEncrypted
	 * 是否需要加密证书 //keyType 密钥类型 //sKeyLength 证书密钥长度 //sKeyUsage 证书密钥用途
	 * //sUserID 用户唯一标识（必填）例如用户手机号/身份证号 //sCertDN 证书dn
	 * //timeoutData 超时时间 单位：秒
	 *
	 * @param sDeviceID 设备编号 屏幕宽度+屏幕高度+手机ID+手机MAC地址（无则获取手机型号代替）+手机串号（无则获取手机型号代替）
	 * @param sLoginName 用户登录名 例如：zhangsan
	 * @param sPassWord 证书密码 例如：1234aabb
	 * @return boolean
	 * @throws
	 */
	public boolean requestCertFromCMS(String sDeviceID, String sLoginName,
	                                  String sPassWord) throws PNXCertException, NetException {
		// objectID 申请证书策略 //数字证书策略(默认基础型 非国密RSA 1024)
		return requestCert(sDeviceID, sLoginName, sPassWord, 50625, 1024);
	}

	/**
	 * 请求证书接口
	 * <p>
	 * //bIssueAuth 是否发证授权 //ukeyDriver 产品型号
	 * //objectID 申请证书策略
	 * //bIsEncrypted 是否需要加密证书
	 * //keyType 密钥类型
	 * //sKeyLength 证书密钥长度
	 * //sKeyUsage 证书密钥用途
	 * //sUserID 用户唯一标识（必填）例如用户手机号/身份证号
	 * //sCertDN 证书dn
	 * //timeoutData 超时时间 单位：秒
	 *
	 * @param sDeviceID 设备编号 屏幕宽度+屏幕高度+手机ID+手机MAC地址（无则获取手机型号代替）+手机串号（无则获取手机型号代替）
	 * @param sLoginName 用户登录名 例如：zhangsan
	 * @param sPassWord 证书密码 例如：1234aabb
	 * @param sKeyLength   密钥长度 810（RSA 1024位）
	 *                     813（RSA 2048位）
	 *                     803（SM2 ）
	 * @return boolean
	 * @throws
	 */
	public boolean requestCertFromCMS(String sDeviceID, String sLoginName,
	                                  String sPassWord, int sKeyLength) throws PNXCertException, NetException {

		// objectID 申请证书策略 //数字证书策略(默认基础型 非国密RSA 1024)
		return requestCert(sDeviceID, sLoginName, sPassWord, 50625, sKeyLength, null);
	}

	/**
	 * 请求证书接口
	 * <p>
	 * //bIssueAuth 是否发证授权 //ukeyDriver 产品型号
	 * //objectID 申请证书策略
	 * //bIsEncrypted 是否需要加密证书
	 * //keyType 密钥类型
	 * //sKeyLength 证书密钥长度
	 * //sKeyUsage 证书密钥用途
	 * //sUserID 用户唯一标识（必填）例如用户手机号/身份证号
	 * //sCertDN 证书dn
	 * //timeoutData 超时时间 单位：秒
	 *
	 * @param sDeviceID 设备编号 屏幕宽度+屏幕高度+手机ID+手机MAC地址（无则获取手机型号代替）+手机串号（无则获取手机型号代替）
	 * @param sLoginName 用户登录名 例如：zhangsan
	 * @param sPassWord 证书密码 例如：1234aabb
	 * @param keyLength   密钥长度 810（RSA 1024位）
	 *                    813（RSA 2048位）
	 *                    803（SM2 ）
	 * @param extensionMap   参数说明<br/>
	 *                                               projectType<br/>
	 *                                               providerCQ  整合协同<br/>
	 *                                               providerTG  TG证书申请<br/>
	 *                                               peopleOrDevice<br/>
	 *                                               超级证书参数<br/>
	 *                                               "Device"    设备证书<br/>
	 *                                               "People"    人员证书<br/>
	 *
	 * @return boolean
	 * @throws
	 */
	public boolean requestCertFromCMS(String sDeviceID, String sLoginName,
	                                  String sPassWord, int keyLength,EnumMap<CertAndroidAttrEnum,String> extensionMap) throws PNXCertException, NetException {

		// objectID 申请证书策略 //数字证书策略(默认基础型 非国密RSA 1024)
		return requestCert(sDeviceID, sLoginName, sPassWord, 50625, keyLength,extensionMap);
	}
	/**
	 * 请求证书接口
	 * @param sDeviceID   设备编号 屏幕宽度+屏幕高度+手机ID+手机MAC地址（无则获取手机型号代替）+手机串号（无则获取手机型号代替）
	 * @param sLoginName  用户登录名 例如：zhangsan
	 * @param sPassWord   证书密码 例如：1234aabb
	 * @param appID       appID 申请证书策略
	 *                    数字证书策略(默认基础型 非国密RSA 1024) 50625
	 *                    数字证书策略(国密证书策略)
	 * @param keyLength   密钥长度 810（RSA 1024位）
	 *                    813（RSA 2048位）
	 *                    803（SM2 ）
	 * @return boolean
	 * @throws
	 */

	public boolean requestCert(String sDeviceID, String sLoginName,
	                           String sPassWord, int appID, int keyLength) throws PNXCertException, NetException {
		// This delegates to the extension-map overload with a null map. That overload is where all
		// the RSA request overloads in this class end up.
		return requestCert(sDeviceID, sLoginName, sPassWord, appID, keyLength, null);
	}

	/**
	 * The extension map may be null and is forwarded unchanged to genRSACert.
	 */
	public boolean requestCert(String sDeviceID, String sLoginName,
	                           String sPassWord, int appID, int keyLength,EnumMap<CertAndroidAttrEnum,String> extensionMap) throws PNXCertException, NetException {

		return pnxManager.genRSACert(sDeviceID, sLoginName, sPassWord, appID, keyLength, extensionMap);
	}

    /**
     *
     * @param sDeviceID 设备编号 Android ID
     * @param sLoginName 用户登录名 例如：zhangsan
     * @param sPassWord 证书密码 例如：1234aabb
     * @param appID    数字证书策略(默认基础型 非国密RSA 1024)
     *                                                          数字证书策略(国密证书策略)
     * @param keyLength 1024、2048、512、256
     * @param SubjectDN 用户dn附加属性 [
     "businesslicense":统一社会信用代码,
     "region":地区信息码,
     "organizationunits":机构信息码,
     "credentialtype":证件类型码,
     "credentialnumber":证件代码,
     "codeOriginal":原始信息编码,
     ]
     * @return boolean
     * @throws
     */
    public boolean requestCertWithAttribute(String sDeviceID, String sLoginName,
                               String sPassWord, int appID, int keyLength, Map<String, String> SubjectDN) throws PNXCertException, NetException {
       // SubjectDN is the String-keyed attribute map described above. It is passed through without
       // checks.
       return pnxManager.genRSACertWithAttribute(sDeviceID,sLoginName,sPassWord,appID,keyLength,SubjectDN);
    }





	/**
	 * RSA扩展接口
	 * @param sUserId 设备号
	 * @param sLoginName 用户信息
	 * @param sPassWord 证书密码
	 * @param appID    数字证书策略(默认基础型 非国密RSA 1024)
	 *                     数字证书策略(国密证书策略)
	 * @param subjectDN  用户dn附加属性 [
	 * "businesslicense":统一社会信用代码,
	 * "region":地区信息码,
	 * "organizationunits":机构信息码,
	 * "credentialtype":证件类型码,
	 * "credentialnumber":证件代码,
	 * "codeOriginal":原始信息编码,
	 * ]
	 * @param keyLength 512,1024,2048
	 * @param keyUsageText 证书密钥用途 keyUsageTextXor
	 *  UKEY_CERT_KEYUSAGE_ENCRYPT "服务器认证、加密"
	 *  UKEY_CERT_KEYUSAGE_SIGN "数字签名"
	 * @param caName 手持设备没有这个属性
	 * @param extensionMap 扩展属性
	 *
	 * @return
	 * @throws PNXCertException
	 * @throws NetException
	 */
	public boolean requestCert(String sUserId, String sLoginName, String sPassWord, int appID,String subjectDN, int keyLength, String keyUsageText, int keyUsageTextXor, String caName,EnumMap<CertAndroidAttrEnum,String> extensionMap) throws PNXCertException, NetException {
		// The arguments are forwarded in the same order. keyUsageText and keyUsageTextXor both go
		// to the manager unchanged.
		return pnxManager.genRSACertWithSubject(sUserId,sLoginName,sPassWord,appID,subjectDN,keyLength,keyUsageText,keyUsageTextXor,caName,extensionMap);


	}
    public boolean upgradeWMRSACert(String oldIssSN,String newlUserId,String pin, int appID,String DN, String caName ,int keyLength, String keyUsages, Map<CertAndroidAttrEnum,String> extensionMap) throws  PNXCertException, NetException{

     // An empty string fills the manager's third argument. The remaining arguments keep their
     // order apart from that insertion.
     return pnxManager.upgradeWMRSACert(oldIssSN,newlUserId,"",pin,appID,DN,caName,keyLength,keyUsages,extensionMap);
    }
/**
     *
     * @param sDeviceID 设备编号 Android ID
     * @param sLoginName 用户登录名 例如：zhangsan
     * @param sPassWord 证书密码 例如：1234aabb
     * @param appID    数字证书策略(默认基础型 非国密RSA 1024)
     *    数字证书策略(国密证书策略)
     * @param keyLength 1024、2048、512、256
     * @param extensionMap    param:证书扩展属性，选用 key:证书属性值 value:属性值
     * @return 证书别名
     * @throws
     */
    public String genRSACertWithAlias(String sDeviceID, String sLoginName,
                                     String sPassWord, int appID, int keyLength, EnumMap<CertAndroidAttrEnum,String> extensionMap) throws PNXCertException, NetException {
       // This returns the alias produced by the manager rather than a success flag.
       return pnxManager.genRSACertWithAlias(sDeviceID,sLoginName,sPassWord,appID,keyLength,extensionMap);
    }
	@Deprecated
	public boolean DeleteAllCert(Context context,String pin,String certId) throws PNXCertException  {
		// This always throws an unchecked RuntimeException, whatever the arguments. Callers that
		// catch only PNXCertException will not catch it.
		throw new RuntimeException("stub");
	}

	/**
	 * 函数说明：获取证书保护口令，此函数为测试用函数
	 *
	 * @param certId 证书编号
	 * @return String 证书保护口令
	 */
	public String GetCertPassword(Context context, String certId) throws PNXCertException {
		// certId is ignored. The value comes from the private "SP" preferences under
		// "certpassword". An empty string is returned when nothing is stored.
		SharedPreferences sp = context.getSharedPreferences("SP", Context.MODE_PRIVATE);
		return sp.getString("certpassword", "");
	}


	/**
	 * 请求国密证书接口
	 *
	 * @param sDeviceID   设备编号 屏幕宽度+屏幕高度+手机ID+手机MAC地址（无则获取手机型号代替）+手机串号（无则获取手机型号代替）
	 * @param sLoginName  用户登录名 例如：zhangsan
	 * @param sPassWord   证书密码 例如：1234aabb
	 * @param appID       数字证书策略(默认基础型 非国密RSA 1024) 50625
	 *                    数字证书策略(国密证书策略)
	 * @return boolean
	 * @throws
	 */
	public boolean requestSM2Cert(String sDeviceID, String sLoginName,
	                              String sPassWord, int appID) throws PNXCertException, NetException {

		// This delegates with a null extension map. The five-argument overload is the one that
		// reaches genSM2Cert.
		return requestSM2Cert(sDeviceID, sLoginName, sPassWord, appID, null);
	}

	public boolean requestSM2Cert(String sDeviceID, String sLoginName,
	                              String sPassWord, int appID,EnumMap<CertAndroidAttrEnum,String> extensionMap) throws PNXCertException, NetException {

		// The extension map may be null and is forwarded unchanged.
		return pnxManager.genSM2Cert(sDeviceID, sLoginName, sPassWord, appID,extensionMap);
	}
    public boolean requestSM2CertWithAttribute(String sDeviceID, String sLoginName,
                                                    String sPassWord, int appID, Map<String, String> SubjectDN) throws PNXCertException, NetException {
        // This is the same pass-through of the String-keyed attribute map as the RSA variant.
        return pnxManager.genSM2CertWithAttribute(sDeviceID, sLoginName, sPassWord, appID,SubjectDN);

    }
    public String requestSM2CertWitchAlias(String sDeviceID, String sLoginName,
                                                                String sPassWord, int appID, EnumMap<CertAndroidAttrEnum,String> extensionMap) throws PNXCertException, NetException {
        // This returns the alias from the manager, like genRSACertWithAlias.
        return pnxManager.genSM2CertWithAlias(sDeviceID,sLoginName,sPassWord,appID,extensionMap);
	}

	/**
	 * 请求国密证书接口
	 *
	 * @param sDeviceID  设备编号 屏幕宽度+屏幕高度+手机ID+手机MAC地址（无则获取手机型号代替）+手机串号（无则获取手机型号代替）
	 * @param sLoginName 用户登录名 例如：zhangsan
	 * @param sPassWord  证书密码 例如：1234aabb
	 * @return boolean
	 * @throws
	 */
	public boolean requestSM2CertFromMCS(String sDeviceID,
	                                     String sLoginName, String sPassWord)
			throws PNXCertException, NetException {

		// objectID 申请证书策略 //数字证书策略(默认基础型 非国密RSA 1024)
		return pnxManager.genSM2Cert(sDeviceID, sLoginName,
				sPassWord, 50625);
	}

	/**
	 * This deletes by serial number without a PIN. It is protected, so public callers only reach
	 * it through deleteCertWithIdentifyCode.
	 */
	protected boolean deleteCert(String keySN) throws PNXCertException {
		return pnxManager.deleteCert(keySN);
	}

	/**
	 * 函数说明 删除证书（以证书序列号为唯一标识）
	 *
	 * @param keySN   证书编号
	 * @param userPin 证书密匙
	 * @return
	 * @throws
	 */
	public boolean deleteCert(String keySN, String userPin)
			throws PNXCertException {
		return pnxManager.deleteCert(keySN, userPin);
	}

	//带验证码的删除功能
	public boolean deleteCertWithIdentifyCode(String keySN, String identifyCode)
			throws PNXCertException {
		// A rejected identify code returns false without touching the certificate, so a false
		// result does not say whether the certificate exists. The delete itself uses the PIN-less
		// deleteCert.
		if (CodeUtil.verifyIdentifyCode(identifyCode)) {
			return deleteCert(keySN);
		} else {
			return false;
		}
	}

	/**
	 * @param oldPin
	 * @param newPin
	 * @return boolean
	 * @throws
	 * @Mehtod: changeJHardPin
	 * @Description: 修改设备PIN码
	 */
	public boolean changeJHardPin(String oldPin, String newPin) throws PNXCertException {
		// This uses the same manager call as changeCertPassword. The only difference is an empty
		// login name instead of a caller-supplied one.
		return pnxManager.changeCertPwd("", oldPin, newPin);
	}

	/**
	 * 函数说明 证书修改密码
	 *
	 * @param sLoginName 用户信息
	 * @param oldPin     老的证书密码
	 * @param newPin     新的证书密码
	 * @return boolean
	 * @throws
	 */

	public boolean changeCertPassword(String sLoginName, String oldPin,
	                                  String newPin) throws PNXCertException {
		return pnxManager.changeCertPwd(sLoginName, oldPin, newPin);
	}


	/**
	 * 获取证书文件存储路径
	 *
	 * @param loginName 证书设备信息标识
	 * @param password  证书密码
	 * @return String   返回证书文件路径
	 * @throws
	 */
	public String getCertFilePath(String loginName, String password) throws PNXCertException {
		return pnxManager.getCertPfxFilePath(loginName, password);
	}

	/**
	 * 获取设备id（mac地址）
	 *
	 * @return
	 * @throws
	 */
	public String getDeviceID(Activity activity) {
		// The result depends on what CommonUtil reads from the device. It is not derived from the
		// longer device-ID recipe described for the request methods.
		return CommonUtil.getLocalMacAddress(activity);
	}


	/**
	 * 函数说明：导出证书包
	 *
	 * @param keySN    证书密匙
	 * @param keyPin   证书密码
	 * @param fileName 文件名称
	 * @return boolean
	 * @throws
	 */
	@Deprecated
	public boolean exportCert(String keySN, String keyPin, String fileName) throws PNXCertException {
		return pnxManager.exportP12File(keySN, keyPin, fileName);
	}

	/**
	 * sm2证书导出方法
	 *
	 * @param keySN    证书序列号
	 * @param keyPin   证书密码
	 * @param uuidName 证书名称
	 * @return 是否导出成功
	 * @throws PNXCertException
	 */
	public boolean exportSm2Cert(String keySN, String keyPin, String uuidName) throws PNXCertException {
		return pnxManager.exportSm2P12File(keySN, keyPin, uuidName);

	}

	/**
	 * 导出sm2证书数据
	 * @param keySN
	 * @param keyPin
	 * @return
	 * @throws PNXCertException
	 */
	public CertExportEntry exportsm2CertData(String keySN, String keyPin) throws PNXCertException {
		return pnxManager.exportsm2CertData(keySN, keyPin);

	}

	/**
	 * 导出RSA证书数据
	 * @param keySN
	 * @param keyPin
	 * @return
	 * @throws PNXCertException
	 */
	public CertExportEntry exportRsaCertData(String keySN, String keyPin) throws PNXCertException {
		return pnxManager.exportRsaCertData(keySN, keyPin);

	}

	/**
	 * 接口名称：证书更新
	 * 接口描述：
	 * 接口参数：证书登陆信息，证书密码、设备编号
	 * 返回结果：成功：true；失败：false
	 *
	 * @param sLoginName 证书登陆信息
	 * @param oldPin     证书密码
	 * @param deviceID   设备ID
	 * @return
	 * @throws
	 */
	public boolean upgradeRSACert(String sLoginName, String oldPin,
	                              String deviceID, String pin) throws PNXCertException, NetException {

		return upgradeRSACert(sLoginName, oldPin, deviceID, pin, 50625);
	}

	/**
	 * 接口名称：证书更新
	 * 接口描述：
	 * 接口参数：证书登陆信息，证书密码、设备编号
	 * 返回结果：成功：true；失败：false
	 *
	 * @param sLoginName 证书登陆信息
	 * @param oldPin     证书密码
	 * @param deviceID   设备ID
	 * @return
	 * @throws
	 */
	public boolean upgradeRSACert(String sLoginName, String oldPin,
	                              String deviceID, String pin, int appID) throws PNXCertException, NetException {
		// An empty string fills the manager's second argument, between sLoginName and oldPin.
		return pnxManager.upgradeRSACert(sLoginName, "", oldPin, deviceID, pin, appID);
	}

	/**
	 * 接口名称：证书更新
	 * 接口描述：
	 * 接口参数：证书登陆信息，证书密码、设备编号
	 * 返回结果：成功：true；失败：false
	 *
	 * @param sLoginName 证书登陆信息
	 * @param oldPin     证书密码
	 * @param deviceID   设备ID
	 * @return
	 * @throws
	 */
	public boolean upgradeSM2Cert(String sLoginName, String oldPin,
	                              String deviceID, String pin) throws PNXCertException, NetException {
		return upgradeSM2Cert(sLoginName, oldPin, deviceID, pin, 50625);
	}

	/**
	 * 接口名称：证书更新
	 * 接口描述：
	 * 接口参数：证书登陆信息，证书密码、设备编号
	 * 返回结果：成功：true；失败：false
	 *
	 * @param sLoginName 证书登陆信息
	 * @param oldPin     证书密码
	 * @param deviceID   设备ID
	 * @return
	 * @throws
	 */
	public boolean upgradeSM2Cert(String sLoginName, String oldPin,
	                              String deviceID, String pin, int appID) throws PNXCertException, NetException {
		// This is the same argument layout as upgradeRSACert: an empty string is inserted after
		// sLoginName.
		return pnxManager.upgradeSM2Cert(sLoginName, "", oldPin, deviceID, pin, appID);
	}

	/**
	 * 升级证书接口
	 *
	 * @param sLoginName 用户登录名
	 * @param oldPin     老的证书密码
	 * @return boolean
	 * @throws
	 */
	public boolean upgradeAllCert(String sLoginName, String oldPin, String deviceID, String pin) throws PNXCertException, NetException {
		// This is the same manager call as the five-argument overload, with the default appID
		// 50625.
		return pnxManager.upgradeAllCertAdpter(sLoginName, oldPin, deviceID, pin, 50625);
	}

	/**
	 * 升级证书接口
	 *
	 * @param sLoginName 用户登录名
	 * @param oldPin     老的证书密码
	 * @return boolean
	 * @throws
	 */
	public boolean upgradeAllCert(String sLoginName, String oldPin, String deviceID, int appID, String pin) throws PNXCertException, NetException {
		// Here appID comes before pin, but the manager takes pin before appID. Swapping the
		// parameter list to match the four-argument overload would silently change callers.
		return pnxManager.upgradeAllCertAdpter(sLoginName, oldPin, deviceID, pin, appID);
	}

	/**
	 * 发送短信验证码
	 *
	 * @param sLoginName   用户登录名
	 * @param sCertPassWD  证书口令
	 * @param sPhoneNumber 手机号码
	 * @param sIdentifyCode 验证码
	 * @param appId
	 * @return
	 * @throws PNXCertException
	 */
	public void sendSmsWithIdentifyCode(String sLoginName,
	                                    String sCertPassWD, String sPhoneNumber,String sIdentifyCode,int appId)
			throws PNXCertException, PNXClientException {
		pnxManager.sendSmsWithIdentifyCode(sLoginName, sCertPassWD, sPhoneNumber,sIdentifyCode,
				appId);
	}

	/**
	 * 发送短信验证码
	 *
	 * @param sLoginName   用户登录名
	 * @param sCertPassWD  证书口令
	 * @param sPhoneNumber 手机号码
	 * @param sIdentifyCode   验证码
	 * @return
	 * @throws PNXCertException
	 */
	public void sendSmsWithIdentifyCode(String sLoginName,
	                                    String sCertPassWD, String sPhoneNumber,String sIdentifyCode)
			throws PNXCertException, PNXClientException {
		// The default appID 50625 is the same one used by the other defaulting overloads in this
		// class.
		sendSmsWithIdentifyCode(sLoginName, sCertPassWD, sPhoneNumber,sIdentifyCode,50625);
	}

	/**
	 * 发送短信验证码
	 *
	 * @param sLoginName   用户登录名
	 * @param sCertPassWD  证书口令
	 * @param sPhoneNumber 手机号码
	 * @param sIdentifyCode   验证码
	 * @param smsCode 短信验证码
	 * @return
	 * @throws PNXCertException
	 */
	public void sendSmsWithIdentifyCode(String sLoginName,
	                                    String sCertPassWD, String sPhoneNumber,String sIdentifyCode,String smsCode)
			throws PNXCertException, PNXClientException {
		// This forwards to the overload that rejects an empty smsCode, so the same check applies
		// here.
		sendSmsWithIdentifyCode(sLoginName, sCertPassWD, sPhoneNumber,sIdentifyCode,50625,smsCode);
	}


	/**
	 * 发送短信验证码
	 *
	 * @param sLoginName   用户登录名
	 * @param sCertPassWD  证书口令
	 * @param sPhoneNumber 手机号码
	 * @param sIdentifyCode 验证码
	 * @param appId
	 * @param smsCode 短信验证码，不能为空
	 * @return
	 * @throws PNXCertException
	 */
	public void sendSmsWithIdentifyCode(String sLoginName,
	                                    String sCertPassWD, String sPhoneNumber,String sIdentifyCode,int appId,String smsCode)
			throws PNXCertException, PNXClientException {
		// Only this overload, and those forwarding to it, reject an empty or null smsCode. The
		// check happens before any manager call. The HashMap and EnumMap overloads forward smsCode
		// unchecked.
		if (TextUtils.isEmpty(smsCode)){
			// C0100128 is the same code asySelfCertReq uses for an empty pin. Both cases therefore
			// map to the same text in getErrorInfo.
			throw  new PNXCertException("C0100128");
		}
		pnxManager.sendSmsWithIdentifyCode(sLoginName, sCertPassWD, sPhoneNumber,sIdentifyCode,
				appId,smsCode);
	}

	/**
	 * 发送短信验证码
	 *
	 * @param sLoginName   用户登录名
	 * @param sCertPassWD  证书口令
	 * @param sPhoneNumber 手机号码
	 * @param identifyCode   验证码
	 * @param smsCode 短信验证码
	 * @param map
	 * param: requestID 请求ID
	 * @return
	 * @throws PNXCertException
	 */
	public void sendSmsWithIdentifyCode(
			String sLoginName, String sCertPassWD,
			String sPhoneNumber, String identifyCode, String smsCode, HashMap<String, String> map)
			throws PNXCertException {
		// The default appID 50625 is inserted, and the HashMap is forwarded unchanged.
		sendSmsWithIdentifyCode(sLoginName, sCertPassWD, sPhoneNumber,identifyCode,50625,  smsCode,map);
	}
	/**
	 * 发送短信验证码
	 *
	 * @param sLoginName   用户登录名
	 * @param sCertPassWD  证书口令
	 * @param sPhoneNumber 手机号码
	 * @param identifyCode   验证码
	 * @param smsCode 短信验证码
	 * @param map
	 * @param appId
	 param:证书扩展属性，选用 key:证书属性值 value:属性值
	 param:requestID 请求ID
	 * @return
	 * @throws PNXCertException
	 */
	public void sendSmsWithIdentifyCode(
			String sLoginName, String sCertPassWD,
			String sPhoneNumber, String identifyCode, int appId, String smsCode, HashMap<String, String> map)
			throws PNXCertException {
		// The HashMap is passed through as is, including null.
		pnxManager.sendSmsWithIdentifyCode(sLoginName, sCertPassWD, sPhoneNumber,identifyCode, appId,  smsCode,map);
	}

	/**
	 * 发送短信验证码
	 * @param sLoginName   用户登录名
	 * @param sCertPassWD  证书口令
	 * @param sPhoneNumber 手机号码
	 * @param identifyCode   验证码
	 * @param smsCode 短信验证码
	 * @param map
	 * @param appId
	 * EnumMap<CertAttrEnum,String> map
	 param:证书扩展属性，选用 key:证书属性值 value:属性值
	 param:requestID 请求ID
	 * @return
	 * @throws PNXCertException
	 */
	public void sendSmsWithIdentifyCode(
			String sLoginName, String sCertPassWD,
			String sPhoneNumber, String identifyCode, int appId, String smsCode, EnumMap<CertAttrEnum,String> map)
			throws PNXCertException {
		// A null EnumMap is passed on as a null map rather than converted. getCertAttrMap is only
		// reached when the map is present.
		Map<String,String> hashMap = null ;
		if (map != null){
			// The EnumMap keys are converted to the String-keyed map the manager's send call
			// expects.
			hashMap = pnxManager.getCertAttrMap(map);
		}
		pnxManager.sendSmsWithIdentifyCode(sLoginName, sCertPassWD, sPhoneNumber,identifyCode, appId,  smsCode,hashMap);
	}

	/**
	 * 获取验证码
	 * @param sLoginName 用户名
	 * @param sCertPassWD password
	 * @param sPhoneNumber phonenumber
	 * @param verificationCode verificationcode
	 * @param appId 默认为50625
	 * @param sIdentifyCode identfycode
	 * @throws PNXCertException cert exception
	 * @throws NetException net exception
	 */
	public void getSmsAuthorizeCode(String sLoginName, String sCertPassWD, String sPhoneNumber, String verificationCode, int appId, String sIdentifyCode) throws PNXCertException, NetException {

		pnxManager.getSmsAuthorizeCode(sLoginName, sCertPassWD, sPhoneNumber, verificationCode, appId, sIdentifyCode);
	}
	/**
	 * 生成证书申请自签名文件(异步)
	 * @param sLoginName
	 * @param sCertPassWD
	 * @param alisa
	 * @param pin
	 * @param map
	 param:证书扩展属性，选用 key:证书属性值 value:属性值
	 param:requestID 请求ID
	 * @return
	 * @throws
	 */
	public SelfCert asySelfCertReq(@NonNull String sLoginName, @NonNull String sCertPassWD, @NonNull String alisa, @NonNull String pin, HashMap<String, String> map) throws PNXCertException {
		// @NonNull is not enforced at run time, so an empty or null pin is checked explicitly. It
		// is logged and rejected before the manager is called. The other parameters are not
		// checked here.
		if (TextUtils.isEmpty(pin)){
			MLog.e("asySelfCertReq",CertExceptionCodeDec.getDec("C0100128"));
			throw  new PNXCertException("C0100128");
		}
		return pnxManager.asySelfCertReq(sLoginName, sCertPassWD, alisa, pin, map);
	}

	/**
	 * Asynchronous API for processing certificate applications
	 * @param selfCert : Self-signing data source
	 * @throws PNXCertException
	 */
	public void asySelfCertParse(@NonNull SelfCert selfCert) throws PNXCertException{
		pnxManager.asySelfCertParse(selfCert);
	}
	/**
	 * Asynchronous API for obtaining short messages
	 * @param sLoginName
	 * @param sCertPassWD
	 * @param sPhoneNumber
	 * @param verificationCode
	 * @return
	 * @throws PNXCertException
	 */
	public SelfCert asyGetSmsCode(@NonNull String sLoginName, @NonNull String sCertPassWD, @NonNull String sPhoneNumber, @NonNull String verificationCode) throws PNXCertException {
		return pnxManager.asyGetSmsCode(sLoginName,sCertPassWD,sPhoneNumber,verificationCode);
	}

	/**
	 * Asynchronous API for parsing the short message result
	 * @param selfCertData : Self-signing data source
	 * @throws PNXCertException
	 */
	public void asyParseSmsCode(@NonNull SelfCert selfCertData) throws PNXCertException{
		pnxManager.asyParseSmsCode(selfCertData);
	}
	/**
	 * SM2 证书申请自签名文件(异步)
	 * @param  sLoginName
	 param:证书申请信息
	 * @param  sCertPassWD
	 param:证书口令
	 * @param map
	 param:证书扩展属性，选用 key:证书属性值 value:属性值
	 * @return
	 * @throws PNXCertException
	 */
	public SelfCertAlias asyGenSm2Cert(@NonNull String sLoginName, @NonNull String sCertPassWD, EnumMap<CertAndroidAttrEnum,String> map) throws PNXCertException {
		return  pnxManager.asyGenSM2Cert(sLoginName,sCertPassWD,map);
	}

	/**
	 * sm2 导入证书(异步)
	 * @param   selfCertAlisaData
	 param:数据源自签名 （alisa 证书别名）
	 * @throws :
	 */
	public void asyImportSm2Cert(@NonNull final SelfCertAlias selfCertAlisaData) throws PNXCertException{
		pnxManager.asyImportSM2Cert(selfCertAlisaData);
	}

	/**
	 * 生成asyGenRSACert自签名(异步)
	 * @param  sLoginName
	 * @param  sCertPassWD
	 * @param  keyLen
	 * @param map
	 * <li>     param:证书扩展属性，选用 key:证书属性值 value:属性值
	 * @return
	 * @throws PNXCertException
	 */
	public SelfCertAlias asyGenRsaCert(@NonNull String sLoginName, @NonNull String sCertPassWD,  int keyLen ,EnumMap<CertAndroidAttrEnum,String> map) throws PNXCertException {
		return pnxManager.asyGenRsaCert(sLoginName,sCertPassWD,keyLen,map);
	}

	/**
	 * 导入RSA证书
	 * @param selfCertAlisaData : 数据源自签名 （alisa 证书别名）
	 */
	public void asyImportRsaCert(@NonNull final SelfCertAlias selfCertAlisaData) throws PNXCertException{
		pnxManager.asyImportRSACert(selfCertAlisaData);
	}

	/**
	 * 函数说明：导入证书
	 * @param filePath 证书包所在路径
	 * @param certPWD  证书密码
	 * @return
	 */
	public void importCert(String filePath, String certPWD) throws PNXCertException {
		// certPWD is passed for both password arguments of importP12, so the two can never differ
		// through this method.
		pnxManager.importP12(filePath, certPWD, certPWD);
	}

	/**
	 * 函数说明：导入sm2证书
	 * @param certData 证书包流
	 * @param certPWD  证书密码
	 * @return
	 */
	public void importSmCert(byte[] certData, String certPWD) throws PNXCertException{
		pnxManager.importSm2P12(certData,certPWD);
	}
	/**
	 * 验证证书PWD是否正确
	 * @param pin
	 * @param password
	 * @return
	 * @throws PNXCertException
	 */
	public boolean verifyPwd(String pin, String password) throws PNXCertException{
		return   pnxManager.verifyPwd(pin,password);
	}

	/**
	 * 根据凭证生成P10请求
	 */
	public String requestP10WitchCredential(String credential, String password, int appId, String userPin) throws PNXCertException {
		return pnxManager.requestP10WitchCredential(credential, password, appId, userPin);
	}

	@Deprecated
	public CertResponse getCertResponse(String sDeviceID, String sLoginName, String sPassWord, int appID, int keyLength) throws Exception {
		// This declares the broad Exception type, so callers must catch Exception rather than only
		// the certificate and network exceptions.
		return pnxManager.getCertResponse(sDeviceID, sLoginName, sPassWord, appID, keyLength);
	}

	/**
	 * 通过p7b导入证书，前两个参数按相反顺序传给管理器
	 */
	public boolean importCertWithP7b(String keySN, String alias, String p7b, String encCert, String encKey, String symAlg, String pin) throws PNXCertException {
		// The manager takes alias first and keySN second. Reordering either this call or the
		// parameter list changes which value the manager treats as the alias.
		return pnxManager.importCertWithP7b(alias, keySN, p7b, encCert, encKey, symAlg, pin);
	}

	public boolean importCertWithP7b(@NonNull String alias, @NonNull String password, @NonNull String p7b) throws PNXCertException {
		return pnxManager.importCertWithP7b(alias, password, p7b);
	}

	/**
	 * 计算证书相关的哈希数据
	 */
	public byte[] getCertHashData(byte[] data, String alg) throws PNXCertException {
		return pnxManager.getCertHashData(data, alg);
	}

	public boolean verifyCert(byte[] cert, byte[] rootCert) throws PNXCertException {
		return pnxManager.verifyCert(cert, rootCert);
	}

	public String getCKID() {
		return pnxManager.getCKID();
	}

	public String getRsaCKID() {
		return pnxManager.getRsaCKID();
	}

	/**
	 * 删除已存在的证书
	 */
	public void deleteCkID(String ckId) {
		pnxManager.deleteExistCert(ckId);
	}

	/**
	 * 证书状态变更
	 */
	public void certStatusChange(String sLoginName, String password, CertChange.Status status, CertChange.Reason reason, String deviceID, String pin, int appId) throws PNXCertException, NetException {
		pnxManager.certStatusChange(sLoginName, password, status, reason, deviceID, pin, appId);
	}

	@Override
	public String getErrorInfo(String errorCode) {
		// The same code-to-text table is used for the log message in asySelfCertReq.
		return CertExceptionCodeDec.getDec(errorCode);
	}

	public UserAndorg genMechanismWithCertSN(String certSN, String password, int appId) throws PNXCertException, NetException {
		return pnxManager.genMechanismSN(certSN, password, appId);
	}

	public UserAndorg genMechanismWithCredential(String credential, String password, String pin, int appId) throws PNXCertException, NetException {
		return pnxManager.genMechanismCredential(credential, password, pin, appId);
	}

	public ApplicationCodes getIdentifierWithPhone(String phone, String verificationCode, int appId) throws PNXCertException, NetException {
		return pnxManager.genIdentifierWithPhone(phone, verificationCode, appId);
	}

	/**
	 * This also declares Exception instead of PNXCertException.
	 */
	public boolean unLockUserPin(String adminPin) throws Exception {
		// The first argument is fixed to an empty string. Only the admin PIN comes from the
		// caller.
		return pnxManager.unLockUserPin("", adminPin);
	}

	public boolean delayAllCert(String sLoginName, String oldPin, String pin, int appId) throws PNXCertException, NetException {
		return pnxManager.delayAllCertAdapter(sLoginName, oldPin, pin, appId);
	}

	public ApplicationCodes getIdentifierPowerGuangZhou(String phone, String verificationCode, int appId) throws PNXCertException, NetException {
		return pnxManager.genIdentifierGZ(phone, verificationCode, appId);
	}

	public boolean requestSM2CertUpdate(String sDeviceID, String sLoginName, String sPassWord, int appID, String oldCertSN) throws PNXCertException, NetException {
		return pnxManager.genSM2CertUpdate(sDeviceID, sLoginName, sPassWord, appID, null, oldCertSN);
	}

	public boolean upgradeApplyAllCert(String sLoginName, String oldPin, String pin, int appId, int keyLength) throws PNXCertException, NetException {
		return pnxManager.upgradeApplyAllCertAdpter(sLoginName, oldPin, pin, appId, keyLength);
	}

	/**
	 * 根据证书别名获取P10
	 * @param p10Type P10类型
	 * @param alias 证书别名，不能为空
	 * @param password 密码，不能为空
	 */
	public final String getP10ByAlias(P10Enum p10Type, String alias, String password) throws PNXCertException {
		// alias is checked before password. Both failures share C0100108 and differ only in the
		// message text.
		if (TextUtils.isEmpty(alias)) {
			throw new PNXCertException("C0100108", "证书别名为空");
		}
		if (TextUtils.isEmpty(password)) {
			throw new PNXCertException("C0100108", "密码为空");
		}
		return pnxManager.getP10Byalias(p10Type, alias, password);
	}

	/**
	 * 根据证书别名导入证书
	 * @param alias 证书别名，不能为空
	 * @param password 密码，不能为空
	 * @param p7b p7b数据，不能为空
	 */
	public final void importCertbyAlias(String alias, String password, String p7b, String encCert, String encKey, String symAlg, String userPin) throws PNXCertException {
		// The checks run in order: alias, password, p7b. All share C0100111. encCert, encKey,
		// symAlg and userPin are passed on unchecked.
		if (TextUtils.isEmpty(alias)) {
			throw new PNXCertException("C0100111", "证书别名为空");
		}
		if (TextUtils.isEmpty(password)) {
			throw new PNXCertException("C0100111", "密码为空");
		}
		if (TextUtils.isEmpty(p7b)) {
			throw new PNXCertException("C0100111", "p7b为空");
		}
		pnxManager.importCertByAlias(alias, password, p7b, encCert, encKey, symAlg, userPin);
	}

	@Deprecated
	public CertResponse getSm2UpdateData(String sLoginName, String aliasName, String oldPin, String deviceID, String pin, int appId) throws PNXCertException, NetException {
		return pnxManager.getSm2UpdateData(sLoginName, aliasName, oldPin, deviceID, pin, appId);
	}

	@Deprecated
	public CertResponse getRSAUpdateData(String sLoginName, String aliasName, String oldPin, String deviceID, String pin, int appId) throws PNXCertException, NetException {
		return pnxManager.getRSAUpdateData(sLoginName, aliasName, oldPin, deviceID, pin, appId);
	}

	/**
	 * 申请并下载SM2证书
	 */
	public boolean applyAndDownSM2Cert(String applyName, String identifyCode, String aliasName, String password, String userPin, int appId, Map<String, String> extensionMap) throws PNXCertException, NetException {
		return pnxManager.applyAndDownSM2Cert(applyName, identifyCode, aliasName, password, userPin, appId, extensionMap);
	}

	/**
	 * 申请并下载RSA证书
	 */
	public boolean applyAndDownCert(String applyName, String identifyCode, String aliasName, String password, String userPin, int appId, int keyType, Map<String, String> extensionMap) throws PNXCertException, NetException {
		return pnxManager.applyAndDownCert(applyName, identifyCode, aliasName, password, userPin, appId, keyType, extensionMap);
	}

	/**
	 * 证书授权码 申请证书
	 * @param identifyCode 证书授权码
	 * @param applyName 申请类型，包含sm2申请国密证书，包含rsa申请RSA证书
	 * @param password  证书密码
	 * @param userPin   pin
	 * @param extensionMap 申请证书属性 key值如下
	 * deviceUniqueID     用户唯一标识（必传） <br/>
	 * identifierType 必须值为
	 * phoneText              手机验证 必传 ：</br>
	 * identification         身份证验证 必传：</br>
	 * appProjectNumber 项目编码
	 *projectType<br/>
	 *providerCQ            //CQ证书申请</br>
	 *providerTG			CTG证书申请，必须传对应device证书的设备编码值 申请onlyLogin证书使用的</br>
	 *paramString            "sfid*password"</br>
	 *peopleOrDevice<br/>
	 *超级证书参数</br>
	 *"Device"            //设备证书</br>
	 *"People"            //人员证书</br>
	 *
	 * ------------参数说明 <br/>
	 * providerCQ applicantName:姓名, applicantPhone:手机号
	 * 	providerTG SN
	 */
	public void requestCertByIdentification(String identifyCode, String applyName, String password, String userPin, int appId,int keyType,EnumMap<CertAttrEnum,String> extensionMap ) throws PNXCertException, NetException {
		// A null map stays null and is passed on to whichever apply method is chosen below.
		Map<String,String> hashMap = null ;
		if (extensionMap != null){
			hashMap = pnxManager.getCertAttrMap(extensionMap);
		}

		// "sm2" is tested before "rsa", so a name containing both takes the SM2 path. A name
		// containing neither returns without any request or error. A null applyName throws
		// NullPointerException here, after the extension map has already been converted.
		if (applyName.contains("sm2")){
			// The alias is fixed to an empty string in this overload.
			applyAndDownSM2Cert(applyName,identifyCode,"",password, userPin, appId, hashMap);
		}else if (applyName.contains("rsa")) {
			applyAndDownCert(applyName, identifyCode, "", password, userPin, appId, keyType, hashMap);
		}
	}
	/**
	 * 根据证书授权码申请双证书
	 * @param identifyCode applyName 证书授权码
	 * @param password 证书保护口令 没有可以传空 "",或者null
	 * @param userPin 证书保护口令 若为null，自动产生新pin码
	 * @param miniAppid 小程序应用号
	 * @param keyType 证书申请类型
	 * @param extensionMap 其他扩展属性 key值如下
	 * deviceUniqueID     用户唯一标识（必传） <br/>
	 * identifierType 必须值为
	 * projectType<br/>
	 * providerCQ            //CQ证书申请</br>
	 * providerTG			CTG证书申请，必须传对应device证书的设备编码值 申请onlyLogin证书使用的</br>
	 * peopleOrDevice<br/>
	 * providerTG SN
	 */
	public void requestCertByIdentification(String identifyCode, String password, String userPin,int miniAppid, int keyType,EnumMap<CertAttrEnum,String>extensionMap) throws PNXCertException, NetException {
		// A null EnumMap stays null rather than becoming an empty map. Downstream calls therefore
		// receive null extensions.
		Map<String,String> hashMap = null ;
		if (extensionMap != null){
			hashMap = pnxManager.getCertAttrMap(extensionMap);
		}
		// The SM2 request always runs first. If it throws, the RSA request is never made. If the
		// RSA request fails afterwards, the SM2 certificate has already been applied for and
		// downloaded and stays in place.
		applyAndDownSM2Cert("certApplyAndDown_sm2_double",identifyCode,"",password, userPin, miniAppid, hashMap);
		// Only exactly 1024 selects the 1024 apply name. Every other value, including 512 or 0,
		// selects the 2048 name. keyType itself is still forwarded unchanged.
		if (keyType == 1024){
			// The apply name is chosen here, while the keyType argument still carries the caller's
			// value.
			applyAndDownCert("certApplyAndDown_rsa_double_1024",identifyCode,"",password,userPin,miniAppid,keyType,hashMap);
		}else {
			applyAndDownCert("certApplyAndDown_rsa_double_2048",identifyCode,"",password,userPin,miniAppid,keyType,hashMap);
		}
	}

	/**
	 * 根据证书授权码申请双证书
	 * @param identifyCode 证书授权码
	 * @param password 证书密码
	 * @param userPin 证书pin码
	 * @param appId 应用号
	 * @param keyType 密钥长度 1024或2048
	 * @param extensionMap 其他扩展属性
	 */
	public void requestCertByIdentification(String identifyCode, String password, String userPin, int appId, int keyType, Map<String, String> extensionMap) throws PNXCertException, NetException {
		// This overload passes an empty alias to both requests and forwards the map without
		// conversion. A null map stays null.
		applyAndDownSM2Cert("certApplyAndDown_sm2_double",identifyCode,"",password, userPin, appId, extensionMap);
		if (keyType == 1024){
			applyAndDownCert("certApplyAndDown_rsa_double_1024",identifyCode,"",password,userPin,appId,keyType,extensionMap);
		}else {
			applyAndDownCert("certApplyAndDown_rsa_double_2048",identifyCode,"",password,userPin,appId,keyType,extensionMap);
		}
	}

	/**
	 * 证书授权码 申请双证书
	 * @param identifyCode 证书授权码
	 * @param aliasName 证书生成别名
	 * @param password 证书密码
	 * @param userPin 证书pin码
	 * @param appId 数字证书策略(默认基础型 非国密RSA 1024) 50625
	 * @param keyType 密钥长度 1024或2048
	 * @param extensionMap 申请证书属性 key值如下
	 * deviceUniqueID     用户唯一标识（必传） <br/>
	 * identifierType 必须值为
	 * phoneText              手机验证 必传 ：</br>
	 * identification         身份证验证 必传：</br>
	 * appProjectNumber 项目编码
	 *projectType<br/>
	 *providerCQ            //CQ证书申请</br>
	 *providerTG			CTG证书申请，必须传对应device证书的设备编码值 申请onlyLogin证书使用的</br>
	 *paramString            "sfid*password"</br>
	 *peopleOrDevice<br/>
	 *超级证书参数</br>
	 *"Device"            //设备证书</br>
	 *"People"            //人员证书</br>
	 *
	 * ------------参数说明 <br/>
	 * providerCQ applicantName:姓名, applicantPhone:手机号
	 * providerTG SN
	 */
	public void requestCertByIdentification(String identifyCode, String aliasName,
	                                        String password, String userPin, int appId, int keyType, Map<String, String> extensionMap) throws PNXCertException, NetException {
		// The same aliasName is passed to both the SM2 and the RSA request. The SM2 request goes
		// first, so an SM2 failure skips the RSA request.
		applyAndDownSM2Cert("certApplyAndDown_sm2_double",identifyCode,aliasName,password, userPin, appId, extensionMap);
		if (keyType == 1024){
			applyAndDownCert("certApplyAndDown_rsa_double_1024",identifyCode,aliasName,password,userPin,appId,keyType,extensionMap);
		}else {
			applyAndDownCert("certApplyAndDown_rsa_double_2048",identifyCode,aliasName,password,userPin,appId,keyType,extensionMap);
		}
	}
	/**
	 * 通过IAM创建证书任务
	 *
	 * @param identifyCode     证书授权码
	 * @param aliasName     生成证书别名
	 * @param iAMCode       IAM编码
	 * @param password       证书密码
	 * @param userPin        pin码
	 * @param appId          应用号
	 * @param extensionMap   扩展属性
	 * @throws PNXCertException
	 **/
	public void createCertTaskByIAM(String identifyCode, String aliasName,
	                                String iAMCode, String password, String userPin, int appId, Map<String, String> extensionMap) throws PNXCertException, NetException {

		pnxManager.createCertTaskByIAM(identifyCode,aliasName,iAMCode,password,userPin,appId,extensionMap);
	}

	public void getCertCodeByIAM(String identifyCode, String aliasName, String iAMCode, String password, String userPin, int appId) throws PNXCertException, NetException {

		pnxManager.getCertCodeByIAM(identifyCode,aliasName,iAMCode,password,userPin,appId);
	}

	/**
	 * The value is read from the manager each time and not cached here.
	 */
	public int getPinErrNum(){
	  return  pnxManager.getPinErrNum();
	}
	/**
	 * The value is read from the manager each time, the same as getPinErrNum.
	 */
	public int getAdminErrNum(){
		return  pnxManager.getAdminErrNum();
	}
}
