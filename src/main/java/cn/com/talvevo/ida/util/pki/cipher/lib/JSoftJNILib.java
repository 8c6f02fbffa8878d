/*
 * Runs hashing, signing, verification and some encryption through a native toolkit obtained once
 * in the constructor, and hands the mechanism types it does not take to the parent soft library.
 * Each native call gets a fresh HandleResult that the toolkit fills in; the caller then checks
 * isSuccess and either returns the result bytes or throws a PKIException carrying the hex error
 * code. The static helpers turn a Mechanism's type string into the algorithm names the toolkit
 * expects, and turn a JKey into the key bytes it takes. Sign and verify also fill a Flag with SM2,
 * ASN.1 and FIDO curve settings before the call.
 */
package cn.com.talvevo.ida.util.pki.cipher.lib;

import cn.com.talvevo.ida.util.pki.ECDSAParser;
import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.Parser;
import cn.com.talvevo.ida.util.pki.asn1.ASN1Sequence;
import cn.com.talvevo.ida.util.pki.asn1.DERBitString;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Mechanisms;
import cn.com.talvevo.ida.util.pki.cipher.param.CBCParam;
import cn.com.talvevo.ida.util.pki.cipher.param.OAEPParam;
import cn.com.talvevo.ida.util.pki.cipher.softsm.Util;
import cn.com.talvevo.ida.util.pki.util.FidoUtil;
import cn.com.talvevo.platform.pki.Flag;
import cn.com.talvevo.platform.pki.HandleResult;
import cn.com.talvevo.platform.pki.PKIToolkits;

public class JSoftJNILib extends JSoftLib {
    /**
     * Set by the constructor and only read afterwards; every native call in this class reaches it
     * through getJniKits.
     */
    private PKIToolkits jniKits = null;



    public JSoftJNILib() throws PKIException {
        super();
        try {
            // Replaces the tag value inherited from JSoftLib with this library's own label.
            this.tag = "JSOFTJNI_LIB";
            this.jniKits = PKIToolkits.getInstance();
        } catch (Exception e) {
            // Any failure inside PKIToolkits.getInstance, checked or unchecked, aborts
            // construction as a PKIException wrapping the cause.
            throw new PKIException("8100",  e);
        }

    }

    /**
     * Returns the toolkit fetched in the constructor; sign, verify, digest, encrypt and decrypt
     * all go through this getter.
     */
    public PKIToolkits getJniKits() throws PKIException {
        return jniKits;
    }

    /**
     * Returns false, so callers see this library as not SDF.
     */
    public boolean isSDF() {
        return false;
    }

    /**
     * SM3_RAW is handed to the parent; every other digestable type is hashed natively under the
     * name getJniDigestAlgo picks. For example, SHA256withRSAEncryption hashes with SHA256. Types
     * that have no mapping throw inside getJniDigestAlgo before any native call.
     */
    @Override
    public byte[] digest(Mechanism mechanism, byte[] source) throws PKIException {
        String digestType = mechanism.getMechanismType();
        if (digestType.equals("SM3_RAW")) {
            return super.digest(mechanism, source);
        }
        // This check comes after the SM3_RAW branch, so SM3_RAW is delegated whether or not the
        // mechanism reports itself digestable.
        if (mechanism.isDigestabled() == false) {
            throw new PKIException("8122", "Digest operation failed "
                    + "This operation does not support this type of mechanism "
                    + digestType + "(in JSoftLib).");
        }

        HandleResult res = new HandleResult();

        try {
            // The toolkit writes its output and status into res rather than returning them.
            getJniKits().digest(getJniDigestAlgo(mechanism), source, res);

        } catch (Exception e) {
            throw new PKIException("8122",  e);
        }

        // A native failure shows up in res, not as an exception, so it has to be turned into a
        // PKIException here with the hex code in the message.
        if (!res.isSuccess()) {
            throw new PKIException("8122", "Digest operation failed"
                    + "jni error:" + res.hexErrorCode() + "(in JSoftJNILib).");
        } else {
            return res.getResultData();
        }

    }

