package cn.com.talvevo.ida.util.pki.cipher;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.PKIToolConfig;
import cn.com.talvevo.ida.util.pki.cipher.param.EnvkeyParam;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Operations a crypto session offers. Almost every method takes the Mechanism to use, and keys are
 * passed as JKey. The abstract modifiers on the interface and its methods are implicit in Java and
 * can be dropped without effect.
 */
public abstract interface Session {
	public abstract byte[] digest(Mechanism paramMechanism, byte[] paramArrayOfByte) throws PKIException;

	public abstract byte[] digest(Mechanism paramMechanism, InputStream paramInputStream) throws PKIException;

	public abstract byte[] encrypt(Mechanism paramMechanism, JKey paramJKey, byte[] paramArrayOfByte)
			throws PKIException;

	public abstract byte[] decrypt(Mechanism paramMechanism, JKey paramJKey, byte[] paramArrayOfByte)
			throws PKIException;

	/**
	 * The stream forms take both an input and an output stream and return a long instead of output
	 * bytes.
	 */
	public abstract long encrypt(Mechanism paramMechanism, JKey paramJKey, InputStream paramInputStream,
			OutputStream paramOutputStream) throws PKIException;

	public abstract long decrypt(Mechanism paramMechanism, JKey paramJKey, InputStream paramInputStream,
			OutputStream paramOutputStream) throws PKIException;

	public abstract byte[] sign(Mechanism paramMechanism, JKey paramJKey, byte[] paramArrayOfByte)
			throws PKIException;

	public abstract byte[] sign(Mechanism paramMechanism, JKey paramJKey, InputStream paramInputStream)
			throws PKIException;

	public abstract byte[] signHash(Mechanism paramMechanism, JKey paramJKey, byte[] paramArrayOfByte)
			throws PKIException;

	public abstract byte[] mac(Mechanism paramMechanism, JKey paramJKey, byte[] paramArrayOfByte) throws PKIException;

	public abstract byte[] mac(Mechanism paramMechanism, JKey paramJKey, InputStream paramInputStream)
			throws PKIException;

	public abstract boolean verifySign(Mechanism paramMechanism, JKey paramJKey, byte[] paramArrayOfByte1,
			byte[] paramArrayOfByte2) throws PKIException;

	public abstract boolean verifySign(Mechanism paramMechanism, JKey paramJKey, InputStream paramInputStream,
			byte[] paramArrayOfByte) throws PKIException;

	public abstract boolean verifySignHash(Mechanism paramMechanism, JKey paramJKey, byte[] paramArrayOfByte1,
			byte[] paramArrayOfByte2) throws PKIException;

	public abstract boolean verifyMac(Mechanism paramMechanism, JKey paramJKey, byte[] paramArrayOfByte1,
			byte[] paramArrayOfByte2) throws PKIException;

	public abstract boolean verifyMac(Mechanism paramMechanism, JKey paramJKey, InputStream paramInputStream,
			byte[] paramArrayOfByte) throws PKIException;

	/**
	 * The JHandle returned here is what encryptUpdate and encryptFinal take. Both of those also
	 * take the Mechanism again, so callers must pass it at each step.
	 */
	public abstract JHandle encryptInit(Mechanism paramMechanism, JKey paramJKey) throws PKIException;

	public abstract byte[] encryptUpdate(JHandle paramJHandle, Mechanism paramMechanism, byte[] paramArrayOfByte)
			throws PKIException;

	public abstract byte[] encryptFinal(JHandle paramJHandle, Mechanism paramMechanism, byte[] paramArrayOfByte)
			throws PKIException;

	public abstract JHandle decryptInit(Mechanism paramMechanism, JKey paramJKey) throws PKIException;

	public abstract byte[] decryptUpdate(JHandle paramJHandle, Mechanism paramMechanism, byte[] paramArrayOfByte)
			throws PKIException;

