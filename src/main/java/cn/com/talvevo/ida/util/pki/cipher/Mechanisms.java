/*
 * Defines a fixed catalogue of named crypto mechanisms as public constants, which callers pass to
 * Session methods to pick an algorithm, mode or padding. Each constant is built from a name string
 * and passed through disable() when the class is initialised. Because disable() is declared to
 * return something other than Mechanism, every line casts the result back. The name strings mix
 * slash-separated transformation strings of the kind JCE Cipher accepts, such as
 * "AES/CBC/PKCS7Padding", with single-token names such as "SM4_ECB" or "SHA256". Several constants
 * share one name string but are separate objects.
 */
package cn.com.talvevo.ida.util.pki.cipher;

/**
 * Holds only static fields and has a private constructor, so a new mechanism is added as another
 * constant here.
 */
public class Mechanisms {

	/**
	 * Asymmetric algorithms by bare name. RSA_PKCS adds the ECB mode and PKCS1 padding in
	 * transformation form, so it carries a different string from RSA even though both name RSA.
	 */
	public static final Mechanism RSA = (Mechanism) new Mechanism("RSA").disable();
	public static final Mechanism RSA_PKCS = (Mechanism) new Mechanism("RSA/ECB/PKCS1PADDING").disable();
	public static final Mechanism DSA = (Mechanism) new Mechanism("DSA").disable();
	public static final Mechanism ECIES = (Mechanism) new Mechanism("ECIES").disable();
	public static final Mechanism ECDSA = (Mechanism) new Mechanism("ECDSA").disable();

	/**
	 * The *_KEY constants carry only the bare algorithm name, while the constants after them add
	 * mode and padding, so DES_KEY and DES_ECB hold different strings.
	 */
	public static final Mechanism DES_KEY = (Mechanism) new Mechanism("DES").disable();
	public static final Mechanism DES_ECB = (Mechanism) new Mechanism("DES/ECB/PKCS7Padding").disable();
	/**
	 * With no padding, a block cipher in ECB or CBC mode accepts only input whose length is a
	 * multiple of the block size, which is 8 bytes for DES and DESede.
	 */
	public static final Mechanism DES_ECB_NOPADDING = (Mechanism) new Mechanism("DES/ECB/NOPADDING").disable();
	public static final Mechanism DES_CBC = (Mechanism) new Mechanism("DES/CBC/PKCS7Padding").disable();
	public static final Mechanism RC2_KEY = (Mechanism) new Mechanism("RC2").disable();
	public static final Mechanism RC2_ECB = (Mechanism) new Mechanism("RC2/ECB/PKCS7Padding").disable();
	public static final Mechanism RC2_CBC = (Mechanism) new Mechanism("RC2/CBC/PKCS7Padding").disable();
	/**
	 * RC4_KEY and RC4 hold the same string "RC4" but are two distinct objects, so == tells them
	 * apart. Whether they compare equal in any other way depends on Mechanism.
	 */
	public static final Mechanism RC4_KEY = (Mechanism) new Mechanism("RC4").disable();
	public static final Mechanism RC4 = (Mechanism) new Mechanism("RC4").disable();
	public static final Mechanism DES3_KEY = (Mechanism) new Mechanism("DESede").disable();
	public static final Mechanism DES3_ECB = (Mechanism) new Mechanism("DESede/ECB/PKCS7Padding").disable();
	public static final Mechanism DES3_CBC = (Mechanism) new Mechanism("DESede/CBC/PKCS7Padding").disable();
	/**
	 * These spell the padding "NoPadding", while DES_ECB_NOPADDING uses "NOPADDING". A
	 * case-sensitive string match therefore treats the two spellings as different.
	 */
	public static final Mechanism DES3_ECB_NOPADDING = (Mechanism) new Mechanism("DESede/ECB/NoPadding").disable();
	public static final Mechanism DES3_CBC_NOPADDING = (Mechanism) new Mechanism("DESede/CBC/NoPadding").disable();
	public static final Mechanism CAST5_KEY = (Mechanism) new Mechanism("CAST5").disable();
	public static final Mechanism CAST5_ECB = (Mechanism) new Mechanism("CAST5/ECB/PKCS7Padding").disable();
	public static final Mechanism CAST5_CBC = (Mechanism) new Mechanism("CAST5/CBC/PKCS7Padding").disable();
	public static final Mechanism IDEA_KEY = (Mechanism) new Mechanism("IDEA").disable();
	public static final Mechanism IDEA_ECB = (Mechanism) new Mechanism("IDEA/ECB/PKCS7Padding").disable();
	public static final Mechanism IDEA_CBC = (Mechanism) new Mechanism("IDEA/CBC/PKCS7Padding").disable();
	public static final Mechanism AES_KEY = (Mechanism) new Mechanism("AES").disable();
	public static final Mechanism AES_ECB = (Mechanism) new Mechanism("AES/ECB/PKCS7Padding").disable();
	public static final Mechanism AES_CBC = (Mechanism) new Mechanism("AES/CBC/PKCS7Padding").disable();
	/**
	 * CCM is an authenticated mode that needs no block padding, hence NoPadding for both AES_CCM
	 * and SM4_CCM.
	 */
	public static final Mechanism AES_CCM = (Mechanism) new Mechanism("AES/CCM/NoPadding").disable();
	public static final Mechanism SM4_CCM = (Mechanism) new Mechanism("SM4/CCM/NoPadding").disable();

