/*
 * Manages a device's user certificates through a pluggable ICertHandler: it lists, deletes and
 * re-passwords certificates, and enrolls new ones by generating PKCS#10 requests, posting them
 * form-encoded to a CA endpoint, and saving the returned P7B chains. setCertHandler must run
 * first, because most methods dereference certHandler, and its concrete type (SoftHandler or
 * HardHandler) selects branches throughout. With a SoftHandler, SM2 certificates kept as
 * .cer/.p12/split files in the cache directory are handled alongside the handler's own key
 * entries. Enrollment links each P10 to its issued certificate through a Base64 SHA-1 digest of
 * the public key. When enrollment fails, the finally blocks delete the freshly generated keys;
 * when it succeeds, they delete the certificate whose serial the CA reports as replaced.
 */
package cn.com.talvevo.mctk.cert.manager;

import android.text.TextUtils;

import cn.com.talvevo.android.ida.util.pki.keystore.P10RequestData;
import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.cipher.JCrypto;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.JKeyPair;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Session;
import cn.com.talvevo.ida.util.pki.encoders.Base64;
import cn.com.talvevo.ida.util.pki.keystore.KeyEntry;
import cn.com.talvevo.ida.util.pki.pkcs.P7B;
import cn.com.talvevo.ida.util.pki.pkcs.PKCS10;
import cn.com.talvevo.mctk.cert.constant.CertAndroidAttrEnum;
import cn.com.talvevo.mctk.cert.exception.PNXCertException;
import cn.com.talvevo.mctk.cert.handler.HardHandler;
import cn.com.talvevo.mctk.cert.handler.ICertHandler;
import cn.com.talvevo.mctk.cert.handler.SoftHandler;
import cn.com.talvevo.mctk.cert.pojo.ApplyResult;
import cn.com.talvevo.mctk.cert.pojo.CertEntry;
import cn.com.talvevo.mctk.cert.pojo.CertResponse;
import cn.com.talvevo.mctk.cert.pojo.CertReturnResult;
import cn.com.talvevo.mctk.cert.util.CertFileUtil;
import cn.com.talvevo.mctk.common.constant.PNXConfigConstant;
import cn.com.talvevo.mctk.common.exception.PNXClientException;
import cn.com.talvevo.mctk.common.manager.BaseManager;
import cn.com.talvevo.mctk.common.util.CommonUtil;
import cn.com.talvevo.mctk.common.util.file.FileUtil;
import cn.com.talvevo.mctk.log.config.MLog;
import cn.com.talvevo.mctk.net.ConnectParam;
import cn.com.talvevo.mctk.net.exception.NetException;
import cn.com.talvevo.mctk.net.executor.NetExecutors;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UIASCertManager extends BaseManager {

	/**
	 * Taken from the runtime class, so a subclass logs under its own simple name.
	 */
	private String TAG = getClass().getSimpleName();

	/**
	 * Null until setCertHandler is called; listing, deletion, password and enrollment calls all
	 * use it without a null check, so it is a precondition for them.
	 */
	ICertHandler certHandler = null;

	/**
	 * Pushes the bind and context fields inherited from BaseManager into the handler, so the
	 * handler must be set after those are available; setting a new handler rebinds it the same
	 * way.
	 */
	public void setCertHandler(ICertHandler certHandler) {
		this.certHandler = certHandler;
		this.certHandler.setBind(bind);
		this.certHandler.setContext(context);
	}

	/**
	 * Builds the visible list. With a SoftHandler, any alias containing "_dle" anywhere is
	 * skipped, because tranceKeyEntry attaches that entry to its base alias; e.g. "abc" and
	 * "abc_dle" yield one CertEntry "abc" carrying both certificates. A HardHandler keeps every
	 * entry, and any other handler type contributes none.
	 */
	public List<CertEntry> getCertList() throws PNXCertException {
		List<KeyEntry> keyList = getKeyEntryList();
		List<CertEntry> certList = new ArrayList<CertEntry>();
		// A null list from the handler is treated like an empty one rather than failing.
		if (keyList != null) {
			for (KeyEntry keyEntry : keyList) {
				if (certHandler instanceof SoftHandler) {
					if (keyEntry.getAilas().lastIndexOf("_dle") == -1) {
						certList.add(tranceKeyEntry(keyEntry));
					}
				} else if (certHandler instanceof HardHandler) {
					certList.add(tranceKeyEntry(keyEntry));
				}
			}
		}

		// File-based SM2 certificates are merged only for a SoftHandler; a failure while scanning
		// them aborts the whole listing.
		if (certHandler instanceof SoftHandler) {
			certList.addAll(loadSM2Certs());
		}
		return certList;
	}

	/**
	 * IOException is caught before the general Exception so it gets its own code, C0100001, while
	 * everything else becomes C0100002.
	 */
	private List<KeyEntry> getKeyEntryList() throws PNXCertException {
		reset();
		try {
			return certHandler.getKeyEntryList();
		} catch (IOException e) {
			MLog.e("getKeyEntryList", "IOException", e);
			throw new PNXCertException("C0100001", e);
		} catch (Exception e) {
			MLog.e("getKeyEntryList", "Exception", e);
			throw new PNXCertException("C0100002", e);
		}
	}

	/**
	 * Copies the certificate fields, then tries to attach the companion encryption certificate and
	 * the key type. Failures in those two steps are only logged, so the entry is still returned,
	 * possibly without base64EncCert or keyType.
	 */
	private CertEntry tranceKeyEntry(KeyEntry tempkey) {
		CertEntry tempCert = new CertEntry();
		tempCert.setAilas(tempkey.getAilas());
		setCertEntry(tempCert, tempkey.getCert());

		// A hardware handler stores the encryption entry under the same alias, whereas the soft
		// handler uses alias + "_dle".
		if (certHandler instanceof HardHandler) {
			try {
				KeyEntry tempEncKey = certHandler
						.getPublicEncKeyEntry(tempCert.getAilas());
				if (null != tempEncKey)
					tempCert.setBase64EncCert(new String(Base64
							.encode(tempEncKey.getCert().getEncoded())));
			} catch (Throwable e) {
				MLog.e(TAG, "HardHandler tranceKeyEntry", e);
			}
		} else if (certHandler instanceof SoftHandler) {
			try {
				KeyEntry tempEncKey = certHandler
						.getPublicEncKeyEntry(tempCert.getAilas() + "_dle");
				if (null != tempEncKey) {
					// The soft entry can exist without a certificate, so both the entry and its
					// certificate are checked before encoding.
					if (null != tempEncKey.getCert())
						tempCert.setBase64EncCert(new String(Base64
								.encode(tempEncKey.getCert().getEncoded())));
				}
			} catch (Throwable e) {
				MLog.e(TAG, "SoftHandler tranceKeyEntry", e);
			}
		}

		try {
			// Any key type beginning with "SM" maps to "SM2" and every other type to "RSA"; if
			// reading the key type throws, keyType stays unset.
			if (tempkey.getCert().getPublicKey().getKeyType().startsWith("SM"))
				tempCert.setKeyType("SM2");
			else
				tempCert.setKeyType("RSA");
		} catch (Exception e) {
			MLog.e(TAG, "tranceKeyEntry", e);
		}
		return tempCert;
	}

	/**
	 * Scans the cache directory for .cer files and keeps only the ones CommonUtil.isSM2Cert
	 * accepts. The alias comes from the public-key digest in getAlias, passed through
	 * FileUtil.convertBase64Biagonal, so it can be rebuilt from the certificate alone. Any
	 * exception for any file aborts the scan with C0100001 rather than skipping that file.
	 */
	private List<CertEntry> loadSM2Certs() throws PNXCertException {
		List<CertEntry> certList = new ArrayList<CertEntry>();
		File[] files = FileUtil.loadFilesByEXT(PNXConfigConstant.CACHEDIR,
				".cer");
		try {
			for (File file : files) {
				X509Cert cert = new X509Cert(FileUtil.readFile(file.getAbsolutePath()));
				if (CommonUtil.isSM2Cert(cert)) {
					CertEntry tempCert = new CertEntry();
					tempCert.setAilas(FileUtil
							.convertBase64Biagonal(getAlias(cert.getPublicKey())));
					setCertEntry(tempCert, cert);
					tempCert.setKeyType("SM2");

					// String.replace swaps every ".cer" in the absolute path, so "/dir/abc.cer"
					// becomes "/dir/abc.doublecer", the sibling file that holds the encryption
					// certificate.
					String encCert = file.getAbsolutePath().replace(
							".cer", ".doublecer");
					File tempfile = new File(encCert);
					if (tempfile.exists()) {
						X509Cert encertCert = new X509Cert(
								FileUtil.readFile(encCert));
						tempCert.setBase64EncCert(new String(Base64
								.encode(encertCert.getEncoded())));
					}

					certList.add(tempCert);
				}
			}
		} catch (Exception e) {
			MLog.e("loadSM2Certs", "Exception", e);
			throw new PNXCertException("C0100001", e);
		}
		MLog.d("SM2 Certs num", certList.size() + " ");
		return certList;
	}

	/**
	 * Fills the display fields shared by every listing path; if Base64 encoding of the DER bytes
	 * fails, it is logged and base64Cert stays unset while the other fields remain.
	 */
	private void setCertEntry(CertEntry tempCert, X509Cert cert) {

		tempCert.setIssuer(cert.getIssuer());
		tempCert.setNotAfter(cert.getNotAfter());
		tempCert.setNotBefore(cert.getNotBefore());
		tempCert.setSerialNumber(cert.getSerialNumber());
		tempCert.setSubject(cert.getSubject());
		tempCert.setVersion(cert.getVersion());
		tempCert.setSignalGid(cert.getSignatureAlgName());
		tempCert.setStringSerialNumber(cert.getStringSerialNumber());
		// Reads notAfter back from the entry set a few lines above, so the expiry flag always
		// matches the stored date.
		tempCert.setExpireFlag(differentDaysByMillisecond(tempCert
				.getNotAfter()));
		try {
			tempCert.setBase64Cert(new String(Base64
					.encode(cert.getEncoded())));
		} catch (PKIException e) {
			MLog.e("setCertEntry", "PKIException", e);
		}
	}

	/**
	 * Unlike getSoftAlias and genP10Alias, this initializes the JSOFT_LIB provider before opening
	 * a session, so it works even when no enrollment has opened one yet. A digest failure becomes
	 * C0100109.
	 */
	private String getAlias(JKey pub) throws PNXCertException {
		String feature = "";
		try {
			JCrypto.getInstance().initialize("JSOFT_LIB", null);
			Session session = JCrypto.getInstance().openSession("JSOFT_LIB");
			feature = new String(Base64.encode(session.digest(new Mechanism(
					"SHA1"), pub.getKey())));
		} catch (PKIException e) {
			MLog.e("getAlias", "generate Cert pubkey digest PKIException", e);
			throw new PNXCertException("C0100109", e);
		}
		return feature;
	}

	/**
	 * Classifies expiry against the current clock: "" for a null date, "2" when notAfter has
	 * passed, "3" when it is at most 2592000000 ms (30 × 24 × 3600 × 1000, i.e. 30 days) away, and
	 * "1" otherwise. For example, a date 10 days ahead gives diff ≈ 864000000, which is ≤
	 * 2592000000, so the result is "3"; a diff of exactly 0 also gives "3".
	 */
	public String differentDaysByMillisecond(Date date) {
		if (date == null) {
			return "";
		}
		Date nowDate = new Date();
		long diff = date.getTime() - nowDate.getTime();
		if (diff < 0) {
			return "2";
		} else if (diff <= 2592000000l) {
			return "3";
		} else {
			return "1";
		}
	}


	/**
	 * File-based SM2 storage is checked first; only when deleteSM2Cert finds no files for the
	 * alias is the handler's keystore asked to delete it. A PNXClientException is re-wrapped with
	 * its own code and description, and any other failure becomes C0100301.
	 */
	public boolean deleteCert(String alias) throws PNXCertException {
		reset();
		try {
			if (deleteSM2Cert(alias)) {
				return true;
			} else {
				return certHandler.delKeyEntry(alias);
			}
		} catch (PNXCertException pnxCertException) {
			MLog.e("deleteCert", "deleteCert PNXCertException",
					pnxCertException);
			throw pnxCertException;
		} catch (PNXClientException e) {
			MLog.e("deleteCert", "PNXClientException", e);
			throw new PNXCertException(e.getErrorCode(), e.getErrorDesc());
		} catch (Exception e) {
			MLog.e("deleteCert", "deleteCert exception", e);
			throw new PNXCertException("C0100301", e);
		}
	}

	/**
	 * Applies only when a .p12 or single split files exist for the alias, and then removes the
	 * signing set (.cer plus .p12 or split files) followed by the encryption set (.doublecer plus
	 * .doublep12 or double split files). It returns true once that layout is detected, which tells
	 * callers not to fall through to the handler.
	 */
	private boolean deleteSM2Cert(String alias) throws PNXCertException {
		String p12Path = FileUtil.buildFilePathByChdir(alias,
				".p12");
		if (FileUtil.isFileExist(p12Path)
				|| CertFileUtil.isSm2SplitFileExists(alias)) {
			String cerPath = FileUtil.buildFilePathByChdir(alias,
					".cer");
			FileUtil.deleteFile(cerPath);

			// The existence check is repeated because the branch above may have been entered on
			// split files alone, and the two layouts need different deletions.
			if (FileUtil.isFileExist(p12Path)) {
				FileUtil.deleteFile(p12Path);
				MLog.i("SM2Cert","rm p alias:"+alias);
			}else{
				MLog.i("Split singleSM2Cert","rm p alias:"+alias);
				CertFileUtil.deleteSignleSplitFile(alias);
				
			}

			String dleP12Path = FileUtil.buildFilePathByChdir(alias,
					".doublep12");
			String dleCerPath = FileUtil.buildFilePathByChdir(alias,
					".doublecer");
			FileUtil.deleteFile(dleCerPath);

			// When no .doublep12 exists, the double split deletion runs unconditionally, including
			// for certificates that never had an encryption set.
			if (FileUtil.isFileExist(dleP12Path)) {
				FileUtil.deleteFile(dleP12Path);
				MLog.i("SM2Cert","rm dp alias:"+alias);
			}else{
				MLog.i("Split doubleSM2Cert","rm p alias:"+alias);
				CertFileUtil.deleteDoubleSplitFile(alias);
			}
			return true;
		}
		return false;
	}


	/**
	 * Handles three storage layouts in order: a .p12 file, split files for the alias, or otherwise
	 * the handler's own keystore. In each file layout, the signing key is loaded with the old
	 * password, so a wrong password throws before anything is rewritten. The encryption
	 * counterpart is updated only after the signing update succeeds, and its result replaces flag.
	 */
	public boolean changeCertPwd(String alias, String oldPassword,
			String newPassword) throws PNXCertException {
		reset();
		try {
			String path = FileUtil.buildFilePathByChdir(alias,
					".p12");

			boolean flag = false;
			if (FileUtil.isFileExist(path)) {
				KeyEntry tempKey;
				try {
					tempKey = CertFileUtil.loadSM2KeyEntry(oldPassword, path,
							context, bind);
				} catch (Exception e) {
					throw e;
				}
				flag = certHandler.updateSM2Pwd(tempKey, path, newPassword);
				if (flag) {
					path = FileUtil.buildFilePathByChdir(alias,
							".doublep12");
					if (FileUtil.isFileExist(path)) {
						tempKey = CertFileUtil.loadSM2KeyEntry(oldPassword,
								path, context, bind);
						// If the .doublep12 yields no key entry, that file keeps its old password
						// and the method reports the signing result alone.
						if (tempKey != null) {
							flag = certHandler.updateSM2Pwd(tempKey, path,
									newPassword);
							MLog.i("changeCertPwd", "...dle success");
						}
					}
				}

			} else if (CertFileUtil.isSm2SplitFileExists(alias)) {
				KeyEntry tempKey;
				try {
					tempKey = CertFileUtil.loadSM2SplitFile(alias, oldPassword,
							context, bind);
				} catch (Exception e) {
					throw e;
				}
				// ".jit" is the suffix of the single split parts; updateSM2Pwd rewrites all three
				// of them.
				flag = updateSM2Pwd(alias, ".jit",
						newPassword, tempKey);

				if (flag
						&& (CertFileUtil.isSm2SplitFileExists(alias,
								".doublejit"))) {
					// The old password must open the double split files, whose own key is rewritten.
					tempKey = CertFileUtil.loadSM2SplitFile(alias, oldPassword,
							context, bind, ".doublejit");
					if (tempKey != null) {
						flag = updateSM2Pwd(alias,
								".doublejit", newPassword,
								tempKey);
						MLog.i("changeCertPwd", "sm2doubleSplitpwdcert...dle success");
					}
				}

			} else {
				// Neither file layout exists, so the alias is assumed to live in the handler's
				// keystore and the handler's answer is returned directly.
				return certHandler.changePassword(alias, oldPassword,
						newPassword);
			}

			return flag;
		} catch (PNXCertException pnxCertException) {
			MLog.e("changeCertPwd", "PNXCertException", pnxCertException);
			throw pnxCertException;
		} catch (PKIException e) {
			MLog.e("changeCertPwd", "changeCertPwd PKIException", e);
			throw new PNXCertException("C0100401", e);
		} catch (Exception e) {
			MLog.e("changeCertPwd", "changeCertPwd exception", e);
			throw new PNXCertException("C0100402", e);
		}
	}

	/**
	 * Rewrites the three split parts alias_1, alias_2 and alias_3 carrying the given suffix, all
	 * with the same key entry. Each call runs even if an earlier one returned false, because the
	 * results are combined only at the end; e.g. alias "k" with ".jit" touches the paths for
	 * "k_1", "k_2" and "k_3".
	 */
	private boolean updateSM2Pwd(String alias, String Suffix,
			String newPassword, KeyEntry tempKey) throws Exception {
		String splitPath = FileUtil.buildFilePathByChdir(alias + "_1", Suffix);
		boolean flag1 = certHandler.updateSM2Pwd(tempKey, splitPath,
				newPassword);

		splitPath = FileUtil.buildFilePathByChdir(alias + "_2", Suffix);
		boolean flag2 = certHandler.updateSM2Pwd(tempKey, splitPath,
				newPassword);

		splitPath = FileUtil.buildFilePathByChdir(alias + "_3", Suffix);
		boolean flag3 = certHandler.updateSM2Pwd(tempKey, splitPath,
				newPassword);

		return flag1 && flag2 && flag3;
	}

	/**
	 * Requests an SMS identify code by posting "mId=<mno>" form-encoded to mbl/toApply.do. It
	 * fails with C0100126 on an empty number, C0100133 on an empty reply, and C0100127 carrying
	 * the server message when the parsed result is not successful.
	 */
	public ApplyResult sendSmsWithIdentifyCode(String mno, String hostUrl,
			int port) throws PNXCertException, NetException {

		if (TextUtils.isEmpty(mno)) {
			throw new PNXCertException("C0100126");
		}

		Map<String, String> httpHeader = new HashMap<String, String>();
		httpHeader.put("Content-Type", "application/x-www-form-urlencoded");
		String method = "mbl/toApply.do";
		ConnectParam connectParam = new ConnectParam(hostUrl, port, method,
				0);
		connectParam.setHeaderParams(httpHeader);

		String requestParam = "mId=" + mno;
		connectParam.setBodyParams(requestParam);

		byte[] retData = NetExecutors.getHttpExecutor().execute(connectParam);

		if (retData == null || retData.length == 0) {
			throw new PNXCertException("C0100133");
		}

		String responseStr = null;
		try {
			// UTF-8 is a charset every Java platform must support, so the catch below is not
			// expected to run.
			responseStr = new String(retData, "UTF-8");
			MLog.i("parserResponse", "parserCertResponse OUTPARAM:"
					+ responseStr);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// fastjson maps the reply onto ApplyResult; only isSuccess and getMessage are consulted
		// here, and the whole object is returned to the caller.
		ApplyResult applyResult = JSON.parseObject(responseStr,
				ApplyResult.class);
		if (!applyResult.isSuccess()) {
			throw new PNXCertException("C0100127",
					applyResult.getMessage());
		}

		return applyResult;
	}

	/**
	 * Enrollment for a single SM2 certificate. It sets the key password on the handler, generates
	 * an SM2 P10 with subject CN=<identifyCode>,C=CN, derives its alias, and sends the same P10 as
	 * both the signing and double request. Each response is verified and saved under the P10's
	 * CKID. A response that fails verification makes the method return false, and success stays
	 * false, so the finally block removes the new keys.
	 */
	public boolean genSM2Cert(String identifyCode, String keyPassWord,
			String hostUrl, int port) throws PNXCertException, NetException {

		P10RequestData sm2P10 = null;
		String sm2alias = null;
		reset();
		CertResponse currCertResponse = null;
		boolean success = false;
		try {
			certHandler.setPrivateKeyPassWord(keyPassWord);
			sm2P10 = genSM2P10(identifyCode, 1024);
			String sm2p10 = sm2P10.getP10Request();
			sm2alias = genP10Alias(sm2p10);
			MLog.i("p10alias", "sm2 p10alias:" + sm2alias);

			CertReturnResult result = requestCertsFromCA(identifyCode, sm2p10,
					sm2p10, hostUrl, port);
			boolean retFlag = true;
			for (CertResponse response : result.getArray()) {
				currCertResponse = response;
				retFlag = verfiyCertResponseFail(response, "SM2",
						true);
				// Returning here skips success = true, so cleanup also deletes keys for any
				// response already saved earlier in this loop.
				if (retFlag) {
					return false;
				}
				saveSM2Cert(response, sm2alias, keyPassWord, sm2P10.getCKID(),
						true);
			}
			success = true;
			return true;
		} catch (PNXCertException e) {
			MLog.e("genSM2Cert", "request SM2 cert PNXCertException", e);
			throw e;
		} catch (NetException e) {
			MLog.e("genSM2Cert", "request SM2 cert NetException", e);
			throw e;
		} catch (PNXClientException e) {
			MLog.e("genSM2Cert", "PNXClientException", e);
			throw new PNXCertException(e.getErrorCode(), e.getErrorDesc());
		} catch (Exception e) {
			MLog.e("genSM2Cert", "request SM2 cert Exception", e);
			// Generic failures map to C0100103, while a PKIException keeps its own code and
			// description, falling back to C1111111 and e.toString() when either is empty.
			if (!(e instanceof PKIException)) {
				throw new PNXCertException("C0100103", e);
			} else {
				String errCode = ((PKIException) e).getErrCode();
				String errDesc = ((PKIException) e).getErrDesc();
				errCode = TextUtils.isEmpty(errCode) ? "C1111111"
						: errCode;
				errDesc = TextUtils.isEmpty(errDesc) ? e.toString() : errDesc;
				throw new PNXCertException(errCode, errDesc, e);
			}
		} finally {
			// on success only the replaced certificate goes; otherwise the newly generated keys are removed
			if (success) {
				if (currCertResponse != null
						&& !TextUtils.isEmpty(currCertResponse.getOldCertSn())) {
					delOldCert(currCertResponse.getOldCertSn());
				}
			} else if (sm2alias != null) {
				if (certHandler instanceof HardHandler) {
					if (sm2P10 != null) {
						deleteExistCert(sm2P10.getCKID());
					}
				} else {
					deleteExistCert(sm2alias);
				}
			} else {
				if (currCertResponse != null
						&& !TextUtils.isEmpty(currCertResponse.getOldCertSn())) {
					delOldCert(currCertResponse.getOldCertSn());
				}
			}
		}
	}

	/**
	 * Same flow as genSM2Cert for an RSA key of the caller's size. Here every non-network,
	 * non-client exception maps to C0100103 without looking at PKIException codes.
	 */
	public boolean genRSACert(String oneClickCode, String keyPassword,
			String urlIP, int port, int rsaKeySize) throws PNXCertException,
			NetException {
		P10RequestData rsaP10 = null;
		String rsaAlias = null;
		CertResponse currCertResponse = null;
		boolean success = false;
		try {
			MLog.i("CertSize", "keySize:" + rsaKeySize);
			certHandler.setPrivateKeyPassWord(keyPassword);
			rsaP10 = genRSAP10(oneClickCode, rsaKeySize);
			String rp10 = rsaP10.getP10Request();
			rsaAlias = genP10Alias(rp10);
			MLog.e("p10alias", rsaAlias);
			CertReturnResult result = requestCertsFromCA(oneClickCode, rp10,
					rp10, urlIP, port);
			for (CertResponse response : result.getArray()) {
				currCertResponse = response;
				boolean retFlag = verfiyCertResponseFail(response,
						"RSA", true);
				if (retFlag) {
					return false;
				}
				saveRSACert(response, rsaAlias, rsaP10.getCKID(), true, null);
			}
			success = true;
			return true;
		} catch (PNXCertException e) {
			MLog.e("genRSACert", "request RSA cert PNXCertException", e);
			throw e;
		} catch (NetException e) {
			MLog.e("genRSACert", "request RSA cert NetException", e);
			throw e;
		} catch (PNXClientException e) {
			MLog.e("genRSACert", "PNXClientException", e);
			throw new PNXCertException(e.getErrorCode(), e.getErrorDesc());
		} catch (Exception e) {
			MLog.e("genRSACert", "request RSA cert Exception", e);
			throw new PNXCertException("C0100103", e);
		} finally {
			// on success only the replaced certificate goes; otherwise the newly generated keys are removed
			if (success) {
				if (currCertResponse != null
						&& !TextUtils.isEmpty(currCertResponse.getOldCertSn())) {
					delOldCert(currCertResponse.getOldCertSn());
				}
			} else if (rsaAlias != null) {
				if (certHandler instanceof HardHandler) {
					if (rsaP10 != null) {
						deleteExistCert(rsaP10.getCKID());
					}
				} else {
					deleteExistCert(rsaAlias);
				}
			} else {
				if (currCertResponse != null
						&& !TextUtils.isEmpty(currCertResponse.getOldCertSn())) {
					delOldCert(currCertResponse.getOldCertSn());
				}
			}
		}
	}

	/**
	 * Builds the subject via createSubject, so an empty username fails with C0100102 before any
	 * key is generated; handler PNXCertExceptions pass through unchanged and any other error
	 * becomes C0100107.
	 */
	private P10RequestData genSM2P10(String username, int keySize)
			throws PNXCertException {
		String subject = createSubject(username);
		try {
			return certHandler.genP10Request(subject, "SM2", keySize);
		} catch (PNXCertException pnxCertException) {
			MLog.e("genSM2P10", "generate SM2 P10 requestData PNXCertException",
					pnxCertException);
			throw pnxCertException;
		} catch (Exception e) {
			MLog.e("genSM2P10", "generate SM2 P10 requestData Exception", e);
			throw new PNXCertException("C0100107",
					e);
		}
	}

	/**
	 * This overload passes username straight through as the full subject, together with a
	 * keyUsage, via genP10RequestWithSubject, instead of building "CN=…,C=CN".
	 */
	private P10RequestData genRSAP10(String username, int rsaSize, String keyUsage)
			throws PNXCertException {
		try {
			return certHandler.genP10RequestWithSubject(username, "RSA",
					rsaSize, keyUsage);
		} catch (PNXCertException pnxCertException) {
			MLog.e("genRSAP10", "genRSAP10 RSA P10 requestData PNXCertException", pnxCertException);
			throw pnxCertException;
		} catch (Exception e) {
			MLog.e("genRSAP10", "genRSAP10 RSA P10 requestData Exception", e);
			throw new PNXCertException("C0100108", e);
		}
	}
	/**
	 * Finds, in the signing P7B, the certificate whose public-key digest equals p10Alias. Without
	 * a double P7B it saves that certificate alone; otherwise it pairs it with the encryption
	 * certificate of the same subject and saves both with the session-key material. Reaching the
	 * last certificate without saving throws C0100113. For chain [CA, user] with user matching,
	 * the user is saved at index 1; for [user, CA] where user matches but no encryption
	 * certificate shares its subject, the loop moves to CA and throws.
	 */
	private void saveRSACert(CertResponse response, String p10Alias,
			String certType, boolean showKey, JKeyPair cachePair)
			throws Exception {
		X509Cert[] certs = getP7bCert(response, false);
		// A null or empty chain returns without saving and without an error.
		if (certs != null && 0 < certs.length) {

			for (int i = 0; i < certs.length; i++) {
				String cerAlias = getSoftAlias(certs[i].getPublicKey());
				if (p10Alias.equals(cerAlias)) {

					if (response.getDoubleP7b() == null
							|| response.getDoubleP7b().isEmpty()) {
						certHandler.saveCert(certType, certs[i]);
						return;
					}

					X509Cert[] encCerts = getP7bCert(response, true);
					for (X509Cert encCert : encCerts) {
						if (certs[i].getSubject().equals(
								encCert.getSubject())) {
							certHandler.saveDoubleCert(certType, certs[i],
									encCert,
									response.getDoubleEncryptedSessionKey(),
									response.getSessionKeyAlg(),
									response.getDoubleEncryptedPrivateKey(),
									showKey, cachePair);

							return;
						}
					}
				}

				if (i == certs.length - 1) {
					throw new PNXCertException(
							"C0100113", new Exception());
				}
			}
		}
	}

	/**
	 * Uses createSubject, so an RSA request carries the same CN=<username>,C=CN subject as the SM2
	 * one; non-PNX failures become C0100108.
	 */
	private P10RequestData genRSAP10(String username, int rsaSize)
			throws PNXCertException {
		String subject = createSubject(username);
		try {
			return certHandler.genP10Request(subject, "RSA", rsaSize);
		} catch (PNXCertException pnxCertException) {
			MLog.e("genRSAP10", "PNXCertException", pnxCertException);
			throw pnxCertException;
		} catch (Exception e) {
			MLog.e("genRSAP10", "generate RSA P10 requestData Exception", e);
			throw new PNXCertException("C0100108",
					e);
		}
	}

	/**
	 * Computes Base64(SHA-1(public key)) from the PEM/text P10. getSoftAlias applies the same
	 * digest to an issued certificate's key, so a certificate issued for this P10 produces an
	 * identical string, which is how the save methods locate it. PKI errors become C0100109.
	 */
	private String genP10Alias(String p10) throws PNXCertException {
		String p10Alias = "";
		try {
			Session session = JCrypto.getInstance().openSession("JSOFT_LIB",
					null);
			PKCS10 pkcs10 = new PKCS10(session);
			pkcs10.load(p10.getBytes());
			JKey tempPubKey = pkcs10.getPubKey();
			p10Alias = new String(Base64.encode(session.digest(new Mechanism(
					"SHA1"), tempPubKey.getKey())));
		} catch (PKIException e) {
			MLog.e("genP10Alias", "generate P10 pubkey digest PKIException", e);
			throw new PNXCertException("C0100109", e);
		}
		return p10Alias;
	}

	/**
	 * Rejects an empty username with C0100102, then hands "CN=", the username and ",C=CN" to
	 * CommonUtil.buildString to form the request subject.
	 */
	private String createSubject(String username) throws PNXCertException {
		if (CommonUtil.isEmpty(username)) {
			throw new PNXCertException("C0100102");
		}
		String subject = "CN=";
		MLog.i("cert Credential", username);
		subject = CommonUtil.buildString(subject, username, ",C=CN");
		return subject;
	}

	/**
	 * Same lookup order as deleteCert, but every exception is logged and swallowed. It is called
	 * from finally blocks, where throwing would replace the exception already propagating.
	 */
	public void deleteExistCert(String alias) {
		try {
			if (deleteSM2Cert(alias)) {
				MLog.i("deleteCert",
						"alias:" + alias + ",del sm2 soft cert success");
			} else {
				certHandler.delKeyEntry(alias);
				MLog.i("deleteCert",
						"alias:" + alias + ",del hard cert success");
			}
		} catch (Exception e) {
			MLog.e(TAG, "deleteCert exception", e);
		}
	}

	/**
	 * Converts enum-keyed attributes to their string names via getAttr; if two enums share a name,
	 * the later entry wins. It requires a "deviceType" key (C0100125 otherwise) and adds
	 * "deviceID", using an empty string if the ID cannot be generated. A null input yields null.
	 */
	private Map<String, String> getAndroidAttrMap(
			Map<CertAndroidAttrEnum, String> attr) throws PNXCertException {
		Map<String, String> androidAttrMap;
		if (attr != null) {
			androidAttrMap = new HashMap<String, String>();
			for (Map.Entry<CertAndroidAttrEnum, String> entry : attr.entrySet()) {
				androidAttrMap.put(entry.getKey().getAttr(), entry.getValue());
			}
			if (!androidAttrMap
					.containsKey("deviceType")) {
				throw new PNXCertException("C0100125");
			} else {
				try {
					androidAttrMap.put("deviceID", CommonUtil.genDeviceId(context));
				} catch (Exception e) {
					MLog.e("getAndroidAttrMap",
							"getAndroidAttrMap exception", e);
					androidAttrMap.put("deviceID", "");
				}
			}
		} else {
			androidAttrMap = null;
		}
		return androidAttrMap;
	}

	/**
	 * Reloads the full listing, which calls reset() again, and deletes only the first entry whose
	 * string serial matches case-insensitively; e.g. "0A1B" matches "0a1b". Listing failures are
	 * logged and swallowed.
	 */
	private void delOldCert(String serialNumber) {
		try {
			List<CertEntry> tempSCList = getCertList();
			if (tempSCList != null) {
				for (CertEntry tempCert : tempSCList) {
					MLog.d("delOldCert",
							"serialNumber1：" + tempCert.getStringSerialNumber()
									+ ",serialNumber2:" + serialNumber);
					if (tempCert.getStringSerialNumber().equalsIgnoreCase(
							serialNumber)) {
						MLog.e("delOldCert", "alias:" + tempCert.getAilas()
								+ ",success...");
						deleteExistCert(tempCert.getAilas());
						break;
					}
				}
			}
		} catch (PNXCertException pnxCertException) {
			MLog.e("delOldCert", "PNXCertException", pnxCertException);
		}
	}

	/**
	 * Sends the fields mCode, p10 and double10 in that order, URL-encoded; callers pass one P10 for
	 * both request fields.
	 */
	private CertReturnResult requestCertsFromCA(String username, String p10,
			String encp10, String hostUrl, int port) throws PNXCertException,
			NetException, UnsupportedEncodingException {
		// Each value is URL-encoded as UTF-8 so that characters such as '+', '/' and '=' in Base64
		// P10 text survive form decoding on the server.
		StringBuilder requestParam = new StringBuilder();
		requestParam.append("mCode").append("=").append(URLEncoder.encode(username, "UTF-8")).append("&");
		requestParam.append("p10").append("=").append(URLEncoder.encode(p10, "UTF-8")).append("&");
		requestParam.append("double10").append("=").append(URLEncoder.encode(encp10, "UTF-8"));

		MLog.i("requestCertsFromCA", "RequestCertsFromCA INPARAM:"
				+ requestParam.toString());
		Map<String, String> httpHeader = new HashMap<String, String>();
		httpHeader.put("Content-Type", "application/x-www-form-urlencoded");
		String method = "mbl/applyAndDownload.do";
		ConnectParam connectParam = new ConnectParam(hostUrl, port, method,
				0);
		connectParam.setHeaderParams(httpHeader);
		connectParam.setBodyParams(requestParam.toString());
		// An empty or missing body fails with C0100133 before any parsing is attempted.
		byte[] retData = NetExecutors.getHttpExecutor().execute(connectParam);
		if (retData == null || retData.length == 0) {
			throw new PNXCertException("C0100133");
		}

		String responseStr = null;
		try {
			responseStr = new String(retData, "UTF-8");
			MLog.i("parserCertResponse", "parserCertResponse OUTPARAM:"
					+ responseStr);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		CertReturnResult certReturnResult = JSON.parseObject(responseStr,
				CertReturnResult.class);
		// A parsed reply that is not successful becomes C0100103 carrying the server's message
		// text.
		if (!certReturnResult.isSuccess()) {
			throw new PNXCertException("C0100103",
					certReturnResult.getMessage());
		}
		return certReturnResult;
	}

	/**
	 * Returns true when the response is unusable and records C0100105 through setErrorCode. An
	 * empty p7b always fails. When a double P7B is present and doubleP10 is set, RSA also needs
	 * the encrypted session key, its algorithm and the encrypted private key, while any other
	 * algorithm needs only the encrypted private key. For example, an SM2 response with a double
	 * P7B but no encrypted private key returns true.
	 */
	public boolean verfiyCertResponseFail(CertResponse response, String Algo,
			boolean doubleP10) {
		String p7b = response.getP7b();
		String doubleP7b = response.getDoubleP7b();

		if (CommonUtil.isEmpty(p7b)) {
			setErrorCode("C0100105");
			return true;
		}

		if (!CommonUtil.isEmpty(doubleP7b)) {
			if ("RSA".equals(Algo)) {
				if (doubleP10
						&& (CommonUtil.isEmpty(response
								.getDoubleEncryptedSessionKey())
								|| CommonUtil.isEmpty(response
										.getSessionKeyAlg()) || CommonUtil
								.isEmpty(response.getDoubleEncryptedPrivateKey()))) {
					setErrorCode("C0100105");
					return true;
				}
			} else {
				if (doubleP10
						&& CommonUtil.isEmpty(response
								.getDoubleEncryptedPrivateKey())) {
					setErrorCode("C0100105");
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Uses the same digest matching as saveRSACert. When showKey is set, the encrypted private key
	 * is Base64-decoded before being handed to the handler; otherwise null is passed. A matching
	 * signing certificate with no same-subject encryption certificate, or no match at all, ends
	 * the method without saving or throwing.
	 */
	private void saveSM2Cert(CertResponse response, String p10Alias,
			String keyPassword, String certType, boolean showKey)
			throws Exception {
		X509Cert[] certs = getP7bCert(response, false);
		for (X509Cert cert : certs) {
			String cerAlias = getSoftAlias(cert.getPublicKey());
			if (p10Alias.equals(cerAlias)) {
				if (response.getDoubleP7b() == null
						|| response.getDoubleP7b().isEmpty()) {
					MLog.i("signleCert", "create subject=>"
							+ cert.getSubject() + ",cert ing");
					certHandler.saveSM2Cert(certType, cert, keyPassword,
							p10Alias, showKey);
					break;
				}
				X509Cert[] encCerts = getP7bCert(response, true);
				for (X509Cert encCert : encCerts) {
					if (cert.getSubject().equals(encCert.getSubject())) {
						MLog.i("DoubleCert", "create subject=>"
								+ cert.getSubject() + ",cert ing");
						byte[] privateKey = null;
						if (showKey) {
							privateKey = Base64.decode(response
									.getDoubleEncryptedPrivateKey());
						}
						certHandler.saveSM2DoubleCert(certType, cert,
								encCert, privateKey, keyPassword, p10Alias,
								showKey);
						return;
					}
				}
				break;
			}
		}
	}

	private X509Cert[] getP7bCert(CertResponse response, boolean doubleP10)
			throws PKIException {
		// doubleP10 selects the encryption chain instead of the signing chain; the string's bytes
		// are parsed as P7B data.
		String certP7b = doubleP10 ? response.getDoubleP7b() : response.getP7b();

		return new P7B().parseP7b(certP7b.getBytes());
	}

	/**
	 * Produces the same digest form as genP10Alias but from an already issued certificate's key,
	 * so the two values can be compared for equality.
	 */
	private String getSoftAlias(JKey pub) throws Exception {
		String feature = "";
		try {
			Session session = JCrypto.getInstance().openSession("JSOFT_LIB",
					null);
			feature = new String(Base64.encode(session.digest(new Mechanism(
					"SHA1"), pub.getKey())));
		} catch (PKIException e) {
			MLog.e("getSoftAlias", "generate Cert pubkey digest PKIException", e);
			throw new PNXCertException("C0100109", e);
		}
		return feature;
	}

	/**
	 * Always generates both an SM2 (key size 256) and an RSA request, then sends only what certCat
	 * asks for: "RSA-SM2" sends both, "RSA" only RSA, "SM2" only SM2. Any other value keeps the
	 * freshly constructed CertReturnResult. Responses are routed by getType, and types other than
	 * "SM2" or "RSA" are skipped; unlike the single-algorithm methods, responses are not passed
	 * through verfiyCertResponseFail.
	 */
	public boolean genCerts(String oneClickCode, String keyPassword,
			String urlIP, int port, int rsaKeySize, String certCat)
			throws PNXCertException, NetException {
		P10RequestData rsaP10 = null;
		String rsaAlias = null;
		P10RequestData sm2P10 = null;
		String sm2alias = null;
		CertResponse currCertResponse = null;
		boolean success = false;
		reset();
		try {
			CertReturnResult result = new CertReturnResult();
			certHandler.setPrivateKeyPassWord(keyPassword);
			sm2P10 = genSM2P10(oneClickCode, 256);
			String sm2p10 = sm2P10.getP10Request();
			sm2alias = genP10Alias(sm2p10);
			MLog.i("p10alias", "sm2 p10alias:" + sm2alias);
			rsaP10 = genRSAP10(oneClickCode, rsaKeySize);
			String rp10 = rsaP10.getP10Request();
			rsaAlias = genP10Alias(rp10);
			MLog.e("p10alias", sm2alias);
			// A null certCat throws NullPointerException here; since it is not a PKIException it
			// becomes C0100103, and because both aliases already exist, both new keys are deleted.
			if (certCat.equals("RSA-SM2")) {
				result = requestCertsFromCA(oneClickCode, rp10, rp10, sm2p10,
						sm2p10, urlIP, port);
			} else if (certCat.equals("RSA")) {
				result = requestRSACertsFromCA(oneClickCode, rp10, rp10, urlIP,
						port);
			} else if (certCat.equals("SM2")) {
				result = requestSM2CertsFromCA(oneClickCode, sm2p10, sm2p10,
						urlIP, port);
			}
			for (CertResponse response : result.getArray()) {
				currCertResponse = response;
				if (response.getType().equals("SM2")) {
					saveSM2Cert(response, sm2alias, keyPassword,
							sm2P10.getCKID(), true);
				} else if (response.getType().equals("RSA")) {
					saveRSACert(response, rsaAlias, rsaP10.getCKID(), true,
							null);
				}
			}
			success = true;
			return true;
		} catch (PNXCertException e) {
			MLog.e("RSA-SM2", "request SM2 cert PNXCertException", e);
			throw e;
		} catch (NetException e) {
			MLog.e("RSA-SM2", "request SM2 cert NetException", e);
			throw e;
		} catch (PNXClientException e) {
			MLog.e("RSA-SM2", "PNXClientException", e);
			throw new PNXCertException(e.getErrorCode(), e.getErrorDesc());
		} catch (Exception e) {
			MLog.e("RSA-SM2", "request SM2 cert Exception", e);
			if (!(e instanceof PKIException)) {
				throw new PNXCertException("C0100103", e);
			} else {
				String errCode = ((PKIException) e).getErrCode();
				String errDesc = ((PKIException) e).getErrDesc();
				errCode = TextUtils.isEmpty(errCode) ? "C1111111"
						: errCode;
				errDesc = TextUtils.isEmpty(errDesc) ? e.toString() : errDesc;
				throw new PNXCertException(errCode, errDesc, e);
			}
		} finally {
			// on success only the replaced certificate goes; otherwise the newly generated keys are removed
			if (success) {
				if (currCertResponse != null
						&& !TextUtils.isEmpty(currCertResponse.getOldCertSn())) {
					delOldCert(currCertResponse.getOldCertSn());
				}
			} else if (sm2alias != null || rsaAlias != null) {
				if (certHandler instanceof HardHandler) {
					if (sm2P10 != null) {
						deleteExistCert(sm2P10.getCKID());
					}
					if (rsaP10 != null) {
						deleteExistCert(rsaP10.getCKID());
					}
				} else {
					// sm2alias is derived before the RSA request is generated, so whenever this
					// branch runs, sm2alias is non-null even if rsaAlias is still null.
					deleteExistCert(sm2alias);
					if (rsaAlias != null) {
						deleteExistCert(rsaAlias);
					}
				}
			} else {
				if (currCertResponse != null
						&& !TextUtils.isEmpty(currCertResponse.getOldCertSn())) {
					delOldCert(currCertResponse.getOldCertSn());
				}
			}
		}
	}

	/**
	 * Combined request: the first two P10 parameters are the RSA pair and the next two the SM2
	 * pair, sent as sm2_p10, sm2_double10, rsa_p10 and rsa_double10. genCerts passes the RSA P10
	 * twice and the SM2 P10 twice to match that order.
	 */
	private CertReturnResult requestCertsFromCA(String username, String p10,
			String encp10, String sm2p10, String sm2encp10, String hostUrl,
			int port) throws PNXCertException, NetException, UnsupportedEncodingException {
		StringBuilder requestParam = new StringBuilder();
		requestParam.append("mCode").append("=").append(URLEncoder.encode(username, "UTF-8")).append("&");
		requestParam.append("sm2_p10").append("=").append(URLEncoder.encode(sm2p10, "UTF-8")).append("&");
		requestParam.append("sm2_double10").append("=").append(URLEncoder.encode(sm2encp10, "UTF-8"))
				.append("&");
		requestParam.append("rsa_p10").append("=").append(URLEncoder.encode(p10, "UTF-8")).append("&");
		requestParam.append("rsa_double10").append("=").append(URLEncoder.encode(encp10, "UTF-8"));

		MLog.i("requestCertsFromCA", "RequestCertsFromCA INPARAM:"
				+ requestParam.toString());
		Map<String, String> httpHeader = new HashMap<String, String>();
		httpHeader.put("Content-Type", "application/x-www-form-urlencoded");
		String method = "mbl/applyAndDownload.do";
		ConnectParam connectParam = new ConnectParam(hostUrl, port, method,
				0);
		connectParam.setHeaderParams(httpHeader);
		connectParam.setBodyParams(requestParam.toString());
		byte[] retData = NetExecutors.getHttpExecutor().execute(connectParam);
		if (retData == null || retData.length == 0) {
			throw new PNXCertException("C0100133");
		}

		String responseStr = null;
		try {
			responseStr = new String(retData, "UTF-8");
			MLog.i("parserCertResponse", "parserCertResponse OUTPARAM:"
					+ responseStr);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		CertReturnResult certReturnResult = JSON.parseObject(responseStr,
				CertReturnResult.class);
		if (!certReturnResult.isSuccess()) {
			throw new PNXCertException("C0100103",
					certReturnResult.getMessage());
		}
		return certReturnResult;
	}

	/**
	 * Uses the same endpoint and error handling as the combined request but carries only the
	 * rsa_-prefixed fields, so the field names are the only difference from the SM2-only variant.
	 */
	private CertReturnResult requestRSACertsFromCA(String username, String p10,
			String encp10, String hostUrl, int port) throws PNXCertException,
			NetException, UnsupportedEncodingException {
		StringBuilder requestParam = new StringBuilder();
		requestParam.append("mCode").append("=").append(URLEncoder.encode(username, "UTF-8")).append("&");
		requestParam.append("rsa_p10").append("=").append(URLEncoder.encode(p10, "UTF-8")).append("&");
		requestParam.append("rsa_double10").append("=").append(URLEncoder.encode(encp10, "UTF-8"));

		MLog.i("requestCertsFromCA", "RequestCertsFromCA INPARAM:"
				+ requestParam.toString());
		Map<String, String> httpHeader = new HashMap<String, String>();
		httpHeader.put("Content-Type", "application/x-www-form-urlencoded");
		String method = "mbl/applyAndDownload.do";
		ConnectParam connectParam = new ConnectParam(hostUrl, port, method,
				0);
		connectParam.setHeaderParams(httpHeader);
		connectParam.setBodyParams(requestParam.toString());
		byte[] retData = NetExecutors.getHttpExecutor().execute(connectParam);
		if (retData == null || retData.length == 0) {
			throw new PNXCertException("C0100133");
		}

		String responseStr = null;
		try {
			responseStr = new String(retData, "UTF-8");
			MLog.i("parserCertResponse", "parserCertResponse OUTPARAM:"
					+ responseStr);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		CertReturnResult certReturnResult = JSON.parseObject(responseStr,
				CertReturnResult.class);
		if (!certReturnResult.isSuccess()) {
			throw new PNXCertException("C0100103",
					certReturnResult.getMessage());
		}
		return certReturnResult;
	}

	/**
	 * SM2-only variant with sm2_p10 and sm2_double10. Empty replies give C0100133 and unsuccessful
	 * ones give C0100103 with the server message, exactly as in the other request builders.
	 */
	private CertReturnResult requestSM2CertsFromCA(String username, String p10,
			String encp10, String hostUrl, int port) throws PNXCertException,
			NetException, UnsupportedEncodingException {
		StringBuilder requestParam = new StringBuilder();
		requestParam.append("mCode").append("=").append(URLEncoder.encode(username, "UTF-8")).append("&");
		requestParam.append("sm2_p10").append("=").append(URLEncoder.encode(p10, "UTF-8")).append("&");
		requestParam.append("sm2_double10").append("=").append(URLEncoder.encode(encp10, "UTF-8"));

		MLog.i("requestCertsFromCA", "RequestCertsFromCA INPARAM:"
				+ requestParam.toString());
		Map<String, String> httpHeader = new HashMap<String, String>();
		httpHeader.put("Content-Type", "application/x-www-form-urlencoded");
		String method = "mbl/applyAndDownload.do";
		ConnectParam connectParam = new ConnectParam(hostUrl, port, method,
				0);
		connectParam.setHeaderParams(httpHeader);
		connectParam.setBodyParams(requestParam.toString());
		byte[] retData = NetExecutors.getHttpExecutor().execute(connectParam);
		if (retData == null || retData.length == 0) {
			throw new PNXCertException("C0100133");
		}

		String responseStr = null;
		try {
			responseStr = new String(retData, "UTF-8");
			MLog.i("parserCertResponse", "parserCertResponse OUTPARAM:"
					+ responseStr);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		CertReturnResult certReturnResult = JSON.parseObject(responseStr,
				CertReturnResult.class);
		if (!certReturnResult.isSuccess()) {
			throw new PNXCertException("C0100103",
					certReturnResult.getMessage());
		}
		return certReturnResult;
	}
}