    /**
     * Signs with either a key the toolkit holds by ID or with exported key bytes. The SM3withSM2
     * mechanism variants pick among the digest-sign, sign-by-user-ID and plain native calls. The
     * FIDO, ECDSA and SM2 raw types are signed entirely by the parent.
     */
    @Override
    public byte[] sign(Mechanism mechanism, JKey key, byte[] source) throws PKIException {
        String signType = mechanism.getMechanismType();

        if (!mechanism.isSignabled()) {
            throw new PKIException("8125", "signature operation failed "
                    + "This operation does not support this type of mechanism " + mechanism.getMechanismType());
        }

        // fido 签名
        if ("ECDSA_secp384r1_raw".equals(signType) ||
                "ECDSA_secp384r1_der".equals(signType) ||
                "ECDSA_secp256r1_raw".equals(signType) ||
                "ECDSA_secp256r1_der".equals(signType) ||
                "ECDSA_secp256k1_raw".equals(signType) ||
                "ECDSA_secp256k1_der".equals(signType) ||
                "SHA256withRSA/PSS_raw".equals(signType) ||
                "SHA256withRSA/PSS_der".equals(signType) ||
                "SHA256withRSAEncryption_raw".equals(signType) ||
                "SHA256withRSAEncryption_der".equals(signType) ||
                "SM3withSM2Encryption_RAW".equals(signType) ||
                "SHA1withECDSA".equals(signType) ||
                "SHA224withECDSA".equals(signType) ||
                "SHA256withECDSA".equals(signType) ||
                "SHA384withECDSA".equals(signType) ||
                "SHA512withECDSA".equals(signType)) {

            // These types never reach the toolkit or getJniDigestAlgo in this method. As a result,
            // the FIDO branches of getJniDigestAlgo only serve verifySign.
            return super.sign(mechanism, key, source);
        }

        // A new Flag per call; the SM2 bit is true only for the three type strings isSM2 accepts.
        Flag flag = new Flag(false);
        flag.setSM2(isSM2(mechanism));

        HandleResult res = new HandleResult();
        String algo = getJniDigestAlgo(mechanism);
        if (algo == null) {
            throw new PKIException("8125", "signature operation failed "
                    + "This operation does not support this type of mechanism "
                    + signType + "(in JSoftJNILib).");
        }

        try {
            // Keys of these ID types live inside the toolkit and are named by their ID, cast to
            // int, together with the mechanism's user ID. No key bytes leave the JKey on this
            // path.
            if (key.getKeyType().equals("RSA_PrivateID") || key.getKeyType().equals("SM2_PrivateID")) {
                // 内卡密码签名
                getJniKits().p1InternalKeySignByID((int) key.getKeyID(), mechanism.getUserId(),
                        algo, flag.toFlag(), source, res);
            } else { // 外部私钥密码签名
                // Converts the key to the byte form the toolkit takes; JKey2JniKey throws for key
                // types it does not list.
                byte[] k = JKey2JniKey(key);
                // For SM3_SM2_HASH the source is passed to the digest-sign call as already hashed
                // data.
                if (mechanism.equals(Mechanisms.SM3_SM2_HASH)) {
                    // 对摘要数据的签名
                    getJniKits().p1DigestSign(k, algo, flag.toFlag(), source, res);
                } else if (mechanism.equals(Mechanisms.SM3_SM2)
                        && !mechanism.isSmSignWithZ()) {
                    // 先计算出摘要，然后使用摘要数据的签名方式
                    byte[] data = digest(Mechanisms.SM3, source);
                    // Without the user ID step, the data is first hashed with SM3 through this
                    // class's own digest (the native path), and the hash is then signed as a
                    // digest.
                    getJniKits().p1DigestSign(k, algo, flag.toFlag(), data, res);
                } else if (mechanism.equals(Mechanisms.SM3_SM2)) {
                    // With the user ID step, the ASN.1 flag is set to 1 and the user ID goes to
                    // the toolkit along with the unhashed source.
                    flag.setAsn1(1);
                    getJniKits().p1SignByID(k, mechanism.getUserId(), algo,
                            flag.toFlag(), source, res);
                } else {
                    // Every other mechanism lets the toolkit hash the source with algo and sign
                    // the result.
                    getJniKits().p1Sign(k, algo, flag.toFlag(), source, res);
                }
            }

        } catch (Exception e) {
            // Exceptions thrown by the native calls are wrapped; failures reported through res are
            // handled after the try.
            throw new PKIException("8125",  e);
        }

        if (!res.isSuccess()) {
            throw new PKIException("8125", "signature operation failed " +
                    "JNI ERROR CODE: " + res.hexErrorCode() + "(in JSoftJNILib).");
        } else {
            return res.getResultData();
        }
    }

