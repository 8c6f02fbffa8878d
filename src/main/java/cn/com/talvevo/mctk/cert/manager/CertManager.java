package cn.com.talvevo.mctk.cert.manager;

import cn.com.talvevo.android.ida.util.pki.keystore.P10RequestData;
import cn.com.talvevo.ida.util.pki.PKIConstant;
import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.Parser;
import cn.com.talvevo.ida.util.pki.asn1.x509.X509CertificateStructure;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.JCrypto;
import cn.com.talvevo.ida.util.pki.cipher.JKeyPair;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Mechanisms;
import cn.com.talvevo.ida.util.pki.cipher.Session;
import cn.com.talvevo.ida.util.pki.encoders.Base64;
import cn.com.talvevo.ida.util.pki.keystore.KeyEntry;
import cn.com.talvevo.ida.util.pki.pkcs.P7B;
import cn.com.talvevo.ida.util.pki.pkcs.PKCS10;
import cn.com.talvevo.mctk.cert.constant.CertAndroidAttrEnum;
import cn.com.talvevo.mctk.cert.constant.CertAttrEnum;
import cn.com.talvevo.mctk.cert.exception.PNXCertException;
import cn.com.talvevo.mctk.cert.handler.ICertHandler;
import cn.com.talvevo.mctk.cert.handler.SoftHandler;
import cn.com.talvevo.mctk.cert.pojo.ApplicationCodes;
import cn.com.talvevo.mctk.cert.pojo.ApplyResult;
import cn.com.talvevo.mctk.cert.pojo.CertChange;
import cn.com.talvevo.mctk.cert.pojo.CertEntry;
import cn.com.talvevo.mctk.cert.pojo.CertExportEntry;
import cn.com.talvevo.mctk.cert.pojo.CertResponse;
import cn.com.talvevo.mctk.cert.pojo.CertReturnResult;
import cn.com.talvevo.mctk.cert.pojo.P10Enum;
import cn.com.talvevo.mctk.cert.pojo.SelfCert;
import cn.com.talvevo.mctk.cert.pojo.SelfCertAlias;
import cn.com.talvevo.mctk.cert.pojo.UserAndorg;
import cn.com.talvevo.mctk.cert.util.CertFileUtil;
import cn.com.talvevo.mctk.common.constant.PNXConfigConstant;
import cn.com.talvevo.mctk.common.exception.PNXClientException;
import cn.com.talvevo.mctk.common.manager.BaseManager;
import cn.com.talvevo.mctk.common.util.CodeUtil;
import cn.com.talvevo.mctk.common.util.CommonUtil;
import cn.com.talvevo.mctk.common.util.file.FileUtil;
import cn.com.talvevo.mctk.log.config.MLog;
import cn.com.talvevo.mctk.net.ConnectParam;
import cn.com.talvevo.mctk.net.exception.NetException;
import cn.com.talvevo.mctk.net.executor.NetExecutors;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The certificates of CertSupport: applied for at the certificate authority of
 * PNXConfigConstant.CA_HOST/CA_PORT, kept by the ICertHandler. The certificates stored are listed,
 * deleted and re-passworded as UIASCertManager does it. A certificate is named by its alias, its
 * serial number or the login name in its subject (CN); "" names them all.
 */
public class CertManager extends BaseManager {

	private static final String TAG = "CertManager";
	/** apply without a code (the device's own request) */
	private static final String APPLY = "cms/applyCert.do";
	/** apply with an SMS or authorisation code */
	private static final String APPLY_DOWN = "mbl/applyAndDownload.do";
	private static final String SEND_SMS = "mbl/toApply.do";
	private static final String IDENTIFIER = "cms/identifier.do";
	private static final String STATUS = "cms/statusChange.do";
	private static final String MECHANISM = "cms/mechanism.do";
	private static final String IAM_TASK = "cms/iamTask.do";
	private static final String IAM_CODE = "cms/iamCode.do";
	/** the default policy: RSA 1024 */
	private static final int DEFAULT_APP_ID = 50625;

	private ICertHandler certHandler;
	private final UIASCertManager certs = new UIASCertManager();
	/** requests whose certificates are imported later, by alias */
	private final Map<String, P10RequestData> requests = new HashMap<String, P10RequestData>();
	/** keys certified anew asynchronously, by their request */
	private final Map<String, Renewal> renewals = new HashMap<String, Renewal>();
	private String ckid;
	private String rsaCkid;
	private int pinErrNum;
	private int adminErrNum;

	public void setCertHandler(ICertHandler certHandler) {
		this.certHandler = certHandler;
		certs.setCertHandler(certHandler);
	}

	public List<CertEntry> getCertList() throws PNXCertException {
		return certs.getCertList();
	}

	// ------------------------------------------------------------------ apply

	public boolean genRSACert(String deviceID, String loginName, String pwd, int appID, int keyLength,
			EnumMap<CertAndroidAttrEnum, String> ext) throws PNXCertException, NetException {
		return genRSACertWithAlias(deviceID, loginName, pwd, appID, keyLength, ext) != null;
	}

	/**
	 * keyLength is a size in bits or a policy code: 810 RSA 1024, 813 RSA 2048, 803 SM2.
	 */
	public String genRSACertWithAlias(String deviceID, String loginName, String pwd, int appID, int keyLength,
			EnumMap<CertAndroidAttrEnum, String> ext) throws PNXCertException, NetException {
		return applyCMS(createSubject(loginName), loginName, deviceID, appID, keyLength, pwd, androidAttrs(ext), null);
	}

