/*
 * Routes signing, MAC, random, key generation and encryption to a native toolkit obtained through
 * PKIToolkits, and hands any mechanism the native path does not cover to the JSoftJNILib parent.
 * Each public operation checks the mechanism against a fixed list, creates a HandleResult, calls
 * one toolkit method, and turns an unsuccessful result into a PKIException that carries a numeric
 * code and the hex native error. Streaming symmetric encryption and decryption run in init,
 * update, final order, and the native handle from init travels inside a JHandle. Key and key pair
 * generation branch on a GenKeyAttribute that chooses between exportable key material and keys
 * held in the device under a key number.
 */
package cn.com.talvevo.ida.util.pki.cipher.lib;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.Parser;
import cn.com.talvevo.ida.util.pki.cipher.JHandle;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.JKeyPair;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Mechanisms;
import cn.com.talvevo.ida.util.pki.cipher.param.CBCParam;
import cn.com.talvevo.ida.util.pki.cipher.param.GenKeyAttribute;
import cn.com.talvevo.ida.util.pki.encoders.Base64;
import cn.com.talvevo.ida.util.pki.util.ArraysUtil;
import cn.com.talvevo.platform.pki.Flag;
import cn.com.talvevo.platform.pki.HandleResult;
import cn.com.talvevo.platform.pki.PKIToolkits;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class JSDFLib extends JSoftJNILib {

	/**
	 * Fixed prefix, decoded once from a Base64 constant, that generateKeyPair puts in front of the
	 * raw SM2 public key bytes the toolkit returns before wrapping them as an SM2_Public JKey.
	 */
	private byte[] pubHead = Base64.decodeFast("MFkwEwYHKoZIzj0CAQYIKoEcz1UBgi0DQgA=");
	/**
	 * Toolkit instance shared by every operation of this object; it is assigned once in the
	 * constructor and closed in finalize.
	 */
	private PKIToolkits jniKits;

	/**
	 * Any failure while obtaining the toolkit for this configuration key, library path and config
	 * file is wrapped as code 8100, so construction either completes or throws.
	 */
	public JSDFLib(String cfgKey, String sdfLibraryPath, String sdfConfigFile) throws PKIException{
		try {
			tag = "JSDF_LIB";
			jniKits = PKIToolkits.getInstance(cfgKey, sdfLibraryPath, sdfConfigFile);
		} catch (Exception e) {
			throw new PKIException("8100", e);
		}
	}

	/**
	 * Closes the shared toolkit instance when this object is finalized, so the instance stays open
	 * until the garbage collector gets to it.
	 */
	public void finalize() throws Exception {
		getJniKits().closeInstance();
	}

	/**
	 * All native calls go through this accessor rather than reading the field directly.
	 */
	public PKIToolkits getJniKits() throws PKIException {
		return jniKits;
	}

	/**
	 * 获取算法哈希计算签名
	 * 
	 * @param mechanism
	 *            签名算法 所使用的格式见 Mechanisem
	 * @param key
	 *            密钥 如果是对称密钥 则为做哈希时使用的密钥 如果是非对称密钥 则用于签名 如果 mechanism 是
	 *            包含 none 说明没使用哈希 则为签名使用的密钥
	 * @param data
	 *            数据原文或散列值 如果是 none 算法 则为散列值,其他情况为数据原文
	 * @return 签名结果
	 * @throws PKIException
	 */
	public byte[] signHash(Mechanism mechanism, JKey key, byte[] data) throws PKIException {
		if (!mechanism.isSignabled()) {
			throw new PKIException("8125", "signature operation failed This operation does not support this type of mechanism " + mechanism.getMechanismType());
		}
		// Only the SM2 setting is changed from the Flag(false) starting state, and it comes from
		// the mechanism, not from the key.
		Flag flag = new Flag(false);
		flag.setSM2(isSM2(mechanism));
		HandleResult hr = new HandleResult();
		// A null native digest name fails with 8125 here, before the mechanism list below is
		// checked, so such a mechanism never reaches the parent fallback.
		String algo = getJniDigestAlgo(mechanism);
		if (algo == null) {
			throw new PKIException("8125", "signature operation failed This operation does not support this type of mechanism " + mechanism.getMechanismType() + "(in JSDFLib).");
		}
		// The key is converted before the list check, so the conversion runs even when the call is
		// then delegated to the parent.
		byte[] keybuf = JKey2JniKey(key);
		// Only these seven hash-and-sign mechanisms are signed natively by p1DigestSign, which
		// receives the original data; every other signable mechanism goes to the parent.
		if (mechanism.equals(Mechanisms.SM3_SM2) || mechanism.equals(Mechanisms.SHA1_RSA) || mechanism.equals(Mechanisms.SHA224_RSA) || mechanism.equals(Mechanisms.SHA256_RSA) || mechanism.equals(Mechanisms.SHA384_RSA)
				|| mechanism.equals(Mechanisms.SHA512_RSA) || mechanism.equals(Mechanisms.MD5_RSA)) {
			try {
				// Toolkit exceptions and an unsuccessful result both surface as code 8125; on
				// success the signature is the result data.
				getJniKits().p1DigestSign(keybuf, algo, flag.toFlag(), data, hr);
			} catch (Exception e) {
				throw new PKIException("8125", e);
			}
			if (!hr.isSuccess())
				throw new PKIException("8125", "signature operation failed JNI ERROR CODE: " + hr.hexErrorCode() + "(in JSDFLib).");
			return hr.getResultData();
		}
		return super.signHash(mechanism, key, data); // 其他情况，采用父类。
	}

	/**
	 * 获取算法哈希验证签名
	 * 
	 * @param mechanism
	 *            签名算法 所使用的格式见 Mechanisem
	 * @param key
	 *            密钥 如果是对称密钥 则为做哈希时使用的密钥 如果是非对称密钥 则用于验证 如果 mechanism 是
	 *            包含 none 说明没使用哈希 则为验证使用的密钥
	 * @param data
	 *            数据原文或散列值 如果是 none 算法 则为散列值,其他情况为数据原文
	 * @param signature
	 *            签名结果
	 * @return 是否有效
	 * @throws PKIException
	 */
	public boolean verifySignHash(Mechanism mechanism, JKey key, byte[] data, byte[] signature) throws PKIException {
		if (!mechanism.isSignabled()) {
			throw new PKIException("8125", "signature operation failed This operation does not support this type of mechanism " + mechanism.getMechanismType());
		}
		Flag flag = new Flag(false);
		flag.setSM2(isSM2(mechanism));
		HandleResult hr = new HandleResult();
		String algo = getJniDigestAlgo(mechanism);
		if (algo == null) {
			throw new PKIException("8125", "signature operation failed This operation does not support this type of mechanism " + mechanism.getMechanismType() + "(in JSDFLib).");
		}
		byte[] keybuf = JKey2JniKey(key);
		if (mechanism.equals(Mechanisms.SM3_SM2) || mechanism.equals(Mechanisms.SHA1_RSA) || mechanism.equals(Mechanisms.SHA224_RSA) || mechanism.equals(Mechanisms.SHA256_RSA) || mechanism.equals(Mechanisms.SHA384_RSA)
				|| mechanism.equals(Mechanisms.SHA512_RSA) || mechanism.equals(Mechanisms.MD5_RSA)) {
			try {
				// The argument order differs from signing: the signature comes first and the
				// converted key third.
				getJniKits().p1DigestVerify(signature, algo, keybuf, flag.toFlag(), data, hr);
			} catch (Exception e) {
				throw new PKIException("8125", e);
			}
			// An unsuccessful native result raises 8125 instead of returning false, so the return
			// below is reached only after a successful verification.
			if (!hr.isSuccess())
				throw new PKIException("8125", "signature operation failed JNI ERROR CODE: " + hr.hexErrorCode() + "(in JSDFLib).");
			return hr.isSuccess()?true : false;
		}
		// Mechanisms outside the seven-entry list keep the parent's verification behaviour.
		return super.verifySignHash(mechanism, key, data, signature);
	}

	/**
	 * 获取MAC 目前支持的算法见 Mechanisems在AES,DES,SM1,SM4,SF33上CMAC 的MAC计算
	 * 
	 * @param mechanism
	 *            算法
	 * @param key
	 *            密钥
	 * @param oriData
	 *            数据
	 * @return mac计算结果
	 */
	public byte[] mac(Mechanism mechanism, JKey key, byte[] oriData) throws PKIException {
		// Only these five CMAC mechanisms are computed natively; any other MAC mechanism is
		// delegated to the parent.
		if (mechanism.equals(Mechanisms.CMAC_AES) || mechanism.equals(Mechanisms.CMAC_DES3) || mechanism.equals(Mechanisms.CMAC_SF33) || mechanism.equals(Mechanisms.CMAC_SM1) || mechanism.equals(Mechanisms.CMAC_SM4)) {
			try {
				HandleResult hr = new HandleResult();
				byte[] iv = null;
				// An IV is taken only from a CBCParam; with any other parameter, or none, null is
				// passed to the toolkit.
				if (mechanism.getParam() != null && mechanism.getParam() instanceof CBCParam) {
					iv = ((CBCParam) mechanism.getParam()).getIv();
				}
				String algo = getJniMacAlgo(mechanism);
				// When the mechanism does not pad, the toolkit name gets a suffix, so a name X
				// becomes X/NO_PADDING.
				if (!mechanism.isPad()) {
					algo += "/NO_PADDING";
				}
				// The raw key bytes are passed directly, unlike signing, which converts the key
				// through JKey2JniKey.
				getJniKits().calculateMAC(algo, key.getKey(), iv, oriData, hr);
				if (!hr.isSuccess()) {
					throw new PKIException("8120", "encryption failed JNI ERROR CODE: " + hr.hexErrorCode() + "(in JSDFLib).");
				}
				return hr.resultData;
			} catch (Exception e) {
				// This catch covers the whole block, so the 8120 exception thrown for an
				// unsuccessful result is itself wrapped and reaches the caller as 8123.
				throw new PKIException("8123", "MAC operation failed", e);
			}
		}
		return super.mac(mechanism, key, oriData); // 其他情况，采用父类实现。
	}

	/**
	 * 获取MAC 目前支持的算法见 Mechanisems在AES,DES,SM1,SM4,SF33上CMAC 的MAC验证，通过重新计算然后比对的方式
	 * 
	 * @param mechanism
	 *            算法
	 * @param key
	 *            密钥
	 * @param oriData
	 *            数据
	 * @param mac
	 *            MAC值
	 * @return true 有效 false 无效
	 */
	public boolean verifyMac(Mechanism mechanism, JKey key, byte[] oriData, byte[] mac) throws PKIException {
		// Recomputes the MAC with the same mechanism and key, then compares byte by byte with
		// Arrays.equals; a null supplied MAC gives false unless the computed value is also null.
		return Arrays.equals(mac(mechanism, key, oriData), mac);
	}

	/**
	 * 生成随机数
	 * 
	 * @param mechanism
	 *            机制
	 * @param len
	 *            长度
	 * @return 随机数
	 */
	public byte[] generateRandom(Mechanism mechanism, int len) throws PKIException {
		String algo = mechanism.getMechanismType();
		// Only a mechanism whose type is exactly Random is served; any other type reaches the 8113
		// error at the end, with no parent fallback.
		if (mechanism.getMechanismType().equals("Random")) {
			try {
				HandleResult hr = new HandleResult();
				getJniKits().randomNumber(len, hr);
				if (hr.isSuccess()) {
					return hr.getResultData();
				}
				throw new PKIException("8113", "Failed to generate random numberjni error:" + hr.hexErrorCode() + "(in JSDFLib).");
			} catch (Exception e) {
				// The 8113 exception thrown for an unsuccessful result is caught here and wrapped
				// again, keeping code 8113.
				throw new PKIException("8113", e);
			}
		}
		throw new PKIException("8113", "Failed to generate random number This operation does not support this type of mechanism " + algo);
	}

	/**
	 * 生成密钥
	 * 
	 * @param mechanism
	 *            密钥算法
	 * @param size
	 *            密钥大小
	 * @return 对称密钥
	 * @throws PKIException
	 */
	public JKey generateKey(Mechanism mechanism, int size) throws PKIException {
		// Without a GenKeyAttribute parameter the key is exportable and keyNum stays 0.
		boolean export = true;
		int keyNum = 0;
		try {
			if (mechanism.getParam() != null && mechanism.getParam() instanceof GenKeyAttribute) {
				GenKeyAttribute attribute = (GenKeyAttribute) mechanism.getParam();
				export = attribute.getIsExport();
				keyNum = attribute.getKeyNum();
			}

			HandleResult ret = new HandleResult();
			if (export) {
				// An exportable symmetric key is random output from the device, with size passed
				// as the length argument and the mechanism type used as the JKey type.
				getJniKits().randomNumber(size, ret);
				if (!ret.isSuccess()) {
					throw new PKIException("8110", "A symmetric key operation failedjni error:" + ret.hexErrorCode() + "(in JSDFLib).");
				}
				return new JKey(mechanism.getMechanismType(), ret.getResultData());
			} else {
				// A non-exportable key is produced by the device under the internal key numbered
				// keyNum. The returned bytes become the key value.
				getJniKits().symmetricEncryptWithIPK_ECC(getJniGenKeyAlgo(mechanism), keyNum, size, null, null, ret);
				if (!ret.isSuccess()) {
					throw new PKIException("8110", "A symmetric key operation failedjni error:" + ret.hexErrorCode() + "(in JSDFLib).");
				}
				return new JKey(mechanism.getMechanismType(), ret.resultData);
			}
		} catch (Exception e) {
			// Every failure, including the 8110 thrown for an unsuccessful result, is wrapped
			// again as 8110.
			throw new PKIException("8110", e);
		}
	}

	/**
	 * 生成密钥对
	 * 
	 * @param mechanism
	 *            密钥算法
	 * @param size
	 *            密钥大小
	 * @return 密钥对
	 * @throws PKIException
	 */
	public JKeyPair generateKeyPair(Mechanism mechanism, int size) throws PKIException {
		int type = 0;
		int keyNum = 0;
		boolean export = true;
		String algo = mechanism.getMechanismType();
		// Only SM2, sent as type 1, and RSA, sent as type 0, are handled natively; any other
		// algorithm is delegated before any GenKeyAttribute is read.
		if ("SM2".equals(algo)) {
			type = 1;
		} else if ("RSA".equals(algo)) {
			type = 0;
		} else {
			return super.generateKeyPair(mechanism, size);
		}
		HandleResult ret = new HandleResult();

		JKey pubKey = null, priKey = null;
		try {
			if (mechanism.getParam() != null && mechanism.getParam() instanceof GenKeyAttribute) {
				GenKeyAttribute attribute = (GenKeyAttribute) mechanism.getParam();
				export = attribute.getIsExport();
				keyNum = attribute.getKeyNum();
			}

			if (export) {
				// For an exportable pair the toolkit returns the public key through getCert and
				// the private key as the result data.
				getJniKits().generateKeyPair(type, size, ret);
				if (!ret.isSuccess()) {
					throw new PKIException("8111", "An asymmetric key pair failedjni error:" + ret.hexErrorCode() + "(in JSDFLib).");
				}
				if (type == 0) {
					// Both RSA halves are passed through Parser to produce PKCS8-form JKeys.
					pubKey = Parser.convert2RSAPKCS8Key(new JKey("RSA_Public", ret.getCert()));
					priKey = Parser.convert2RSAPKCS8Key(new JKey("RSA_Private", ret.getResultData()));
				} else {
					// The SM2 public bytes get the pubHead prefix, and the private bytes are kept
					// as returned.
					pubKey = new JKey("SM2_Public", ArraysUtil.concat(pubHead, ret.getCert()));
					priKey = new JKey("SM2_Private", ret.getResultData());
				}
			} else {
				// For a non-exportable pair, the existing pair at key number keyNum is looked
				// up, and only its public key is returned as data.
				getJniKits().findKeyPair(type, keyNum, ret);
				if (!ret.isSuccess()) {
					throw new PKIException("8111", "An asymmetric key pair failedjni error:" + ret.hexErrorCode() + "(in JSDFLib).");
				}
				if (type == 0) {
					pubKey = Parser.convert2RSAPKCS8Key(new JKey("RSA_Public", ret.getResultData()));
					// The private half is a JKey of type RSA_PrivateID that carries keyNum instead
					// of key bytes; decrypt checks for this type.
					priKey = new JKey("RSA_PrivateID", keyNum);
				} else {
					pubKey = new JKey("SM2_Public", ArraysUtil.concat(pubHead, ret.getResultData()));
					priKey = new JKey("SM2_PrivateID", keyNum);
				}
			}
		} catch (PKIException e1) {
			// A PKIException from the result checks is rethrown unchanged, so its 8111 message
			// keeps the native error code; only other exceptions are wrapped.
			throw e1;
		} catch (Exception e) {
			throw new PKIException("8111", e);
		}

		return new JKeyPair(pubKey, priKey);
	}

	/**
	 * 加密初始化
	 * 
	 * @param mech
	 *            机制
	 * @param key
	 *            密钥
	 * @return 句柄
	 * @throws PKIException
	 */
	public JHandle encryptInit(Mechanism mech, JKey key) throws PKIException {
		byte[] iv = null;
		Object param = mech.getParam();
		// The IV comes only from a CBCParam; any other parameter leaves it null.
		if (param != null && param instanceof CBCParam) {
			iv = ((CBCParam) param).getIv();
		}
		HandleResult hr = new HandleResult();
		try {
			if (isSymmEncMech(mech)) {
				String algo = getJniEncAlgo(mech);
				// The fixed 16L argument is passed unchanged for every symmetric mechanism, and
				// the handle placed in the result is what encryptUpdate and encryptFinal later
				// read back from the JHandle.
				getJniKits().symmetricalEncryptionInit(algo, key.getKey(), iv, 16L, hr);
				if (!hr.isSuccess()) {
					throw new PKIException("8120", "encryption failed JNI ERROR CODE: " + hr.hexErrorCode() + "(in JSDFLib).");
				}
				return new JHandle(hr.handle, null);
			}
		} catch (Exception e) {
			// Every exception in the native branch, including the 8120 from an unsuccessful
			// result, is wrapped with the text call JNI encrypt as its code.
			throw new PKIException("call JNI encrypt", e);
		}
		// For mechanisms outside the symmetric set, init, update and final all go to the parent,
		// provided the caller passes the same mechanism to every step.
		return super.encryptInit(mech, key);
	}

	/**
	 * 加密更新
	 * 
	 * @param handle
	 *            句柄
	 * @param mech
	 *            机制
	 * @param inData
	 *            输入
	 * @return 加密结果
	 * @throws PKIException
	 */
	public byte[] encryptUpdate(JHandle handle, Mechanism mech, byte[] inData) throws PKIException {
		HandleResult hr = new HandleResult();
		try {
			if (isSymmEncMech(mech)) {
				// Relies on the handle that encryptInit created; the mechanism, not the handle,
				// decides between the native and parent paths.
				getJniKits().symmetricalEncryptionUpdate(handle.getHardLibHandle(), inData, hr);
				if (!hr.isSuccess()) {
					throw new PKIException("8120", "encryption failed JNI ERROR CODE: " + hr.hexErrorCode() + "(in JSDFLib).");
				}
				return hr.resultData;
			}
		} catch (Exception e) {
			throw new PKIException("call JNI encrypt", e);
		}
		return super.encryptUpdate(handle, mech, inData);
	}

	/**
	 * 结束加密
	 * 
	 * @param handle
	 *            加密句柄
	 * @param mech
	 *            机制
	 * @param inData
	 *            输入
	 * @return 输出
	 * @throws PKIException
	 */
	public byte[] encryptFinal(JHandle handle, Mechanism mech, byte[] inData) throws PKIException {
		HandleResult hr = new HandleResult();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			if (isSymmEncMech(mech)) {
				// The last input chunk is first sent through an update call, then final flushes
				// what remains, and the two outputs are concatenated with a null output skipped;
				// for example, 5 bytes from update and 11 from final give 16 bytes.
				getJniKits().symmetricalEncryptionUpdate(handle.getHardLibHandle(), inData, hr);
				if (!hr.isSuccess()) {
					throw new PKIException("8120", "encryption failed JNI ERROR CODE: " + hr.hexErrorCode() + "(in JSDFLib).");
				}
				if (hr.resultData != null) {
					baos.write(hr.resultData);
				}
				HandleResult hr2 = new HandleResult();
				// A separate HandleResult keeps the status of the final call apart from that of
				// the update.
				getJniKits().symmetricalEncryptionFinal(handle.getHardLibHandle(), hr2);
				if (!hr2.isSuccess()) {
					throw new PKIException("8120", "encryption failed JNI ERROR CODE: " + hr2.hexErrorCode() + "(in JSDFLib).");
				}
				if (hr2.resultData != null) {
					baos.write(hr2.resultData);
				}
				return baos.toByteArray();
			}
		} catch (Exception e) {
			throw new PKIException("call JNI encrypt", e);
		}
		return super.encryptFinal(handle, mech, inData);
	}

	/**
	 * 获取算法加密
	 * 
	 * @param mech
	 *            算法 请参见 Mechanisem
	 * @param key
	 *            密钥
	 * @param inData
	 *            原始数据
	 * @return 加密结果
	 */
	public byte[] encrypt(Mechanism mech, JKey key, byte[] inData) throws PKIException {
		byte[] iv = null;
		Object param = mech.getParam();
		if (param != null && param instanceof CBCParam) {
			iv = ((CBCParam) param).getIv();
		}
		HandleResult hr = new HandleResult();
		try {
			// A key typed MASTERKEY is checked before the mechanism: the data is encrypted under a
			// device internal key with fixed arguments 1 and 0, and no key bytes are passed.
			if ("MASTERKEY".equals(key.getKeyType())) {
				getJniKits().symmetricalInternalKeyEncryption(1, getJniEncAlgo(mech), iv, 0, inData, hr);
				if (!hr.isSuccess()) {
					throw new PKIException("8120", "encryption failed JNI ERROR CODE: " + hr.hexErrorCode() + "(in JSDFLib).");
				}
				return hr.resultData;
			} else if (mech.equals(Mechanisms.SM2_RAW)) {
				byte[] rawKey = key.getKey();
				// Only the last 65 bytes of the encoded public key reach the toolkit; for a
				// 100-byte key that is bytes 35 to 99.
				rawKey = ArraysUtil.copyOfRange(rawKey, rawKey.length - 65, rawKey.length);
				getJniKits().asymmetricEncryption(rawKey, 4, inData, hr);
				if (!hr.isSuccess()) {
					throw new PKIException("8120", "encryption failed JNI ERROR CODE: " + hr.hexErrorCode() + "(in JSDFLib).");
				}
				return hr.resultData;
			} else if (mech.equals(Mechanisms.RSA_PKCS)) {
				// RSA keys are converted through JKey2JniKey, unlike the SM2 branch, which slices
				// the raw bytes.
				getJniKits().asymmetricEncryption(JKey2JniKey(key), 0, inData, hr);
				if (!hr.isSuccess()) {
					throw new PKIException("8120", "encryption failed JNI ERROR CODE: " + hr.hexErrorCode() + "(in JSDFLib).");
				}
				return hr.resultData;
			} else if (isSymmEncMech(mech)) {
				String algo = getJniEncAlgo(mech);
				int ivFlag = 0;
				// 国密算法（SM1、SM4、SF33）使用 4
				if (mech.equals(Mechanisms.SM1_CBC) || mech.equals(Mechanisms.SM1_ECB) || mech.equals(Mechanisms.SM4_CBC) || mech.equals(Mechanisms.SM4_ECB) || mech.equals(Mechanisms.SM4_XTS)
						|| mech.equals(Mechanisms.SM4_CTR) || mech.equals(Mechanisms.SF33_CBC) || mech.equals(Mechanisms.SF33_ECB)) {
					ivFlag = 4;
				}

				// A key ID other than -1 selects the toolkit call that also takes that ID, cast to
				// int; ivFlag is used only on the other path.
				if (key.getKeyID() != -1) {
					getJniKits().symmetricEncryptImportISK_ECC(algo, key.getKey(), (int) key.getKeyID(), iv, inData, hr);
				} else {
					// For example, SM4_CBC sends ivFlag 4, while AES_CBC sends 0.
					getJniKits().symmetricalEncryption(algo, key.getKey(), iv, ivFlag, inData, hr);
				}
				if (!hr.isSuccess()) {
					throw new PKIException("8120", "encryption failed JNI ERROR CODE: " + hr.hexErrorCode() + "(in JSDFLib).");
				}
				return hr.resultData;
			}
		} catch (Exception e) {
			throw new PKIException("call JNI encrypt", e);
		}
		// Mechanisms matched by none of the branches above are encrypted by the parent.
		return super.encrypt(mech, key, inData);
	}

	/**
	 * 解密初始化
	 * 
	 * @param mech
	 *            机制 请参见 Mechanisem
	 * @param key
	 *            密钥 对称密钥
	 * @return 句柄
	 */
	public JHandle decryptInit(Mechanism mech, JKey key) throws PKIException {
		byte[] iv = null;
		Object param = mech.getParam();
		if (param != null && param instanceof CBCParam) {
			iv = ((CBCParam) param).getIv();
		}
		HandleResult hr = new HandleResult();
		try {
			if (isSymmEncMech(mech)) {
				String algo = getJniEncAlgo(mech);
				// Mirrors encryptInit with the same fixed 16L argument; the returned handle drives
				// decryptUpdate and decryptFinal.
				getJniKits().symmetricalDecryptionInit(algo, key.getKey(), iv, 16L, hr);
				if (!hr.isSuccess()) {
					throw new PKIException("8121", "decryption operation failed JNI ERROR CODE: " + hr.hexErrorCode() + "(in JSDFLib).");
				}
				return new JHandle(hr.handle, null);
			}
		} catch (Exception e) {
			throw new PKIException("call JNI decrypt", e);
		}
		return super.decryptInit(mech, key);
	}

	/**
	 * 解密更新
	 * 
	 * @param handle
	 *            句柄
	 * @param mech
	 *            初始化加密
	 * @param inData
	 *            输入
	 * @return 输出
	 */
	public byte[] decryptUpdate(JHandle handle, Mechanism mech, byte[] inData) throws PKIException {
		HandleResult hr = new HandleResult();
		try {
			if (isSymmEncMech(mech)) {
				// Uses the handle created by decryptInit; a mechanism outside the symmetric set
				// sends the call to the parent.
				getJniKits().symmetricalDecryptionUpdate(handle.getHardLibHandle(), inData, hr);
				if (!hr.isSuccess()) {
					throw new PKIException("8121", "decryption operation failed JNI ERROR CODE: " + hr.hexErrorCode() + "(in JSDFLib).");
				}
				return hr.resultData;
			}
		} catch (Exception e) {
			throw new PKIException("call JNI decrypt", e);
		}
		return super.decryptUpdate(handle, mech, inData);
	}

	/**
	 * 解密结束
	 * 
	 * @param handle
	 *            句柄
	 * @param mech
	 *            初始化解密
	 * @param inData
	 *            输入
	 * @return　输出
	 */
	public byte[] decryptFinal(JHandle handle, Mechanism mech, byte[] inData) throws PKIException {
		HandleResult hr = new HandleResult();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			if (isSymmEncMech(mech)) {
				// As in encryptFinal, the last chunk is updated first, then final flushes what
				// remains, and both outputs are concatenated.
				getJniKits().symmetricalDecryptionUpdate(handle.getHardLibHandle(), inData, hr);
				if (!hr.isSuccess()) {
					throw new PKIException("8121", "decryption operation failed JNI ERROR CODE: " + hr.hexErrorCode() + "(in JSDFLib).");
				}
				if (hr.resultData != null) {
					baos.write(hr.resultData);
				}
				HandleResult hr2 = new HandleResult();
				getJniKits().symmetricalDecryptionFinal(handle.getHardLibHandle(), hr2);
				if (!hr2.isSuccess()) {
					throw new PKIException("8121", "decryption operation failed JNI ERROR CODE: " + hr2.hexErrorCode() + "(in JSDFLib).");
				}
				if (hr2.resultData != null) {
					baos.write(hr2.resultData);
				}
				return baos.toByteArray();
			}
		} catch (Exception e) {
			throw new PKIException("call JNI decrypt", e);
		}
		return super.decryptFinal(handle, mech, inData);
	}

	/**
	 * 获取算法解密
	 * 
	 * @param mech
	 *            算法
	 * @param key
	 *            密钥
	 * @param inData
	 *            加密的数据
	 * @return 解密结果
	 * @throws PKIException
	 */
	public byte[] decrypt(Mechanism mech, JKey key, byte[] inData) throws PKIException {
		byte[] iv = null;
		Object param = mech.getParam();
		if (param != null && param instanceof CBCParam) {
			iv = ((CBCParam) param).getIv();
		}
		HandleResult hr = new HandleResult();
		try {
			if ("MASTERKEY".equals(key.getKeyType())) {
				// The argument order differs from encryption: the data comes second, the algorithm
				// third, then 0, and the IV last.
				getJniKits().symmetricalInternalKeyDecryption(1, inData, getJniEncAlgo(mech), 0, iv, hr);
				if (!hr.isSuccess()) {
					throw new PKIException("8121", "decryption operation failed JNI ERROR CODE: " + hr.hexErrorCode() + "(in JSDFLib).");
				}
				return hr.resultData;
			} else if (mech.equals(Mechanisms.SM2_RAW)) {
				// The native call is made only for a key that is not an SM2_PrivateID handle,
				// passing bytes 7 to 38 of the encoded private key, 32 bytes in all.
				if (!key.getKeyType().equals("SM2_PrivateID")) {
					getJniKits().asymmetricDecryption(ArraysUtil.copyOfRange(key.getKey(), 7, 39), 4, inData, hr);
				}
				if (!hr.isSuccess()) {
					throw new PKIException("8121", "decryption operation failed JNI ERROR CODE: " + hr.hexErrorCode() + "(in JSDFLib).");
				}
				return hr.resultData;
			} else if (mech.equals(Mechanisms.RSA_PKCS)) {
				// The native call is made only when the key is not an RSA_PrivateID handle, and it
				// passes the key bytes as stored.
				if (!key.getKeyType().equals("RSA_PrivateID")) {
					getJniKits().asymmetricDecryption(key.getKey(), 0, inData, hr);
				}
				if (!hr.isSuccess()) {
					throw new PKIException("8121", "decryption operation failed JNI ERROR CODE: " + hr.hexErrorCode() + "(in JSDFLib).");
				}
				return hr.resultData;
			} else if (isSymmEncMech(mech)) {
				String algo = getJniEncAlgo(mech);
				// Same key ID rule as encrypt; the path without an ID passes 0 where encrypt
				// passes its ivFlag, for every mechanism.
				if (key.getKeyID() != -1) {
					getJniKits().symmetricDecryptImportISK_ECC(algo, key.getKey(), (int) key.getKeyID(), iv, inData, hr);
				} else {
					getJniKits().symmetricalDecryption(inData, algo, 0, key.getKey(), iv, hr);
				}
				if (!hr.isSuccess()) {
					throw new PKIException("8121", "decryption operation failed JNI ERROR CODE: " + hr.hexErrorCode() + "(in JSDFLib).");
				}
				return hr.resultData;
			}
		} catch (Exception e) {
			throw new PKIException("call JNI decrypt", e);
		}
		return super.decrypt(mech, key, inData);
	}

	/**
	 * This set decides which mechanisms encryptInit, decryptInit, their update and final calls,
	 * encrypt and decrypt handle natively, the NOPADDING variants included.
	 */
	private boolean isSymmEncMech(Mechanism mech) {
		// The CMAC mechanisms are not in this set, so mac keeps its own list.
		return mech.equals(Mechanisms.AES_CBC) || mech.equals(Mechanisms.AES_ECB) || mech.equals(Mechanisms.AES_XTS) || mech.equals(Mechanisms.AES_CTR) || mech.equals(Mechanisms.DES3_CBC)
				|| mech.equals(Mechanisms.DES3_ECB) || mech.equals(Mechanisms.DES3_CBC_NOPADDING) || mech.equals(Mechanisms.DES3_ECB_NOPADDING) || mech.equals(Mechanisms.AES_CBC_NOPADDING)
				|| mech.equals(Mechanisms.AES_ECB_NOPADDING) || mech.equals(Mechanisms.SM1_CBC) || mech.equals(Mechanisms.SM1_ECB) || mech.equals(Mechanisms.SM4_CBC) || mech.equals(Mechanisms.SM4_ECB)
				|| mech.equals(Mechanisms.SM4_XTS) || mech.equals(Mechanisms.SM4_CTR) || mech.equals(Mechanisms.SF33_CBC) || mech.equals(Mechanisms.SF33_ECB);
	}

	/**
	 * Reports that the operations here are backed by the SDF toolkit.
	 */
	public boolean isSDF() {
		return true;
	}

}