    @Override
    public boolean verifySign(Mechanism mechanism, JKey key, byte[] source, byte[] signature) throws PKIException {
        String signType = mechanism.getMechanismType();
        // SM3withSM2Encryption is accepted even when the mechanism is not marked signable.
        if (!mechanism.isSignabled() &&
                !signType.equals("SM3withSM2Encryption")) {
            throw new PKIException("8126", "Verify signature failed operation "
                    + "This operation does not support this type of mechanism " + signType);
        }

        if ("SHA1withECDSA".equals(signType) ||
                "SHA224withECDSA".equals(signType) ||
                "SHA256withECDSA".equals(signType) ||
                "SHA384withECDSA".equals(signType) ||
                "SHA512withECDSA".equals(signType)) {
            // For the generic SHA*withECDSA types, signType is replaced by a curve-specific type
            // taken from the public key, so the flag and key-conversion branches below choose by
            // curve. algo still comes from the original mechanism.
            signType = ECDSAParser.getECDSAPubKeyType(key);
        }

        Flag flag = new Flag(false);
        flag.setBase64(false);
        flag.setSM2(isSM2(mechanism));
        // Only the RSA-PSS and the three ECDSA curve type pairs get a FIDO type (2 to 5). Any
        // other type keeps whatever Flag(false) leaves.
        if ("SHA256withRSA/PSS_raw".equals(signType) || "SHA256withRSA/PSS_der".equals(signType)) {
            // RSA
            flag.setFidoType(2);
        } else if ("ECDSA_secp256r1_raw".equals(signType) || "ECDSA_secp256r1_der".equals(signType)) {
            flag.setFidoType(3);
        } else if ("ECDSA_secp256k1_raw".equals(signType) || "ECDSA_secp256k1_der".equals(signType)) {
            flag.setFidoType(4);
        } else if ("ECDSA_secp384r1_raw".equals(signType) || "ECDSA_secp384r1_der".equals(signType)) {
            flag.setFidoType(5);
        }


        boolean ret = false;
        HandleResult res = new HandleResult();

        // Uses the mechanism, not the rewritten signType. So SHA384withECDSA on a secp256r1 key
        // hashes with SHA384 while its key is handled as an ECDSA_secp256r1 type.
        String algo = getJniDigestAlgo(mechanism);
        if (algo == null) {
            throw new PKIException("8125", "signature operation failed "
                    + "This operation does not support this type of mechanism "
                    + signType + "(in JSoftLib).");
        }

        byte[] jniKey = null;
        // DER-encoded EC keys are reduced to raw form by FidoUtil. Raw EC keys, DER RSA keys and
        // SM2 raw keys are passed as stored. Raw RSA keys are wrapped into a simple DER key sized
        // by the mechanism's key length. Everything else goes through JKey2JniKey.
        if ("ECDSA_secp384r1_der".equals(signType) || "ECDSA_secp256r1_der".equals(signType) ||
                "ECDSA_secp256k1_der".equals(signType)) {
            jniKey = FidoUtil.derKey2RawKey(key).getKey();
        } else if ("ECDSA_secp384r1_raw".equals(signType)) {
            jniKey = key.getKey();
        } else if ("ECDSA_secp256r1_raw".equals(signType)) {
            jniKey = key.getKey();
        } else if ("ECDSA_secp256k1_raw".equals(signType)) {
            jniKey = key.getKey();
        } else if ("SHA256withRSA/PSS_der".equals(signType)
                || "SHA256withRSAEncryption_der".equals(signType)) {
            jniKey = key.getKey();
        } else if ("SHA256withRSA/PSS_raw".equals(signType)
                || "SHA256withRSAEncryption_raw".equals(signType)) {
            jniKey = FidoUtil.rawKey2SimpleDerKey(key, mechanism, mechanism.getKeyLength()).getKey();
        } else if ("SM3withSM2Encryption_RAW".equals(signType)) {
            jniKey = key.getKey();
        } else {
            jniKey = JKey2JniKey(key);
        }
        // The signature is reformatted for the mechanism before any branch, so all four native
        // verify calls receive the same converted bytes.
        byte[] signBytes = FidoUtil.deConvert2JNI(signature, mechanism);
        try {
            // Follows the same split as sign: already-hashed data, SM3 then digest-verify, verify
            // by user ID with the ASN.1 flag, or plain verify.
            if (mechanism.equals(Mechanisms.SM3_SM2_HASH)) {
                getJniKits().p1DigestVerify(signBytes, algo, jniKey, flag.toFlag(), source, res);
            } else if (mechanism.equals(Mechanisms.SM3_SM2)
                    && !mechanism.isSmSignWithZ()) {
                // 先计算出摘要，然后使用摘要数据的验证
                byte[] data = digest(Mechanisms.SM3, source);
                getJniKits().p1DigestVerify(signBytes, algo, jniKey, flag.toFlag(), data, res);
            } else if (mechanism.equals(Mechanisms.SM3_SM2)) {
                flag.setAsn1(1);
                getJniKits().p1VerifyByID(signBytes, algo, jniKey, mechanism.getUserId(),
                        flag.toFlag(), source, res);
            } else {
                getJniKits().p1Verify(signBytes, algo, jniKey, flag.toFlag(), source, res);
            }

        } catch (Exception e) {
            throw new PKIException("8126",  e);
        }

        // A verification the toolkit reports as failed returns false instead of throwing. Only
        // exceptions from the native call become a PKIException.
        if (!res.isSuccess()) {
            ret = false;
        } else {
            ret = true;
        }

        return ret;
    }