	public boolean genRSACertWithAttribute(String deviceID, String loginName, String pwd, int appID, int keyLength,
			Map<String, String> attrs) throws PNXCertException, NetException {
		return applyCMS(createSubject(loginName), loginName, deviceID, appID, keyLength, pwd, attrs, null) != null;
	}

	/**
	 * subjectDN, when given, is the whole subject; the key usage and CA name go with the request.
	 */
	public boolean genRSACertWithSubject(String userId, String loginName, String pwd, int appID, String subjectDN,
			int keyLength, String keyUsage, int keyUsageXor, String caName, EnumMap<CertAndroidAttrEnum, String> ext)
			throws PNXCertException, NetException {
		Map<String, String> form = androidAttrs(ext);
		form.put("keyUsage", String.valueOf(keyUsage));
		form.put("caName", String.valueOf(caName));
		String subject = CommonUtil.isEmpty(subjectDN) ? createSubject(loginName) : subjectDN;
		return applyCMS(subject, loginName, userId, appID, keyLength, pwd, form, null) != null;
	}

	/**
	 * A new RSA certificate with subject DN in place of the one with serial number oldIssSN.
	 */
	public boolean upgradeWMRSACert(String oldIssSN, String newUserId, String aliasName, String pin, int appID,
			String DN, String caName, int keyLength, String keyUsage, Map<CertAndroidAttrEnum, String> ext)
			throws PNXCertException, NetException {
		Map<String, String> form = androidAttrs(ext);
		form.put("keyUsage", String.valueOf(keyUsage));
		form.put("caName", String.valueOf(caName));
		return applyCMS(DN, newUserId, newUserId, appID, keyLength, pin, form, oldIssSN) != null;
	}

	public boolean genSM2Cert(String deviceID, String loginName, String pwd, int appID)
			throws PNXCertException, NetException {
		return genSM2Cert(deviceID, loginName, pwd, appID, null);
	}

	public boolean genSM2Cert(String deviceID, String loginName, String pwd, int appID,
			EnumMap<CertAndroidAttrEnum, String> ext) throws PNXCertException, NetException {
		return genSM2CertWithAlias(deviceID, loginName, pwd, appID, ext) != null;
	}

	public String genSM2CertWithAlias(String deviceID, String loginName, String pwd, int appID,
			EnumMap<CertAndroidAttrEnum, String> ext) throws PNXCertException, NetException {
		return applyCMS(createSubject(loginName), loginName, deviceID, appID, 803, pwd, androidAttrs(ext), null);
	}

	public boolean genSM2CertWithAttribute(String deviceID, String loginName, String pwd, int appID,
			Map<String, String> attrs) throws PNXCertException, NetException {
		return applyCMS(createSubject(loginName), loginName, deviceID, appID, 803, pwd, attrs, null) != null;
	}

	/**
	 * A new SM2 certificate in place of the one with serial number oldCertSN.
	 */
	public boolean genSM2CertUpdate(String deviceID, String loginName, String pwd, int appID,
			Map<String, String> attrs, String oldCertSN) throws PNXCertException, NetException {
		return applyCMS(createSubject(loginName), loginName, deviceID, appID, 803, pwd, attrs, oldCertSN) != null;
	}

	/**
	 * Applies with an authorisation (or SMS) code; a name with "double" asks for a double
	 * certificate. The key is protected by userPin, or by password without one; like every soft
	 * certificate it is stored under its key's alias, whatever aliasName says.
	 */
	public boolean applyAndDownSM2Cert(String applyName, String identifyCode, String aliasName, String password,
			String userPin, int appId, Map<String, String> ext) throws PNXCertException, NetException {
		return applyByCode(applyName, identifyCode, keyPassword(password, userPin), "SM2", 256, ext);
	}

	public boolean applyAndDownCert(String applyName, String identifyCode, String aliasName, String password,
			String userPin, int appId, int keyType, Map<String, String> ext) throws PNXCertException, NetException {
		return applyByCode(applyName, identifyCode, keyPassword(password, userPin), "RSA", keyType, ext);
	}

	private boolean applyByCode(String applyName, String code, String pwd, String alg, int size,
			Map<String, String> ext) throws PNXCertException, NetException {
		if (CommonUtil.isEmpty(code)) {
			throw new PNXCertException("C0100129");
		}
		Map<String, String> form = form(ext);
		form.put("mCode", code);
		apply(APPLY_DOWN, form, createSubject(code), alg, size, applyName != null && applyName.contains("double"), pwd);
		return true;
	}

	// ------------------------------------------------------------------ renew

	public boolean upgradeRSACert(String loginName, String aliasName, String oldPin, String deviceID, String pin,
			int appID) throws PNXCertException, NetException {
		return renew(loginName, aliasName, oldPin, pin, appID, "RSA", 0, true) != null;
	}

	public boolean upgradeSM2Cert(String loginName, String aliasName, String oldPin, String deviceID, String pin,
			int appID) throws PNXCertException, NetException {
		return renew(loginName, aliasName, oldPin, pin, appID, "SM2", 0, true) != null;
	}

	public boolean upgradeAllCertAdpter(String loginName, String oldPin, String deviceID, String pin, int appID)
			throws PNXCertException, NetException {
		return upgradeApplyAllCertAdpter(loginName, oldPin, pin, appID, 0);
	}

	/**
	 * Renews every certificate of the login; RSA keys get keyLength bits (0: the old size).
	 */
	public boolean upgradeApplyAllCertAdpter(String loginName, String oldPin, String pin, int appId, int keyLength)
			throws PNXCertException, NetException {
		List<CertEntry> list = find(loginName);
		for (CertEntry e : list) {
			renew(e.getAilas(), e.getAilas(), oldPin, pin, appId, e.getKeyType(), keyLength, true);
		}
		return true;
	}