	/**
	 * PBE_KEY and PBE_MD5_DES share "PBEWithMD5AndDES". Likewise PBE_2KEY shares its string with
	 * PBE_SHA1_2DES, and PBE_3KEY with PBE_SHA1_3DES. Each pair is two objects with one name
	 * string.
	 */
	public static final Mechanism PBE_KEY = (Mechanism) new Mechanism("PBEWithMD5AndDES").disable();
	public static final Mechanism PBE_2KEY = (Mechanism) new Mechanism("PBEWITHSHAAND2-KEYTRIPLEDES-CBC").disable();
	public static final Mechanism PBE_3KEY = (Mechanism) new Mechanism("PBEWITHSHAAND3-KEYTRIPLEDES-CBC").disable();
	public static final Mechanism PBE_MD5_DES = (Mechanism) new Mechanism("PBEWithMD5AndDES").disable();
	public static final Mechanism PBE_MD5_RC2 = (Mechanism) new Mechanism("PBEWithMD5AndRC2").disable();
	public static final Mechanism PBE_SHA1_DES = (Mechanism) new Mechanism("PBEWithSHA1AndDES").disable();
	public static final Mechanism PBE_SHA1_2DES = (Mechanism) new Mechanism("PBEWITHSHAAND2-KEYTRIPLEDES-CBC")
			.disable();
	public static final Mechanism PBE_SHA1_3DES = (Mechanism) new Mechanism("PBEWITHSHAAND3-KEYTRIPLEDES-CBC")
			.disable();
	public static final Mechanism PBE_SHA1_RC2 = (Mechanism) new Mechanism("PBEWithSHA1AndRC2").disable();

	/**
	 * The SF33 and SCB2 groups use underscore-joined names such as "SF33_ECB" rather than the
	 * slash form, so the mode is part of a single token.
	 */
	public static final Mechanism SF33_KEY = (Mechanism) new Mechanism("SF33").disable();
	public static final Mechanism SF33_ECB = (Mechanism) new Mechanism("SF33_ECB").disable();
	public static final Mechanism SF33_CBC = (Mechanism) new Mechanism("SF33_CBC").disable();

	public static final Mechanism SCB2_KEY = (Mechanism) new Mechanism("SCB2").disable();
	public static final Mechanism SCB2_ECB = (Mechanism) new Mechanism("SCB2_ECB").disable();
	public static final Mechanism SCB2_CBC = (Mechanism) new Mechanism("SCB2_CBC").disable();

	/**
	 * SM1_KEY, SM1_ECB and SM1_CBC are built from the same strings as SCB2_KEY, SCB2_ECB and
	 * SCB2_CBC. By name the two groups cannot be told apart; as objects they differ.
	 */
	public static final Mechanism SM1_KEY = (Mechanism) new Mechanism("SCB2").disable();
	public static final Mechanism SM1_ECB = (Mechanism) new Mechanism("SCB2_ECB").disable();
	public static final Mechanism SM1_CBC = (Mechanism) new Mechanism("SCB2_CBC").disable();
	public static final Mechanism SYMMETRY_KEY = (Mechanism) new Mechanism("SYMMETRY").disable();
	public static final Mechanism MASTER_KEY = (Mechanism) new Mechanism("MASTERKEY").disable();