    /**
     * Only RSA-OAEP with SHA-256 and the two AES-GCM types are encrypted natively; every other
     * type falls through to the parent.
     */
    @Override
    public byte[] encrypt(Mechanism mechanism, JKey key, byte[] source)
            throws PKIException {
        String encType = mechanism.getMechanismType();

        if ("RSA/ECB/OAEPWithSHA-256AndMGF1Padding".equals(encType)) {

            HandleResult res = new HandleResult();
            // p stays an empty array unless the mechanism carries an OAEPParam, in which case that
            // param's value is used.
            byte[] p = new byte[]{};
            Object param = mechanism.getParam();
            if (param != null && param instanceof OAEPParam) {
                OAEPParam oaepParam = (OAEPParam) param;
                p = oaepParam.getP();
            }

            try {
                // The public key is converted with Util.hardKey2SoftPubKey, and the toolkit name
                // comes from getJniEncAlgo, here OAEPWithSHA256AndMGF1Padding plus any no-padding
                // suffix.
                getJniKits().asymmetricEncryptionParam(Util.hardKey2SoftPubKey(key),
                        0, source, getJniEncAlgo(mechanism), p, res);
            } catch (Exception e) {
                throw new PKIException("8120",  e);
            }

            if (!res.isSuccess()) {
                throw new PKIException("8120", "encryption failed "
                        + "JNI ERROR CODE: " + res.hexErrorCode() + "(in JSoftJNILib).");
            } else {
                return res.resultData;
            }

        } else if ("AES/GCM/PKCS7Padding".equals(encType) || "AES/GCM/NoPadding".equals(encType)) {
            Object param = mechanism.getParam();
            // GCM takes its IV from a CBCParam. Without one, the call fails before reaching the
            // toolkit, and the exception carries no numeric code.
            if (param == null || !(param instanceof CBCParam)) {
                throw new PKIException("CBC参数为空");
            }
            CBCParam cbcParam = (CBCParam) param;
            byte[] iv = cbcParam.getIv();
            HandleResult res = new HandleResult();
            try {
                // The stored key bytes are passed unconverted. getJniEncAlgo maps both GCM types
                // to aes-256-gcm, and the NoPadding one always gains the /NO_PADDING suffix.
                getJniKits().symmetricalEncryption(getJniEncAlgo(mechanism), key.getKey(), iv, 0, source, res);
            } catch (Exception e) {
                throw new PKIException("8120", e);
            }

            if (!res.isSuccess()) {
                throw new PKIException("8120", "encryption failed "
                        + "JNI ERROR CODE: " + res.hexErrorCode() + "(in JSoftJNILib).");
            } else {
                return res.resultData;
            }
        }
        return super.encrypt(mechanism, key, source);
    }