	@Deprecated
	public CertResponse getSm2UpdateData(String loginName, String aliasName, String oldPin, String deviceID,
			String pin, int appId) throws PNXCertException, NetException {
		return (CertResponse) renew(loginName, aliasName, oldPin, pin, appId, "SM2", 0, false);
	}

	@Deprecated
	public CertResponse getRSAUpdateData(String loginName, String aliasName, String oldPin, String deviceID,
			String pin, int appId) throws PNXCertException, NetException {
		return (CertResponse) renew(loginName, aliasName, oldPin, pin, appId, "RSA", 0, false);
	}

	/**
	 * A new key and certificate of alg in place of the certificate named (aliasName, else
	 * loginName), which oldPin must open; RSA keys get keyLength bits (0: 2048). Without store the
	 * answer is returned and its key waits under aliasName for importCertWithP7b.
	 */
	private Object renew(String loginName, String aliasName, String oldPin, String pin, int appId, String alg,
			int keyLength, boolean store) throws PNXCertException, NetException {
		CertEntry old = null;
		for (CertEntry e : find(CommonUtil.isEmpty(aliasName) ? loginName : aliasName)) {
			if (alg.equals(e.getKeyType())) {
				old = e;
			}
		}
		if (old == null) {
			throw new PNXCertException("C0100101");
		}
		open(old.getAilas(), oldPin);
		int size = "SM2".equals(alg) ? 256 : keyLength > 0 ? keyLength : 2048;
		Map<String, String> form = form(null);
		form.put("appId", String.valueOf(appId));
		form.put("oldCertSn", old.getStringSerialNumber());
		return store ? apply(APPLY, form, old.getSubject(), alg, size, false, pin)
				: applyLater(APPLY, form, old.getSubject(), alg, size, aliasName);
	}

	/**
	 * Certifies every key of the login anew (new validity), keeping the keys; pin protects them
	 * afterwards.
	 */
	public boolean delayAllCertAdapter(String loginName, String oldPin, String pin, int appId)
			throws PNXCertException, NetException {
		List<CertEntry> list = find(loginName);
		for (CertEntry e : list) {
			Renewal renewal = new Renewal(open(e.getAilas(), oldPin), openEnc(e.getAilas(), oldPin), pin);
			recertify(renewal, post(APPLY, recertifyForm(renewal.key, appId), CertReturnResult.class, "C0100103"));
		}
		return true;
	}

	private Map<String, String> recertifyForm(KeyEntry key, int appId) throws PNXCertException {
		try {
			JKeyPair pair = new JKeyPair(key.getCert().getPublicKey(), key.getKey());
			boolean sm2 = CommonUtil.isSM2Cert(key.getCert());
			byte[] p10 = new PKCS10(session()).generateCertificationRequestDER(
					sm2 ? Mechanisms.SM3_SM2 : Mechanisms.SHA256_RSA, key.getCert().getSubject(), pair);
			Map<String, String> form = form(null);
			form.put(sm2 ? "sm2_p10" : "rsa_p10", new String(Base64.encode(p10)));
			form.put("appId", String.valueOf(appId));
			form.put("oldCertSn", key.getCert().getStringSerialNumber());
			return form;
		} catch (PKIException e) {
			throw new PNXCertException("C0100108", e);
		}
	}

	/**
	 * A key certified anew, its encryption key (or null) and the password they get.
	 */
	private static class Renewal {
		final KeyEntry key;
		final KeyEntry enc;
		final String pwd;

		Renewal(KeyEntry key, KeyEntry enc, String pwd) {
			this.key = key;
			this.enc = enc;
			this.pwd = pwd;
		}
	}

	/**
	 * Stores the new certificate of the renewal's key, and its encryption key, under its password.
	 */
	private void recertify(Renewal renewal, CertReturnResult result) throws PNXCertException {
		try {
			if (result.getArray().isEmpty()) {
				throw new PNXCertException("C0100105");
			}
			X509Cert cert = first(result.getArray().get(0).getP7b());
			String alias = renewal.key.getAilas();
			CertFileUtil.saveKeyEntry(alias, new KeyEntry(alias, cert, renewal.key.getKey()),
					renewal.enc == null ? null : renewal.enc.getCert(), renewal.enc, renewal.pwd);
		} catch (PNXCertException e) {
			throw e;
		} catch (Exception e) {
			throw new PNXCertException("C0100110", e);
		}
	}

	// ------------------------------------------------------------------ SMS and codes

	/**
	 * Checks the identify code shown to the user, then has the authority send an SMS code to
	 * the phone.
	 */
	public void sendSmsWithIdentifyCode(String loginName, String certPwd, String phone, String identifyCode,
			int appId) throws PNXCertException, PNXClientException {
		if (!CodeUtil.verifyIdentifyCode(identifyCode)) {
			throw new PNXCertException("C0100129");
		}
		if (CommonUtil.isEmpty(phone)) {
			throw new PNXCertException("C0100126");
		}
		Map<String, String> form = form(null);
		form.put("mId", phone);
		post(SEND_SMS, form, ApplyResult.class, "C0100127");
	}

	/**
	 * With the SMS code the phone got: a double SM2 certificate for the login, under certPwd.
	 */
	public void sendSmsWithIdentifyCode(String loginName, String certPwd, String phone, String identifyCode,
			int appId, String smsCode) throws PNXCertException, PNXClientException {
		sendSmsWithIdentifyCode(loginName, certPwd, phone, identifyCode, appId, smsCode, null);
	}

