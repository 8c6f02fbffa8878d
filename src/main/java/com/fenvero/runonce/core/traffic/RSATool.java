/*
 * Generates 2048-bit RSA key pairs, turns them into Base64 strings, and signs and verifies text
 * with SHA256withRSA. initKey returns a map holding both key objects under PUBLIC_KEY and
 * PRIVATE_KEY. getPublicKey and getPrivateKey read that map and Base64-encode getEncoded(), which
 * for JDK RSA keys is X.509 for the public key and PKCS#8 for the private key. sign and verify
 * parse exactly those formats back, so a getPrivateKey string feeds signWithSHA256 and a
 * getPublicKey string feeds verifyWithSHA256. main generates a pair and writes both strings to
 * files in the working directory.
 */
package com.fenvero.runonce.core.traffic;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

/**
 * RSA算法结构为公钥、密钥
 * 私钥签名，公钥验签
 */
public class RSATool {

    /**
     * 算法结构
     */
    public static final String KEY_ALGORITHM = "RSA";

    /**
     * 签名算法
     */
    public static final String SIGN_ALGORITHM = "SHA256WithRSA";

    /**
     * 密钥MAP键
     */
    public static final String PUBLIC_KEY = "RSAPublicKey";
    public static final String PRIVATE_KEY = "RSAPrivateKey";


    /**
     * Base64 编码的公钥
     * Map结构key的用于传输
     */
    public static String getPublicKey(Map<String, Object> keyMap) throws Exception {
        // A map without this entry gives a null key and a NullPointerException on the next line; a
        // non-Key value throws ClassCastException.
        Key key = (Key) keyMap.get(PUBLIC_KEY);
        return Base64Util.encode(key.getEncoded());
    }

    /**
     * Base64 编码的私钥
     */
    public static String getPrivateKey(Map<String, Object> keyMap) throws Exception {
        Key key = (Key) keyMap.get(PRIVATE_KEY);
        return Base64Util.encode(key.getEncoded());
    }

    /**
     * 生成密钥对
     */
    public static Map<String, Object> initKey() throws Exception {
        //实例化密钥对生成器
        KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance(KEY_ALGORITHM);
        // With a 2048-bit modulus every signature produced by sign is 256 bytes before Base64
        // encoding.
        keyPairGen.initialize(2048);//初始化KEY长度为2048
        KeyPair keyPair = keyPairGen.generateKeyPair();
        // 公钥
        RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic();
        // 私钥
        RSAPrivateKey privateKey = (RSAPrivateKey) keyPair.getPrivate();

        // Capacity 2 matches the two entries stored below.
        Map<String, Object> keyMap = new HashMap<String, Object>(2);
        keyMap.put(PUBLIC_KEY, publicKey);
        keyMap.put(PRIVATE_KEY, privateKey);
        return keyMap;
    }


    /**
     * 使用SHA256withRSA签名
     *
     */
    public static String signWithSHA256(String content, String privateKey, String charset)
            throws Exception {
        // The charset must match the one the verifier passes to verifyWithSHA256, or the signed
        // bytes differ and verification fails; an unknown charset name throws
        // UnsupportedEncodingException. urlSafe is false, so the output uses the same Base64 form
        // that verify decodes.
        return sign(content.getBytes(charset), privateKey, SIGN_ALGORITHM,false);
    }

    /**
     * 签名
     *
     */
    private static String sign(byte[] data, String privateKey, String signAlgorithms,boolean urlSafe)
            throws Exception {
        // 解密由base64编码的私钥
        byte[] keyBytes = Base64Util.decode(privateKey);
        // The decoded bytes must be a PKCS#8 private key, as getPrivateKey produces; any other
        // layout makes generatePrivate throw InvalidKeySpecException.
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
        PrivateKey privateK = keyFactory.generatePrivate(pkcs8KeySpec);
        Signature signature = Signature.getInstance(signAlgorithms);
        signature.initSign(privateK);
        signature.update(data);
        // Only one branch runs, so signature.sign() is called once per signing.
        return urlSafe?Base64Util.encodeToUrlSafeBase64(signature.sign()):Base64Util.encode(signature.sign());
    }

    /**
     * 验签SHA256with
     */
    public static boolean verifyWithSHA256(String content, String sign, String publicKey, String charset) throws Exception {

        // verify takes the public key before the signature, the reverse of this method's
        // parameters; keep that order when editing either call.
        return verify(content.getBytes(charset), publicKey, sign, SIGN_ALGORITHM);
    }

    /**
     * 验签
     */
    private static boolean verify(byte[] data, String publicKey, String sign, String signAlgorithms) throws Exception {
        // 解密由base64编码的公钥
        byte[] keyBytes = Base64Util.decode(publicKey);
        // Expects X.509 SubjectPublicKeyInfo bytes, the format getPublicKey writes.
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
        PublicKey publicK = keyFactory.generatePublic(keySpec);
        Signature signature = Signature.getInstance(signAlgorithms);
        signature.initVerify(publicK);
        signature.update(data);
        // A well-formed signature that does not match returns false rather than throwing.
        return signature.verify(Base64Util.decode(sign));
    }


    /**
     * Each run creates a new pair and replaces both output files, so keys written earlier no
     * longer match anything this run produces.
     */
    public static void main(String[] args) throws Exception {
        //获取密钥对
        Map<String, Object> keyMap = initKey();
        //公钥
        String publicKey = getPublicKey(keyMap);
        //私钥
        String privateKey = getPrivateKey(keyMap);
        write2File(publicKey, "publicKey.txt");
        write2File(privateKey, "privateKey.txt");
    }

    /**
     * IO errors are only printed, so main completes even if a file was not written. Both writers
     * are closed on every outcome.
     */
    private static void write2File(String content, String fileName) {
        // The content is Base64 text, so the platform default charset used by FileWriter does not
        // change the bytes written.
        try (FileWriter writer = new FileWriter(new File(fileName));
             BufferedWriter bw = new BufferedWriter(writer)) {
            bw.write(content);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}
