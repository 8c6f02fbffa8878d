/*
 * Declares the operations a crypto session provides. They are grouped as one-shot calls on byte
 * arrays or streams, multi-part calls that run an Init, Update, Final sequence on a JHandle, key
 * and key pair generation and wrapping, certificate objects stored under a label, and a config
 * tag. A Mechanism chooses the algorithm for each call, JKey carries key material, and every
 * method declares PKIException.
 */
package cn.com.talvevo.ida.util.pki.cipher;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.PKIToolConfig;
import cn.com.talvevo.ida.util.pki.cipher.param.EnvkeyParam;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Operations a crypto session offers. Almost every method takes the Mechanism to use, and keys are
 * passed as JKey.
 */
public interface Session {
	/**
	 * Most operations come as a pair of overloads taking the same mechanism and key: one for input
	 * held in a byte array, one for input read from an InputStream.
	 */
	public byte[] digest(Mechanism mechanism, byte[] source) throws PKIException;

	public byte[] digest(Mechanism mechanism, InputStream in) throws PKIException;

	public byte[] encrypt(Mechanism mechanism, JKey key, byte[] source)
			throws PKIException;

	public byte[] decrypt(Mechanism mechanism, JKey key, byte[] source)
			throws PKIException;

	/**
	 * Stream encryption writes its output to out and returns a long rather than the ciphertext.
	 * Stream decrypt mirrors this.
	 */
	public long encrypt(Mechanism mechanism, JKey key, InputStream in,
			OutputStream out) throws PKIException;

	public long decrypt(Mechanism mechanism, JKey key, InputStream in,
			OutputStream out) throws PKIException;

	public byte[] sign(Mechanism mechanism, JKey key, byte[] source)
			throws PKIException;

	public byte[] sign(Mechanism mechanism, JKey key, InputStream in)
			throws PKIException;

	/**
	 * signHash and verifySignHash take a hash already computed by the caller, where sign and
	 * verifySign take the source data.
	 */
	public byte[] signHash(Mechanism mechanism, JKey key, byte[] hash)
			throws PKIException;

	public byte[] mac(Mechanism mechanism, JKey key, byte[] data) throws PKIException;

	public byte[] mac(Mechanism mechanism, JKey key, InputStream in)
			throws PKIException;

	public boolean verifySign(Mechanism mechanism, JKey key, byte[] source,
			byte[] signature) throws PKIException;

	public boolean verifySign(Mechanism mechanism, JKey key, InputStream in,
			byte[] signature) throws PKIException;

	public boolean verifySignHash(Mechanism mechanism, JKey key, byte[] hash,
			byte[] signature) throws PKIException;

	public boolean verifyMac(Mechanism mechanism, JKey key, byte[] data,
			byte[] mac) throws PKIException;

	public boolean verifyMac(Mechanism mechanism, JKey key, InputStream in,
			byte[] mac) throws PKIException;

	/**
	 * In multi-part encryption, the JHandle returned by encryptInit is passed to each
	 * encryptUpdate and then to encryptFinal. Update returns output chunk by chunk, and Final also
	 * takes a last data chunk. Multi-part decryption follows the same order.
	 */
	public JHandle encryptInit(Mechanism mechanism, JKey key) throws PKIException;

	public byte[] encryptUpdate(JHandle handle, Mechanism mechanism, byte[] data)
			throws PKIException;

	public byte[] encryptFinal(JHandle handle, Mechanism mechanism, byte[] data)
			throws PKIException;

	public JHandle decryptInit(Mechanism mechanism, JKey key) throws PKIException;

	public byte[] decryptUpdate(JHandle handle, Mechanism mechanism, byte[] data)
			throws PKIException;

	public byte[] decryptFinal(JHandle handle, Mechanism mechanism, byte[] data)
			throws PKIException;

	/**
	 * In the digest, sign and verify sequences, Update returns nothing and takes no Mechanism,
	 * only the handle from the matching Init. The result comes only from DigestFinal, SignFinal or
	 * VerifyFinal.
	 */
	public JHandle DigestInit(Mechanism mechanism) throws PKIException;

	public void DigestUpdate(JHandle handle, byte[] data) throws PKIException;

	public byte[] DigestFinal(JHandle handle) throws PKIException;

	public JHandle SignInit(Mechanism mechanism, JKey key) throws PKIException;

	public void SignUpdate(JHandle handle, byte[] data) throws PKIException;

	public byte[] SignFinal(JHandle handle) throws PKIException;

	public byte[] SignFinal(JHandle handle, int flag) throws PKIException;

	public JHandle VerifyInit(Mechanism mechanism, JKey key) throws PKIException;

	public void VerifyUpdate(JHandle handle, byte[] data) throws PKIException;

	/**
	 * The signature is handed over only here, after all the data has gone through VerifyUpdate.
	 */
	public boolean VerifyFinal(JHandle handle, byte[] signature) throws PKIException;

	public byte[] generateRandom(Mechanism mechanism, int len) throws PKIException;

	public JKeyPair generateKeyPair(Mechanism mechanism, int size) throws PKIException;
	/**
	 * Unlike generateKeyPair, this variant takes a key, a key attribute, an id and a label, and
	 * returns an EnvkeyParam instead of a JKeyPair.
	 */
	public EnvkeyParam generateKeyPair_ex(JKey pbeai,Mechanism mechanism,int keyAttribute,String keyId,String keyLabel)throws PKIException;
	public boolean updateKeyPair(Mechanism mechanism,JKey oldkeypair, JKey newkeypair,int keyAttribute)throws PKIException;
	public JKey generateKey(Mechanism mechanism, int size) throws PKIException;

	public byte[] exportSymmetricKey(JKey symKey, JKey pubKey) throws PKIException;
	/**
	 * The second WrapPriKey overload adds ekExchangeECCpublickey after the same five arguments.
	 */
	public byte[] WrapPriKey(JKey key1, JKey key2, Mechanism mech1,
			Mechanism mech2, JKey key3) throws PKIException;
	
	public byte[] WrapPriKey(JKey key1, JKey key2, Mechanism mech1,
			Mechanism mech2, JKey key3,JKey ekExchangeECCpublickey) throws PKIException;

	/**
	 * Returns a raw List, so callers cast its elements themselves.
	 */
	public List WrapKeyEnc(JKey key1, JKey key2, Mechanism mech1,
			Mechanism mech2, byte[] data) throws PKIException;

	public JKey generatePBEKey(Mechanism mechanism, char[] password) throws PKIException;

	public JKey deriveKey(JKey key, Mechanism mechanism, int len) throws PKIException;

	public boolean DestroyKeyPair(Mechanism mechanism) throws PKIException;

	public JKey decryptPrvEnv(JKey key, byte[] data) throws PKIException;

	/**
	 * Certificate objects are addressed by label. Create and destroy also take an id, while
	 * getCertObject takes the label alone.
	 */
	public boolean createCertObject(byte[] label, byte[] cert, byte[] id)
			throws PKIException;

	public byte[] getCertObject(byte[] label) throws PKIException;

	public boolean destroyCertObject(byte[] label, byte[] id) throws PKIException;

	/**
	 * getCfgTag and setCfgTag exchange a PKIToolConfig, while getCfgTagName returns a String.
	 */
	public String getCfgTagName() throws PKIException;

	public void setCfgTag(PKIToolConfig cfg) throws PKIException;

	public PKIToolConfig getCfgTag() throws PKIException;
}