	public void sendSmsWithIdentifyCode(String loginName, String certPwd, String phone, String identifyCode,
			int appId, String smsCode, Map<String, String> ext) throws PNXCertException {
		if (!CodeUtil.verifyIdentifyCode(identifyCode)) {
			throw new PNXCertException("C0100129");
		}
		try {
			String code = genIdentifierWithPhone(phone, smsCode, appId).getIdentifyCode();
			Map<String, String> form = form(ext);
			form.put("mCode", code);
			apply(APPLY_DOWN, form, createSubject(loginName), "SM2", 256, true, certPwd);
		} catch (NetException e) {
			throw new PNXCertException(e.getErrorCode(), e.getErrorDesc(), e);
		}
	}

	public void getSmsAuthorizeCode(String loginName, String certPwd, String phone, String verificationCode,
			int appId, String identifyCode) throws PNXCertException, NetException {
		sendSmsWithIdentifyCode(loginName, certPwd, phone, identifyCode, appId, verificationCode, null);
	}

	/**
	 * An authorisation code for the phone, given the SMS code it got; a wrong code is C0100106.
	 */
	public ApplicationCodes genIdentifierWithPhone(String phone, String verificationCode, int appId)
			throws PNXCertException, NetException {
		Map<String, String> form = form(null);
		form.put("phone", phone);
		form.put("smsCode", verificationCode);
		form.put("appId", String.valueOf(appId));
		return post(IDENTIFIER, form, ApplicationCodes.class, "C0100106");
	}

	/**
	 * As genIdentifierWithPhone, for the Guangzhou region.
	 */
	public ApplicationCodes genIdentifierGZ(String phone, String verificationCode, int appId)
			throws PNXCertException, NetException {
		Map<String, String> form = form(null);
		form.put("phone", phone);
		form.put("smsCode", verificationCode);
		form.put("appId", String.valueOf(appId));
		form.put("region", "GZ");
		return post(IDENTIFIER, form, ApplicationCodes.class, "C0100106");
	}

	public UserAndorg genMechanismSN(String certSN, String password, int appId)
			throws PNXCertException, NetException {
		Map<String, String> form = form(null);
		form.put("certSn", certSN);
		return post(MECHANISM, form, UserAndorg.class, "C0100101");
	}

	public UserAndorg genMechanismCredential(String credential, String password, String pin, int appId)
			throws PNXCertException, NetException {
		Map<String, String> form = form(null);
		form.put("credential", credential);
		return post(MECHANISM, form, UserAndorg.class, "C0100101");
	}

	public void createCertTaskByIAM(String identifyCode, String aliasName, String iamCode, String password,
			String userPin, int appId, Map<String, String> ext) throws PNXCertException, NetException {
		Map<String, String> form = form(ext);
		form.put("iamCode", iamCode);
		form.put("identifyCode", identifyCode);
		post(IAM_TASK, form, ApplyResult.class, "C0100103");
	}

	/**
	 * The authorisation code of the IAM task, then a double SM2 certificate with it.
	 */
	public void getCertCodeByIAM(String identifyCode, String aliasName, String iamCode, String password,
			String userPin, int appId) throws PNXCertException, NetException {
		Map<String, String> form = form(null);
		form.put("iamCode", iamCode);
		String code = post(IAM_CODE, form, ApplicationCodes.class, "C0100103").getIdentifyCode();
		applyAndDownSM2Cert("iam_sm2_double", code, aliasName, password, userPin, appId, null);
	}

	public Map<String, String> getCertAttrMap(EnumMap<CertAttrEnum, String> attrs) {
		Map<String, String> map = new HashMap<String, String>();
		for (Map.Entry<CertAttrEnum, String> e : attrs.entrySet()) {
			map.put(e.getKey().getAttr(), e.getValue());
		}
		return map;
	}

	// ------------------------------------------------------------------ asynchronous requests

	/**
	 * A request certifying the key of alias anew (opened with pin), for the caller to post;
	 * asySelfCertParse stores its answer under sCertPassWD.
	 */
	public SelfCert asySelfCertReq(String loginName, String sCertPassWD, String alias, String pin,
			HashMap<String, String> map) throws PNXCertException {
		Renewal renewal = new Renewal(open(alias, pin), openEnc(alias, pin), sCertPassWD);
		Map<String, String> form = recertifyForm(renewal.key, DEFAULT_APP_ID);
		if (map != null) {
			form.putAll(map);
		}
		SelfCertAlias req = selfCert(APPLY, form);
		req.setAlias(renewal.key.getAilas());
		renewals.put(req.getRequestData(), renewal);
		return req;
	}

	public void asySelfCertParse(SelfCert selfCert) throws PNXCertException {
		Renewal renewal = renewals.remove(selfCert.getRequestData());
		if (renewal == null) {
			throw new PNXCertException("C0100113");
		}
		recertify(renewal, answer(selfCert, CertReturnResult.class, "C0100103"));
	}

	/**
	 * The request that has the authority send an SMS code to the phone.
	 */
	public SelfCert asyGetSmsCode(String loginName, String sCertPassWD, String phone, String verificationCode)
			throws PNXCertException {
		Map<String, String> form = form(null);
		form.put("mId", phone);
		return selfCert(SEND_SMS, form);
	}

	public void asyParseSmsCode(SelfCert selfCertData) throws PNXCertException {
		answer(selfCertData, ApplyResult.class, "C0100127");
	}

	public SelfCertAlias asyGenSM2Cert(String loginName, String sCertPassWD, EnumMap<CertAndroidAttrEnum, String> map)
			throws PNXCertException {
		return asyGen(loginName, sCertPassWD, "SM2", 256, map);
	}