    /**
     * Mirrors encrypt: OAEP and AES-GCM are decrypted natively, and other types go to the parent.
     */
    @Override
    public byte[] decrypt(Mechanism mechanism, JKey key, byte[] enc)
            throws PKIException {
        String encType = mechanism.getMechanismType();
        if ("RSA/ECB/OAEPWithSHA-256AndMGF1Padding".equals(encType)) {

            HandleResult res = new HandleResult();
            byte[] p = new byte[]{};
            Object param = mechanism.getParam();
            if (param != null && param instanceof OAEPParam) {
                OAEPParam oaepParam = (OAEPParam) param;
                p = oaepParam.getP();
            }
            try {
                // The private key is converted with the RSA-specific Util helper before being
                // handed to the toolkit.
                getJniKits().asymmetricDecryptionParam(Util.hardKey2SoftPrivKey_RSA(key),
                        0, enc, getJniEncAlgo(mechanism), p, res);
            } catch (Exception e) {
                throw new PKIException("8121", e);
            }

            if (!res.isSuccess()) {
                throw new PKIException("8121", "decryption operation failed "
                        + "JNI ERROR CODE: " + res.hexErrorCode() + "(in JSoftJNILib).");
            } else {
                return res.resultData;
            }
        } else if ("AES/GCM/PKCS7Padding".equals(encType) || "AES/GCM/NoPadding".equals(encType)) {
            Object param = mechanism.getParam();
            if (param == null || !(param instanceof CBCParam)) {
                throw new PKIException("CBC参数为空");
            }
            CBCParam cbcParam = (CBCParam) param;
            byte[] iv = cbcParam.getIv();

            HandleResult res = new HandleResult();
            try {
                // Argument order differs from symmetricalEncryption: the ciphertext comes first
                // and the key and IV last.
                getJniKits().symmetricalDecryption(enc, getJniEncAlgo(mechanism),
                        0,
                        key.getKey(), iv, res
                );
            } catch (Exception e) {
                throw new PKIException("8121", e);
            }

            if (!res.isSuccess()) {
                throw new PKIException("8121", "decryption operation failed "
                        + "JNI ERROR CODE: " + res.hexErrorCode() + "(in JSoftJNILib).");
            } else {
                return res.resultData;
            }
        }

        return super.decrypt(mechanism, key, enc);
    }