	/**
	 * Digest names are written without a hyphen ("SHA256"), unlike the SHA-3 names further down
	 * ("SHA3-256"). Code matching on the string must use the exact spelling shown.
	 */
	public static final Mechanism MD2 = (Mechanism) new Mechanism("MD2").disable();
	public static final Mechanism MD5 = (Mechanism) new Mechanism("MD5").disable();
	public static final Mechanism SHA1 = (Mechanism) new Mechanism("SHA1").disable();
	public static final Mechanism SHA256 = (Mechanism) new Mechanism("SHA256").disable();
	public static final Mechanism SHA384 = (Mechanism) new Mechanism("SHA384").disable();
	public static final Mechanism SHA512 = (Mechanism) new Mechanism("SHA512").disable();
	public static final Mechanism SHA224 = (Mechanism) new Mechanism("SHA224").disable();

	/**
	 * Signature mechanisms combine a digest and a key algorithm in one name. The RSA ones end in
	 * "withRSAEncryption", while the DSA and ECDSA ones end in "withDSA" and "withECDSA".
	 */
	public static final Mechanism MD2_RSA = (Mechanism) new Mechanism("MD2withRSAEncryption").disable();
	public static final Mechanism MD5_RSA = (Mechanism) new Mechanism("MD5withRSAEncryption").disable();
	public static final Mechanism SHA1_RSA = (Mechanism) new Mechanism("SHA1withRSAEncryption").disable();
	public static final Mechanism SHA1_DSA = (Mechanism) new Mechanism("SHA1withDSA").disable();
	public static final Mechanism SHA224_DSA = (Mechanism) new Mechanism("SHA224withDSA").disable();
	public static final Mechanism SHA256_DSA = (Mechanism) new Mechanism("SHA256withDSA").disable();

	public static final Mechanism SHA1_EC_DSA = (Mechanism) new Mechanism("SHA1withECDSA").disable();
	public static final Mechanism SHA224_EC_DSA = (Mechanism) new Mechanism("SHA224withECDSA").disable();
	public static final Mechanism SHA256_EC_DSA = (Mechanism) new Mechanism("SHA256withECDSA").disable();

	public static final Mechanism SHA384_EC_DSA = (Mechanism) new Mechanism("SHA384withECDSA").disable();
	public static final Mechanism SHA512_EC_DSA = (Mechanism) new Mechanism("SHA512withECDSA").disable();
	public static final Mechanism SHA224_RSA = (Mechanism) new Mechanism("SHA224withRSAEncryption").disable();
	public static final Mechanism SHA256_RSA = (Mechanism) new Mechanism("SHA256withRSAEncryption").disable();
	public static final Mechanism SHA384_RSA = (Mechanism) new Mechanism("SHA384withRSAEncryption").disable();
	public static final Mechanism SHA512_RSA = (Mechanism) new Mechanism("SHA512withRSAEncryption").disable();

	/**
	 * Two SM3-with-SM2 names exist as separate constants, "SM3withSM2Encryption" and
	 * "SM3HashWithSM2Encryption". SM2_RAW here and SM3_SM2_RAW further down carry a RAW suffix on
	 * their names.
	 */
	public static final Mechanism SM3 = (Mechanism) new Mechanism("SM3").disable();
	public static final Mechanism SM2 = (Mechanism) new Mechanism("SM2").disable();
	public static final Mechanism SM2_RAW = (Mechanism) new Mechanism("SM2_RAW").disable();
	public static final Mechanism SM3_SM2 = (Mechanism) new Mechanism("SM3withSM2Encryption").disable();
	public static final Mechanism SM3_SM2_HASH = (Mechanism) new Mechanism("SM3HashWithSM2Encryption").disable();
	public static final Mechanism SM4 = (Mechanism) new Mechanism("SM4").disable();
	public static final Mechanism SM4_ECB = (Mechanism) new Mechanism("SM4_ECB").disable();
	public static final Mechanism SM4_CBC = (Mechanism) new Mechanism("SM4_CBC").disable();
	/**
	 * RSA-PSS names put the PSS part after a slash ("SHA256withRSA/PSS"), so their string has a
	 * slash even though they name a signature, not a cipher transformation.
	 */
	public static final Mechanism SHA1_RSA_PSS = (Mechanism) new Mechanism("SHA1withRSA/PSS").disable();
	public static final Mechanism SHA224_RSA_PSS = (Mechanism) new Mechanism("SHA224withRSA/PSS").disable();
	public static final Mechanism SHA256_RSA_PSS = (Mechanism) new Mechanism("SHA256withRSA/PSS").disable();
	public static final Mechanism SHA384_RSA_PSS = (Mechanism) new Mechanism("SHA384withRSA/PSS").disable();
	public static final Mechanism SHA512_RSA_PSS = (Mechanism) new Mechanism("SHA512withRSA/PSS").disable();