	public SelfCertAlias asyGenRsaCert(String loginName, String sCertPassWD, int keyLen,
			EnumMap<CertAndroidAttrEnum, String> map) throws PNXCertException {
		return asyGen(loginName, sCertPassWD, "RSA", keyLen, map);
	}

	private SelfCertAlias asyGen(String loginName, String pwd, String alg, int size,
			EnumMap<CertAndroidAttrEnum, String> map) throws PNXCertException {
		P10RequestData p10 = newRequest(createSubject(loginName), alg, size);
		Map<String, String> form = androidAttrs(map);
		form.put("loginName", loginName);
		form.put(alg.toLowerCase() + "_p10", p10.getP10Request());
		SelfCertAlias req = selfCert(APPLY, form);
		req.setCkid(p10.getCKID());
		req.setPassword(pwd);
		return req;
	}

	public void asyImportSM2Cert(SelfCertAlias data) throws PNXCertException {
		asyImport(data, "SM2");
	}

	public void asyImportRSACert(SelfCertAlias data) throws PNXCertException {
		asyImport(data, "RSA");
	}

	private void asyImport(SelfCertAlias data, String alg) throws PNXCertException {
		CertReturnResult result = answer(data, CertReturnResult.class, "C0100103");
		for (CertResponse r : result.getArray()) {
			if (alg.equals(r.getType())) {
				data.setAlias(save(r, data.getCkid(), data.getPassword()));
			}
		}
	}

	private SelfCertAlias selfCert(String method, Map<String, String> form) {
		SelfCertAlias req = new SelfCertAlias();
		req.setMethod(method);
		req.setRequestData(formBody(form));
		return req;
	}

	/**
	 * The authority's JSON answer; a refusal throws the refusal code with the authority's message.
	 */
	private static <T extends ApplyResult> T answer(SelfCert selfCert, Class<T> type, String refusal)
			throws PNXCertException {
		if (CommonUtil.isEmpty(selfCert.getResponseData())) {
			throw new PNXCertException("C0100133");
		}
		T t = JSON.parseObject(selfCert.getResponseData(), type);
		if (!t.isSuccess()) {
			throw new PNXCertException(refusal, t.getMessage());
		}
		return t;
	}

	// ------------------------------------------------------------------ requests imported later

	/**
	 * A request for a new key of p10Type, to be certified by importCertByAlias with the
	 * authority's p7b.
	 */
	public String getP10Byalias(P10Enum p10Type, String alias, String password) throws PNXCertException {
		return request(alias, createSubject(alias), p10Type.name(), p10Type == P10Enum.SM2 ? 256 : 2048);
	}

	/**
	 * A request for the credential; the default policy (50625) is RSA 1024, the others SM2.
	 */
	public String requestP10WitchCredential(String credential, String password, int appId, String userPin)
			throws PNXCertException {
		boolean rsa = appId == DEFAULT_APP_ID;
		return request(credential, createSubject(credential), rsa ? "RSA" : "SM2", rsa ? 1024 : 256);
	}

	private String request(String alias, String subject, String alg, int size) throws PNXCertException {
		P10RequestData p10 = newRequest(subject, alg, size);
		requests.put(alias, p10);
		return p10.getP10Request();
	}

	@Deprecated
	public CertResponse getCertResponse(String deviceID, String loginName, String pwd, int appID, int keyLength)
			throws Exception {
		Map<String, String> form = form(null);
		form.put("loginName", loginName);
		form.put("deviceID", deviceID);
		return applyLater(APPLY, form, createSubject(loginName), "RSA", rsaSize(keyLength), loginName);
	}

	public boolean importCertWithP7b(String alias, String password, String p7b) throws PNXCertException {
		importCertByAlias(alias, password, p7b, null, null, null, null);
		return true;
	}

	public boolean importCertWithP7b(String alias, String keySN, String p7b, String encCert, String encKey,
			String symAlg, String pin) throws PNXCertException {
		importCertByAlias(alias, keySN, p7b, encCert, encKey, symAlg, pin);
		return true;
	}

	/**
	 * Stores the certificate (p7b or certificate, Base64) of the request made for alias, with the
	 * encryption certificate and key of a double certificate (SM2: encKey encrypted to the signing
	 * key; RSA: the encryption certificate only). The key is protected by userPin, else password.
	 */
	public void importCertByAlias(String alias, String password, String p7b, String encCert, String encKey,
			String symAlg, String userPin) throws PNXCertException {
		P10RequestData p10 = requests.remove(alias);
		if (p10 == null) {
			throw new PNXCertException("C0100113");
		}
		CertResponse r = new CertResponse();
		r.setP7b(p7b);
		r.setDoubleP7b(encCert);
		r.setDoubleEncryptedPrivateKey(encKey);
		r.setSessionKeyAlg(symAlg);
		save(r, p10.getCKID(), keyPassword(password, userPin));
	}

	// ------------------------------------------------------------------ stored certificates

	/**
	 * Deletes the certificates named keySN.
	 */
	public boolean deleteCert(String keySN) throws PNXCertException {
		List<CertEntry> list = find(keySN);
		for (CertEntry e : list) {
			certs.deleteCert(e.getAilas());
		}
		return true;
	}

	/**
	 * Deletes the certificates named keySN once userPin opens each.
	 */
	public boolean deleteCert(String keySN, String userPin) throws PNXCertException {
		List<CertEntry> list = find(keySN);
		for (CertEntry e : list) {
			open(e.getAilas(), userPin);
		}
		return deleteCert(keySN);
	}