    /**
     * Maps a mechanism type to the toolkit's hash name. Plain digests and signature types map to
     * their hash, the FIDO ECDSA types look up their sign type, and the FIDO RSA types use SHA256.
     * Unlisted types, SM3_RAW among them, throw.
     */
    public static String getJniDigestAlgo(Mechanism mech)
            throws PKIException {
        if (mech == null) {
            throw new PKIException("812method passed in parameter is empty",
                    "invalid mech(in JSoftLib).");
        }

        String algo = mech.getMechanismType();
        String digestAlgo = null;

        if (algo == null) {
            throw new PKIException("812method passed in parameter is empty",
                    "change mech error(in JSoftLib).");
        }

        if (algo.equals("SHA1")
                || algo.equals("SHA1withRSAEncryption")
                || algo.equals("SHA1withECDSA")) {
            digestAlgo = "SHA1";
        } else if (algo.equals("MD5")
                || algo.equals("MD5withRSAEncryption")) {
            digestAlgo = "MD5";
        } else if (algo.equals("SM3")
                || algo.equals("SM3withSM2Encryption")
                || algo.equals("SM3withSM2Encryption_RAW")
                || algo.equals("SM3HashWithSM2Encryption")) {
            digestAlgo = "SM3";
        } else if (algo.equals("SHA256")
                || algo.equals("SHA256withRSAEncryption")
                || algo.equals("SHA256withECDSA")) {
            digestAlgo = "SHA256";
        } else if (algo.equals("SHA224")
                || algo.equals("SHA224withRSAEncryption")
                || algo.equals("SHA224withECDSA")) {
            digestAlgo = "SHA224";
        } else if (algo.equals("SHA384")
                || algo.equals("SHA384withRSAEncryption")
                || algo.equals("SHA384withECDSA")) {
            digestAlgo = "SHA384";
        } else if (algo.equals("SHA512")
                || algo.equals("SHA512withRSAEncryption")
                || algo.equals("SHA512withECDSA")) {
            digestAlgo = "SHA512";
        } else if ("ECDSA_secp384r1_raw".equals(algo) ||
                "ECDSA_secp384r1_der".equals(algo) ||
                "ECDSA_secp256r1_raw".equals(algo) ||
                "ECDSA_secp256r1_der".equals(algo) ||
                "ECDSA_secp256k1_raw".equals(algo) ||
                "ECDSA_secp256k1_der".equals(algo)) { // FIDO ECDSA，按签名类型取摘要算法
            // Recurses on a mechanism built from the sign type. For example, ECDSA_secp256r1_der
            // whose sign type is SHA384withECDSA resolves through the SHA384 branch to SHA384.
            return getJniDigestAlgo(new Mechanism(mech.getSignType()));
        } else if ("SHA256withRSA/PSS_raw".equals(algo) ||
                "SHA256withRSA/PSS_der".equals(algo) ||
                "SHA256withRSAEncryption_raw".equals(algo) ||
                "SHA256withRSAEncryption_der".equals(algo)) { // FIDO RSA
            // Returns at once; these types have a fixed hash here regardless of sign type.
            return "SHA256";
        } else {
            throw new PKIException("812method passed in parameter is empty",
                    "unkown mech " + mech.getMechanismType() + "(in JSoftLib).");
        }
        return digestAlgo;
    }

    /**
     * Maps the five CMAC type strings to the toolkit's MAC names by exact, case-sensitive
     * comparison; any other type throws.
     */
    public static String getJniMacAlgo(Mechanism mech) throws PKIException {
        if (mech == null) {
            throw new PKIException("812method passed in parameter is empty",
                    "invalid mech(in JSoftLib).");
        }

        String algo = mech.getMechanismType();
        String macAlgo = null;

        if (algo == null) {
            throw new PKIException("812method passed in parameter is empty",
                    "change mech error(in JSoftLib).");
        }

        if (algo.equals("AESCMAC")) {
            macAlgo = "AES-MAC";
        } else if (algo.equals("DESEDEMAC")) {
            macAlgo = "DES3-MAC";
        } else if (algo.equals("SSF33CMAC")) {
            macAlgo = "SSF33-MAC";
        } else if (algo.equals("SM1CMAC")) {
            macAlgo = "SM1-MAC";
        } else if (algo.equals("SM4CMAC")) {
            macAlgo = "SM4-MAC";
        } else {
            throw new PKIException("812method passed in parameter is empty",
                    "unkown mech " + mech.getMechanismType() + "(in JSoftLib).");
        }
        return macAlgo;
    }