	public static final Mechanism SHA3_224_RSA_PSS = (Mechanism) new Mechanism("SHA3-224withRSA/PSS").disable();
	public static final Mechanism SHA3_256_RSA_PSS = (Mechanism) new Mechanism("SHA3-256withRSA/PSS").disable();
	public static final Mechanism SHA3_384_RSA_PSS = (Mechanism) new Mechanism("SHA3-384withRSA/PSS").disable();
	public static final Mechanism SHA3_512_RSA_PSS = (Mechanism) new Mechanism("SHA3-512withRSA/PSS").disable();
	public static final Mechanism SHA3_224 = (Mechanism) new Mechanism("SHA3-224").disable();
	public static final Mechanism SHA3_256 = (Mechanism) new Mechanism("SHA3-256").disable();
	public static final Mechanism SHA3_384 = (Mechanism) new Mechanism("SHA3-384").disable();
	public static final Mechanism SHA3_512 = (Mechanism) new Mechanism("SHA3-512").disable();

	/**
	 * Named elliptic curves use the lowercase standard identifiers ("secp256r1"). The brainpool
	 * curves and secp521r1 at the end follow the same pattern.
	 */
	public static final Mechanism SECP256_r1 = (Mechanism) new Mechanism("secp256r1").disable();
	public static final Mechanism SECP256_k1 = (Mechanism) new Mechanism("secp256k1").disable();
	public static final Mechanism SECP384_r1 = (Mechanism) new Mechanism("secp384r1").disable();

	/**
	 * Several schemes appear twice, once with a _raw suffix and once with _der. The choice between
	 * the two names is made by picking the constant. SM3_SM2_RAW alone uses the uppercase "_RAW".
	 */
	public static final Mechanism SM3_RAW = (Mechanism) new Mechanism("SM3_RAW").disable();
	public static final Mechanism SECP384_r1_RAW = (Mechanism) new Mechanism("ECDSA_secp384r1_raw").disable();
	public static final Mechanism SECP384_r1_DER = (Mechanism) new Mechanism("ECDSA_secp384r1_der").disable();
	public static final Mechanism SECP256_r1_RAW = (Mechanism) new Mechanism("ECDSA_secp256r1_raw").disable();
	public static final Mechanism SECP256_r1_DER = (Mechanism) new Mechanism("ECDSA_secp256r1_der").disable();
	public static final Mechanism SECP256_k1_RAW = (Mechanism) new Mechanism("ECDSA_secp256k1_raw").disable();
	public static final Mechanism SECP256_k1_DER = (Mechanism) new Mechanism("ECDSA_secp256k1_der").disable();
	public static final Mechanism SHA256_RSA_PSS_RAW = (Mechanism) new Mechanism("SHA256withRSA/PSS_raw").disable();
	public static final Mechanism SHA256_RSA_PSS_DER = (Mechanism) new Mechanism("SHA256withRSA/PSS_der").disable();
	public static final Mechanism SHA256_RSA_RAW = (Mechanism) new Mechanism("SHA256withRSAEncryption_raw").disable();
	public static final Mechanism SHA256_RSA_DER = (Mechanism) new Mechanism("SHA256withRSAEncryption_der").disable();
	public static final Mechanism SM3_SM2_RAW = (Mechanism) new Mechanism("SM3withSM2Encryption_RAW").disable();
	/**
	 * These put a key length in the middle slot ("AES/128/Encryption"), where the transformation
	 * strings above hold a mode. Splitting them on '/' therefore does not yield a mode and a
	 * padding.
	 */
	public static final Mechanism AES_CLOUD_128 = (Mechanism) new Mechanism("AES/128/Encryption").disable();
	public static final Mechanism AES_CLOUD_192 = (Mechanism) new Mechanism("AES/192/Encryption").disable();
	public static final Mechanism AES_CLOUD_256 = (Mechanism) new Mechanism("AES/256/Encryption").disable();
	public static final Mechanism DES3_CLOUD_128 = (Mechanism) new Mechanism("DES3/128/Encryption").disable();
	public static final Mechanism DES3_CLOUD_192 = (Mechanism) new Mechanism("DES3/192/Encryption").disable();
	/**
	 * An RSA transformation with OAEP padding using SHA-256 and MGF1, where RSA_PKCS uses PKCS1
	 * padding.
	 */
	public static final Mechanism RSA_OAEP_SHA256_MGF1PADDING = (Mechanism) new Mechanism(
			"RSA/ECB/OAEPWithSHA-256AndMGF1Padding").disable();
	/**
	 * AES_GCM_NOPADDING and AES_GCM differ only in the padding part of the string.
	 */
	public static final Mechanism AES_GCM_NOPADDING = (Mechanism) new Mechanism("AES/GCM/NoPadding").disable();
	public static final Mechanism AES_GCM = (Mechanism) new Mechanism("AES/GCM/PKCS7Padding").disable();
	public static final Mechanism AES_CBC_NOPADDING = (Mechanism) new Mechanism("AES/CBC/NoPadding").disable();
	public static final Mechanism AES_ECB_NOPADDING = (Mechanism) new Mechanism("AES/ECB/NoPadding").disable();