	public void deleteExistCert(String alias) {
		certs.deleteExistCert(alias);
	}

	/**
	 * Changes the password of the certificates named; the old one must open each.
	 */
	public boolean changeCertPwd(String name, String oldPassword, String newPassword) throws PNXCertException {
		boolean flag = true;
		for (CertEntry e : find(name)) {
			open(e.getAilas(), oldPassword);
			flag &= certs.changeCertPwd(e.getAilas(), oldPassword, newPassword);
		}
		return flag;
	}

	/**
	 * Whether password opens the key of the certificate named; wrong passwords are counted.
	 */
	public boolean verifyPwd(String name, String password) throws PNXCertException {
		try {
			for (CertEntry e : find(name)) {
				open(e.getAilas(), password);
			}
			return true;
		} catch (PNXCertException e) {
			if ("C0100104".equals(e.getErrorCode())) {
				return false;
			}
			throw e;
		}
	}

	/**
	 * The PKCS#12 file of the login's certificate, once password opens it.
	 */
	public String getCertPfxFilePath(String loginName, String password) throws PNXCertException {
		CertEntry e = find(loginName).get(0);
		open(e.getAilas(), password);
		return FileUtil.buildFilePathByChdir(e.getAilas(), ".p12");
	}

	/**
	 * Writes the certificate and key as a PKCS#12 under keyPin to fileName (a path, or a name in
	 * the cache directory).
	 */
	public boolean exportP12File(String keySN, String keyPin, String fileName) throws PNXCertException {
		String path = new File(fileName).isAbsolute() ? fileName : new File(PNXConfigConstant.CACHEDIR, fileName).getPath();
		try {
			FileUtil.writeFile(path, CertFileUtil.toP12(open(find(keySN).get(0).getAilas(), keyPin), keyPin));
			return true;
		} catch (PNXCertException e) {
			throw e;
		} catch (Exception e) {
			throw new PNXCertException("C0100112", e);
		}
	}

	/**
	 * As exportP12File, to uuidName.pfx in the cache directory.
	 */
	public boolean exportSm2P12File(String keySN, String keyPin, String uuidName) throws PNXCertException {
		return exportP12File(keySN, keyPin, uuidName + ".pfx");
	}

	public CertExportEntry exportsm2CertData(String keySN, String keyPin) throws PNXCertException {
		return exportData(keySN, keyPin);
	}

	public CertExportEntry exportRsaCertData(String keySN, String keyPin) throws PNXCertException {
		return exportData(keySN, keyPin);
	}

	private CertExportEntry exportData(String keySN, String keyPin) throws PNXCertException {
		String alias = find(keySN).get(0).getAilas();
		try {
			KeyEntry key = open(alias, keyPin);
			KeyEntry enc = openEnc(alias, keyPin);
			CertExportEntry entry = new CertExportEntry();
			entry.setAlias(alias);
			entry.setBase64Cert(new String(Base64.encode(key.getCert().getEncoded())));
			entry.setBase64P12(new String(Base64.encode(CertFileUtil.toP12(key, keyPin))));
			if (enc != null) {
				entry.setBase64EncCert(new String(Base64.encode(enc.getCert().getEncoded())));
				entry.setBase64EncP12(new String(Base64.encode(CertFileUtil.toP12(enc, keyPin))));
			}
			return entry;
		} catch (PNXCertException e) {
			throw e;
		} catch (Exception e) {
			throw new PNXCertException("C0100112", e);
		}
	}

	/**
	 * Stores the certificate and key of a PKCS#12 file (opened with certPwd) under newPwd.
	 */
	public void importP12(String filePath, String certPwd, String newPwd) throws PNXCertException {
		try {
			importP12(FileUtil.readFile(filePath), certPwd, newPwd);
		} catch (PNXCertException e) {
			throw e;
		} catch (Exception e) {
			throw new PNXCertException("C0100111", e);
		}
	}

	public void importSm2P12(byte[] certData, String certPwd) throws PNXCertException {
		importP12(certData, certPwd, certPwd);
	}

	private void importP12(byte[] p12, String pwd, String newPwd) throws PNXCertException {
		try {
			KeyEntry key = CertFileUtil.readP12(p12, pwd, "");
			String alias = SoftHandler.alias(key.getCert().getPublicKey());
			CertFileUtil.saveKeyEntry(alias, new KeyEntry(alias, key.getCert(), key.getKey()), null, null, newPwd);
		} catch (PNXCertException e) {
			count(e);
			throw e;
		} catch (Exception e) {
			throw new PNXCertException("C0100111", e);
		}
	}

	/**
	 * The authority's record of the status change; a revoked certificate is deleted here.
	 */
	public void certStatusChange(String loginName, String password, CertChange.Status status,
			CertChange.Reason reason, String deviceID, String pin, int appId) throws PNXCertException, NetException {
		for (CertEntry e : find(loginName)) {
			open(e.getAilas(), keyPassword(password, pin));
			Map<String, String> form = form(null);
			form.put("certSn", e.getStringSerialNumber());
			form.put("status", status.name());
			form.put("reason", reason.name());
			post(STATUS, form, ApplyResult.class, "C0100103");
			if (status == CertChange.Status.REVOKE) {
				certs.deleteExistCert(e.getAilas());
			}
		}
	}

	public byte[] getCertHashData(byte[] data, String alg) throws PNXCertException {
		try {
			return session().digest(new Mechanism(alg), data);
		} catch (PKIException e) {
			throw new PNXCertException("C0100109", e);
		}
	}