    /**
     * Maps a cipher type string to the toolkit's cipher name by exact, case-sensitive match. This
     * is why DES/ECB/NOPADDING has to be written in that case. AES ECB and CBC map to 128-bit
     * names and GCM to a 256-bit name.
     */
    public static String getJniEncAlgo(Mechanism mech) throws PKIException {
        if (mech == null) {
            throw new PKIException("812method passed in parameter is empty",
                    "invalid mech(in JSoftLib).");
        }

        String algo = mech.getMechanismType();
        String encAlgo = null;

        if (algo == null) {
            throw new PKIException("812method passed in parameter is empty",
                    "change mech error(in JSoftLib).");
        }

        if (algo.equals("RC4")) {
            encAlgo = "RC4";
        } else if (algo.equals("DESede/ECB/PKCS7Padding")) {
            encAlgo = "DES-EDE3";
        } else if (algo.equals("DESede/CBC/PKCS7Padding")) {
            encAlgo = "DES-EDE3-CBC";
        } else if (algo.equals("DESede/ECB/NoPadding")) {
            encAlgo = "DES-EDE3";
        } else if (algo.equals("DESede/CBC/NoPadding")) {
            encAlgo = "DES-EDE3-CBC";
        } else if (algo.equals("DES/ECB/PKCS7Padding")) {
            encAlgo = "DES-ECB";
        } else if (algo.equals("DES/ECB/NOPADDING")) {
            encAlgo = "DES-ECB";
        } else if (algo.equals("DES/CBC/PKCS7Padding")) {
            encAlgo = "DES-CBC";
        } else if (algo.equals("AES/ECB/PKCS7Padding")) {
            encAlgo = "AES-128-ECB";
        } else if (algo.equals("AES/CBC/PKCS7Padding")) {
            encAlgo = "AES-128-CBC";
        } else if (algo.equals("AES/ECB/NoPadding")) {
            encAlgo = "AES-128-ECB";
        } else if (algo.equals("AES/CBC/NoPadding")) {
            encAlgo = "AES-128-CBC";
        } else if (algo.equals("SM4_ECB")) {
            encAlgo = "SM4-ECB";
        } else if (algo.equals("SM4_CBC")) {
            encAlgo = "SM4-CBC";
        } else if (algo.equals("RC2/CBC/PKCS7Padding")) {
            encAlgo = "RC2-CBC";
        } else if (algo.equals("RSA/ECB/OAEPWithSHA-256AndMGF1Padding")) {
            encAlgo = "OAEPWithSHA256AndMGF1Padding";
        } else if (algo.equals("AES/GCM/PKCS7Padding")) {
            encAlgo = "aes-256-gcm";
        } else if (algo.equals("AES/GCM/NoPadding")) {
            encAlgo = "aes-256-gcm";
        } else if (algo.equals("AES/XTS/PKCS7Padding")) {
            encAlgo = "AES-XTS";
        } else if (algo.equals("AES/CTR/PKCS7Padding")) {
            encAlgo = "AES-CTR";
        } else if (algo.equals("SM4_XTS")) {
            encAlgo = "SM4-XTS";
        } else if (algo.equals("SM4_CTR")) {
            encAlgo = "SM4-CTR";
        } else if (algo.equals("SCB2_ECB")) {
            encAlgo = "SM1-ECB";
        } else if (algo.equals("SCB2_CBC")) {
            encAlgo = "SM1-CBC";
        } else if (algo.equals("SF33_ECB")) {
            encAlgo = "SSF33-ECB";
        } else if (algo.equals("SF33_CBC")) {
            encAlgo = "SSF33-CBC";
        } else {
            throw new PKIException("812method passed in parameter is empty",
                    "unkown mech " + mech.getMechanismType() + "(in JSoftLib).");
        }

        // The suffix is added when padding is off, or when padding is on but the type ends in
        // NOPADDING. For example, DESede/CBC/NoPadding gives DES-EDE3-CBC/NO_PADDING either way,
        // while AES/CBC/PKCS7Padding with padding on stays AES-128-CBC.
        if (mech.isPad()) {
            if (mech.getMechanismType().toUpperCase().endsWith("NOPADDING")) {
                encAlgo += "/NO_PADDING";
            }
        } else {
            encAlgo += "/NO_PADDING";
        }

        return encAlgo;
    }