	public abstract byte[] decryptFinal(JHandle paramJHandle, Mechanism paramMechanism, byte[] paramArrayOfByte)
			throws PKIException;

	/**
	 * Unlike the encrypt and decrypt steps, the Digest, Sign and Verify step methods begin with a
	 * capital letter. Java names are case-sensitive, so implementations must match them exactly.
	 */
	public abstract JHandle DigestInit(Mechanism paramMechanism) throws PKIException;

	public abstract void DigestUpdate(JHandle paramJHandle, byte[] paramArrayOfByte) throws PKIException;

	public abstract byte[] DigestFinal(JHandle paramJHandle) throws PKIException;

	public abstract JHandle SignInit(Mechanism paramMechanism, JKey paramJKey) throws PKIException;

	public abstract void SignUpdate(JHandle paramJHandle, byte[] paramArrayOfByte) throws PKIException;

	public abstract byte[] SignFinal(JHandle paramJHandle) throws PKIException;

	/**
	 * An overload of SignFinal with an extra int. Both forms take the JHandle returned by
	 * SignInit.
	 */
	public abstract byte[] SignFinal(JHandle paramJHandle, int paramInt) throws PKIException;

	public abstract JHandle VerifyInit(Mechanism paramMechanism, JKey paramJKey) throws PKIException;

	public abstract void VerifyUpdate(JHandle paramJHandle, byte[] paramArrayOfByte) throws PKIException;

	public abstract boolean VerifyFinal(JHandle paramJHandle, byte[] paramArrayOfByte) throws PKIException;

	public abstract byte[] generateRandom(Mechanism paramMechanism, int paramInt) throws PKIException;

	public abstract JKeyPair generateKeyPair(Mechanism paramMechanism, int paramInt) throws PKIException;
	public abstract EnvkeyParam generateKeyPair_ex(JKey pbeai,Mechanism mechanism,int keyAttribute,String KeyId,String KeyLabel)throws PKIException;
	public abstract boolean updateKeyPair(Mechanism mechanism,JKey oldkeypair, JKey newkeypair,int KeyAttribute)throws PKIException;
	public abstract JKey generateKey(Mechanism paramMechanism, int paramInt) throws PKIException;

	public abstract byte[] exportSymmetricKey(JKey paramJKey1, JKey paramJKey2) throws PKIException;
	public abstract byte[] WrapPriKey(JKey paramJKey1, JKey paramJKey2, Mechanism paramMechanism1,
			Mechanism paramMechanism2, JKey paramJKey3) throws PKIException;
	
	public abstract byte[] WrapPriKey(JKey paramJKey1, JKey paramJKey2, Mechanism paramMechanism1,
			Mechanism paramMechanism2, JKey paramJKey3,JKey ekExchangeECCpublickey) throws PKIException;

	public abstract List WrapKeyEnc(JKey paramJKey1, JKey paramJKey2, Mechanism paramMechanism1,
			Mechanism paramMechanism2, byte[] paramArrayOfByte) throws PKIException;

	public abstract JKey generatePBEKey(Mechanism paramMechanism, char[] paramArrayOfChar) throws PKIException;

	public abstract JKey deriveKey(JKey paramJKey, Mechanism paramMechanism, int paramInt) throws PKIException;

	public abstract boolean DestroyKeyPair(Mechanism paramMechanism) throws PKIException;

	public abstract JKey decryptPrvEnv(JKey paramJKey, byte[] paramArrayOfByte) throws PKIException;

	public abstract boolean createCertObject(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2, byte[] paramArrayOfByte3)
			throws PKIException;

	public abstract byte[] getCertObject(byte[] paramArrayOfByte) throws PKIException;

	public abstract boolean destroyCertObject(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2) throws PKIException;

	public abstract String getCfgTagName() throws PKIException;

	public abstract void setCfgTag(PKIToolConfig paramPKIToolConfig) throws PKIException;

	public abstract PKIToolConfig getCfgTag() throws PKIException;
}