	/**
	 * Whether rootCert issued cert: its subject is cert's issuer and its key verifies cert's
	 * signature.
	 */
	public boolean verifyCert(byte[] cert, byte[] rootCert) throws PNXCertException {
		try {
			X509Cert root = new X509Cert(rootCert);
			X509CertificateStructure c = X509CertificateStructure.getInstance(Parser.writeBytes2DERObj(
					new X509Cert(cert).getEncoded()));
			Mechanism mech = PKIConstant.getMechanismByDERObjectIdentifier(c.getSignatureAlgorithm());
			return mech != null && c.getIssuer().toString().equals(root.getSubject())
					&& session().verifySign(mech, root.getPublicKey(), c.getTBSCertificate().getDEREncoded(),
					c.getSignature().getBytes());
		} catch (PKIException e) {
			throw new PNXCertException("C0100115", e);
		}
	}

	public String getCKID() {
		return ckid;
	}

	public String getRsaCKID() {
		return rsaCkid;
	}

	/**
	 * Soft keys have no administrator PIN to unlock the user PIN with.
	 */
	public boolean unLockUserPin(String alias, String adminPin) throws Exception {
		throw new PNXCertException(certHandler instanceof SoftHandler ? "C0100114" : "C0100501");
	}

	/**
	 * Wrong user passwords since the last right one.
	 */
	public int getPinErrNum() {
		return pinErrNum;
	}

	public int getAdminErrNum() {
		return adminErrNum;
	}

	// ------------------------------------------------------------------ core

	/**
	 * Applies at the CMS for the login's key of keyLength (bits, or 810/813/803); answers the alias.
	 */
	private String applyCMS(String subject, String loginName, String deviceID, int appID, int keyLength, String pwd,
			Map<String, String> attrs, String oldCertSn) throws PNXCertException, NetException {
		Map<String, String> form = form(attrs);
		form.put("loginName", String.valueOf(loginName));
		form.put("deviceID", String.valueOf(deviceID));
		form.put("appId", String.valueOf(appID));
		if (oldCertSn != null) {
			form.put("oldCertSn", oldCertSn);
		}
		boolean sm2 = keyLength == 803;
		return apply(APPLY, form, subject, sm2 ? "SM2" : "RSA", sm2 ? 256 : rsaSize(keyLength), false, pwd);
	}

	/**
	 * Makes a key of alg and its request, posts it (as the double request too when dbl) with the
	 * form to method and stores the certificates that come back under pwd, deleting those they
	 * replace; answers the alias. The new key goes again when that fails.
	 */
	private String apply(String method, Map<String, String> form, String subject, String alg, int size,
			boolean dbl, String pwd) throws PNXCertException, NetException {
		reset();
		P10RequestData p10 = newRequest(subject, alg, size);
		boolean done = false;
		try {
			String name = null;
			for (CertResponse r : send(method, form, p10, alg, dbl)) {
				name = save(r, p10.getCKID(), pwd);
				if (!CommonUtil.isEmpty(r.getOldCertSn())) {
					for (CertEntry e : find(r.getOldCertSn())) {
						certs.deleteExistCert(e.getAilas());
					}
				}
			}
			done = true;
			return name;
		} finally {
			if (!done) {
				certs.deleteExistCert(p10.getCKID());
			}
		}
	}

	/**
	 * As apply, but answers the authority's answer and keeps the key waiting under alias.
	 */
	private CertResponse applyLater(String method, Map<String, String> form, String subject, String alg, int size,
			String alias) throws PNXCertException, NetException {
		P10RequestData p10 = newRequest(subject, alg, size);
		List<CertResponse> answer = send(method, form, p10, alg, false);
		requests.put(alias, p10);
		return answer.isEmpty() ? null : answer.get(0);
	}

	private List<CertResponse> send(String method, Map<String, String> form, P10RequestData p10, String alg,
			boolean dbl) throws PNXCertException, NetException {
		String prefix = alg.toLowerCase() + "_";
		form.put(prefix + "p10", p10.getP10Request());
		if (dbl) {
			form.put(prefix + "double10", p10.getP10Request());
		}
		return post(method, form, CertReturnResult.class, "C0100103").getArray();
	}

	/**
	 * Stores an answer for the key of ckid through the handler, under the alias of its key (the
	 * managers list soft certificates by it); answers the alias.
	 */
	private String save(CertResponse r, String ckid, String pwd) throws PNXCertException {
		try {
			if (CommonUtil.isEmpty(r.getP7b())) {
				throw new PNXCertException("C0100105");
			}
			X509Cert cert = first(r.getP7b());
			X509Cert enc = CommonUtil.isEmpty(r.getDoubleP7b()) ? null : first(r.getDoubleP7b());
			String name = SoftHandler.alias(cert.getPublicKey());
			if (CommonUtil.isSM2Cert(cert)) {
				byte[] encKey = enc == null || CommonUtil.isEmpty(r.getDoubleEncryptedPrivateKey()) ? null
						: Base64.decode(r.getDoubleEncryptedPrivateKey());
				certHandler.saveSM2DoubleCert(ckid, cert, enc, encKey, pwd, name, true);
			} else {
				certHandler.setPrivateKeyPassWord(pwd);
				certHandler.saveDoubleCert(ckid, cert, enc, r.getDoubleEncryptedSessionKey(), r.getSessionKeyAlg(),
						r.getDoubleEncryptedPrivateKey(), !CommonUtil.isEmpty(r.getDoubleEncryptedSessionKey()), null);
			}
			return FileUtil.convertBase64Biagonal(name);
		} catch (PNXCertException e) {
			throw e;
		} catch (Exception e) {
			MLog.e(TAG, "save", e);
			throw new PNXCertException("C0100110", e);
		}
	}