	/**
	 * These two put "PBOC" in the padding position of the string.
	 */
	public static final Mechanism AES_CBC_PBOC = (Mechanism) new Mechanism("AES/CBC/PBOC").disable();
	public static final Mechanism AES_ECB_PBOC = (Mechanism) new Mechanism("AES/ECB/PBOC").disable();

	/**
	 * HMAC names use an "HMac-" prefix followed by the digest name.
	 */
	public static final Mechanism HMAC_MD2 = (Mechanism) new Mechanism("HMac-MD2").disable();
	public static final Mechanism HMAC_MD5 = (Mechanism) new Mechanism("HMac-MD5").disable();
	public static final Mechanism HMAC_SHA1 = (Mechanism) new Mechanism("HMac-SHA1").disable();
	public static final Mechanism HMAC_SHA256 = (Mechanism) new Mechanism("HMac-SHA256").disable();
	public static final Mechanism HMAC_SM3 = (Mechanism) new Mechanism("HMac-SM3").disable();

	/**
	 * CMAC names are single tokens that do not always follow the field name. CMAC_DES3 is
	 * "DESEDEMAC", and CMAC_SF33 is "SSF33CMAC".
	 */
	public static final Mechanism CMAC_AES = (Mechanism) new Mechanism("AESCMAC").disable();
	public static final Mechanism CMAC_DES = (Mechanism) new Mechanism("DESCMAC").disable();
	public static final Mechanism CMAC_DES3 = (Mechanism) new Mechanism("DESEDEMAC").disable();
	public static final Mechanism CMAC_SM4 = (Mechanism) new Mechanism("SM4CMAC").disable();
	public static final Mechanism CMAC_SM1 = (Mechanism) new Mechanism("SM1CMAC").disable();
	public static final Mechanism CMAC_SF33 = (Mechanism) new Mechanism("SSF33CMAC").disable();
	/**
	 * RAW carries the name "CKM_RSA_RAW", which differs from its field name.
	 */
	public static final Mechanism RAW = (Mechanism) new Mechanism("CKM_RSA_RAW").disable();
	public static final Mechanism RANDOM = (Mechanism) new Mechanism("Random").disable();

	/**
	 * SM4_CTR and SM4_XTS use the underscore form, while AES_CTR and AES_XTS use the slash form
	 * with PKCS7Padding.
	 */
	public static final Mechanism SM4_CTR = (Mechanism) new Mechanism("SM4_CTR").disable();
	public static final Mechanism SM4_XTS = (Mechanism) new Mechanism("SM4_XTS").disable();
	public static final Mechanism AES_CTR = (Mechanism) new Mechanism("AES/CTR/PKCS7Padding").disable();
	public static final Mechanism AES_XTS = (Mechanism) new Mechanism("AES/XTS/PKCS7Padding").disable();
	/**
	 * X25519 and Curve25519 share the string "X25519", as X448 and Curve448 share "X448". ED25519
	 * and ED448 have names of their own.
	 */
	public static final Mechanism X25519 = (Mechanism) new Mechanism("X25519").disable();
	public static final Mechanism Curve25519 = (Mechanism) new Mechanism("X25519").disable();
	public static final Mechanism ED25519 = (Mechanism) new Mechanism("ED25519").disable();
	public static final Mechanism X448 = (Mechanism) new Mechanism("X448").disable();
	public static final Mechanism Curve448 = (Mechanism) new Mechanism("X448").disable();
	public static final Mechanism ED448 = (Mechanism) new Mechanism("ED448").disable();
	public static final Mechanism BRAINPOOL_256r1 = (Mechanism) new Mechanism("brainpoolP256r1").disable();
	public static final Mechanism BRAINPOOL_384r1 = (Mechanism) new Mechanism("brainpoolP384r1").disable();
	public static final Mechanism SECP521_r1 = (Mechanism) new Mechanism("secp521r1").disable();
	
	/**
	 * Private and empty, so no instance can be created from outside and only the static fields are
	 * used.
	 */
	private Mechanisms() {
	}
}