    /**
     * Compares whole Mechanism objects against the Mechanisms constants rather than type strings,
     * and returns the ECB name for each key family.
     */
    public static String getJniGenKeyAlgo(Mechanism mech) throws PKIException {

        if (mech == null) {
            throw new PKIException("812method passed in parameter is empty",
                    "invalid mech(in JSoftLib).");
        }

        String algo = null;
        // Order matters only in that the first equal constant wins; anything matching none of them
        // throws.
        if (Mechanisms.AES_KEY.equals(mech)) {
            algo = "AES-128-ECB";
        } else if (Mechanisms.DES3_KEY.equals(mech)) {
            algo = "DES-EDE3";
        } else if (Mechanisms.SM1_KEY.equals(mech)) {
            algo = "SM1-ECB";
        } else if (Mechanisms.SM4.equals(mech)) {
            algo = "SM4-ECB";
        } else if (Mechanisms.SF33_KEY.equals(mech)) {
            algo = "SSF33-ECB";
        } else {
            throw new PKIException("812method passed in parameter is empty",
                    "unkown mech " + mech.getMechanismType() + "(in JSoftLib).");
        }

        return algo;

    }

    /**
     * True only for the three SM3withSM2 type strings; any other non-null type gives false.
     */
    public static boolean isSM2(Mechanism mech) throws PKIException {
        boolean isSM2 = false;
        if (mech == null) {
            throw new PKIException("812method passed in parameter is empty",
                    "invalid mech(in JSoftLib).");
        }

        String algo = mech.getMechanismType();

        if (algo == null) {
            throw new PKIException("812method passed in parameter is empty",
                    "change mech error(in JSoftLib).");
        }

        if (algo.equals("SM3withSM2Encryption") ||
                algo.equals("SM3withSM2Encryption_RAW") ||
                algo.equals("SM3HashWithSM2Encryption")) {
            isSM2 = true;
        }

        return isSM2;
    }

    /**
     * Turns a JKey into the bytes the toolkit takes, chosen by key type. The ID-typed keys are not
     * listed and throw, which is why sign sends them down the by-ID path first.
     */
    public static byte[] JKey2JniKey(JKey key) throws PKIException {

        if (key == null) {
            throw new PKIException("812method passed in parameter is empty",
                    "invalid mech(in JSoftLib).");
        }

        if (key.getKeyType().equals("SM2_Public")) {
            try {
                // Any exception from the SM2 public key conversion is replaced by a new
                // PKIException.
                return Util.hardKey2SoftPubKey(key);
            } catch (Exception e) {
                throw new PKIException("812method passed in parameter is empty",
                        "invalid mech(in JSoftLib).");
            }
        }

        // Private SM2 and RSA keys are passed as stored.
        if (key.getKeyType().equals("SM2_Private")) {
            return key.getKey();
        }

        if (key.getKeyType().equals("RSA_Private")) {
            return key.getKey();
        }

        if (key.getKeyType().equals("RSA_Public")) {
            // The stored bytes are parsed as DER; fewer than two elements in the sequence means
            // the key is rejected.
            ASN1Sequence pubKeyInfo = ASN1Sequence.getInstance(Parser.writeBytes2DERObj(key.getKey()));
            DERBitString bs = null;

            if (pubKeyInfo == null) {
                throw new PKIException("812method passed in parameter is empty",
                        "invalid key(in JSoftLib).");
            }
            if (pubKeyInfo.size() < 2) {
                throw new PKIException("812method passed in parameter is empty",
                        "invalid key(in JSoftLib).");
            }

            // In a SubjectPublicKeyInfo, the second element is the BIT STRING holding the inner
            // key, so its bytes are returned. A bare RSAPublicKey has an INTEGER there and is
            // passed through unchanged.
            if (pubKeyInfo.getObjectAt(1) instanceof DERBitString) {
                bs = DERBitString.getInstance(pubKeyInfo.getObjectAt(1));
            } else {
                return key.getKey();
            }

            if (bs == null) {
                throw new PKIException("812method passed in parameter is empty",
                        "invalid key(in JSoftLib).");
            } else {
                return bs.getBytes();
            }
        }

        // Reached for any key type other than the four listed.
        throw new PKIException("812method passed in parameter is empty",
                "unsupport JKey type(in JSoftLib).");
    }

}