	/**
	 * The first certificate of a p7b, or the certificate itself.
	 */
	private static X509Cert first(String data) throws PKIException {
		try {
			return new P7B().parseP7b(data.getBytes())[0];
		} catch (Exception e) {
			return new X509Cert(data.getBytes());
		}
	}

	private P10RequestData newRequest(String subject, String alg, int size) throws PNXCertException {
		try {
			P10RequestData p10 = certHandler.genP10Request(subject, alg, size);
			if ("SM2".equals(alg)) {
				ckid = p10.getCKID();
			} else {
				rsaCkid = p10.getCKID();
			}
			return p10;
		} catch (PNXCertException e) {
			throw e;
		} catch (Exception e) {
			throw new PNXCertException("SM2".equals(alg) ? "C0100107" : "C0100108", e);
		}
	}

	/**
	 * Posts the form to the authority and reads its JSON answer; a refusal throws the refusal code
	 * with the authority's message.
	 */
	private <T extends ApplyResult> T post(String method, Map<String, String> form, Class<T> type, String refusal)
			throws PNXCertException, NetException {
		ConnectParam param = new ConnectParam(PNXConfigConstant.CA_HOST, PNXConfigConstant.CA_PORT, method, 0);
		Map<String, String> header = new HashMap<String, String>();
		header.put("Content-Type", "application/x-www-form-urlencoded");
		param.setHeaderParams(header);
		param.setBodyParams(formBody(form));
		byte[] ret = NetExecutors.getHttpExecutor().execute(param);
		if (ret == null || ret.length == 0) {
			throw new PNXCertException("C0100133");
		}
		SelfCert answer = new SelfCert();
		answer.setResponseData(new String(ret, Charset.forName("UTF-8")));
		return answer(answer, type, refusal);
	}

	private static String formBody(Map<String, String> form) {
		StringBuilder body = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : form.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(e.getKey()).append('=').append(
						URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8").replace("+", "%20"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return body.toString();
	}

	private static Map<String, String> form(Map<String, String> attrs) {
		Map<String, String> form = new LinkedHashMap<String, String>();
		if (attrs != null) {
			form.putAll(attrs);
		}
		return form;
	}

	private static Map<String, String> androidAttrs(Map<CertAndroidAttrEnum, String> ext) {
		Map<String, String> form = form(null);
		if (ext != null) {
			for (Map.Entry<CertAndroidAttrEnum, String> e : ext.entrySet()) {
				form.put(e.getKey().getAttr(), e.getValue());
			}
		}
		return form;
	}

	private static int rsaSize(int keyLength) {
		return keyLength == 810 ? 1024 : keyLength == 813 ? 2048 : keyLength;
	}

	private static String keyPassword(String password, String userPin) {
		return CommonUtil.isEmpty(userPin) ? password : userPin;
	}

	private static String createSubject(String name) throws PNXCertException {
		if (CommonUtil.isEmpty(name)) {
			throw new PNXCertException("C0100102");
		}
		return CommonUtil.buildString("CN=", name, ",C=CN");
	}

	/**
	 * The stored certificates named by alias, serial number or the CN of their subject; all for
	 * "" or null. None is C0100101.
	 */
	private List<CertEntry> find(String name) throws PNXCertException {
		List<CertEntry> found = new ArrayList<CertEntry>();
		for (CertEntry e : certs.getCertList()) {
			if (CommonUtil.isEmpty(name) || name.equals(e.getAilas())
					|| name.equalsIgnoreCase(e.getStringSerialNumber())
					|| e.getSubject().startsWith("CN=" + name + ",")) {
				found.add(e);
			}
		}
		if (found.isEmpty()) {
			throw new PNXCertException("C0100101");
		}
		return found;
	}

	/**
	 * The certificate and key of alias opened with pwd; a wrong password is counted and
	 * throws C0100104.
	 */
	private KeyEntry open(String alias, String pwd) throws PNXCertException {
		try {
			String p12 = FileUtil.buildFilePathByChdir(alias, ".p12");
			KeyEntry key;
			if (FileUtil.isFileExist(p12)) {
				key = CertFileUtil.loadSM2KeyEntry(pwd, p12, context, bind);
			} else if (CertFileUtil.isSm2SplitFileExists(alias)) {
				key = CertFileUtil.loadSM2SplitFile(alias, pwd, context, bind);
			} else {
				throw new PNXCertException("C0100101");
			}
			pinErrNum = 0;
			return key;
		} catch (PNXCertException e) {
			count(e);
			throw e;
		} catch (Exception e) {
			throw new PNXCertException("C0100104", e);
		}
	}

	/**
	 * The encryption certificate and key of alias, or null for a single certificate.
	 */
	private KeyEntry openEnc(String alias, String pwd) throws PNXCertException {
		try {
			String p12 = FileUtil.buildFilePathByChdir(alias, ".doublep12");
			return FileUtil.isFileExist(p12) ? CertFileUtil.loadSM2KeyEntry(pwd, p12, context, bind) : null;
		} catch (PNXCertException e) {
			throw e;
		} catch (Exception e) {
			throw new PNXCertException("C0100104", e);
		}
	}

	private void count(PNXCertException e) {
		if ("C0100104".equals(e.getErrorCode())) {
			pinErrNum++;
		}
	}

	private static Session session() throws PKIException {
		JCrypto.getInstance().initialize("JSOFT_LIB", null);
		return JCrypto.getInstance().openSession("JSOFT_LIB");
	}
}
