/*
 * Every path given to register answers through handle. handle reads the request body, splits it
 * with form, and runs the answer while holding the CaStub class lock. That lock means one request
 * at a time touches the static maps and the CA key pairs, which issue creates on first use. The
 * reply is JSON with status 200, and any exception becomes a failure that carries the exception's
 * text. An SMS code is used up by the request that consumes it. Codes from identifier.do and
 * iamCode.do let applyAndDownload.do issue one certificate per key type.
 */
package stubs;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.CertificationRequest;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.jcajce.provider.asymmetric.util.ECUtil;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the certificate authority the vendor's certificate managers apply to
 * (UIASCertManager: mbl/toApply.do, mbl/applyAndDownload.do; CertManager: those and cms/*.do).
 * It keeps an SM2 and an RSA CA key made at start and issues real X.509 certificates for the
 * PKCS#10 requests it is sent (single, or double with an encryption key pair it makes); SMS codes,
 * authorisation codes, IAM tasks and certificate statuses live in memory. Forms come unencoded
 * (UIASCertManager) or percent-encoded (CertManager); answers are JSON.
 */
public final class CaStub {

    private static final BouncyCastleProvider BC = new BouncyCastleProvider();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static KeyPair sm2Ca;
    private static KeyPair rsaCa;

    /** SMS codes by phone, as the phone received them */
    private static final Map<String, String> SMS = new HashMap<>();
    /** authorisation codes with the key types they were used for (one certificate of each) */
    private static final Map<String, Set<String>> CODES = new HashMap<>();
    /** IAM tasks: IAM code to the identify code of the task */
    private static final Map<String, String> TASKS = new HashMap<>();
    /** issued certificates by hex serial number: subject and status */
    private static final Map<String, String[]> ISSUED = new HashMap<>();

    private CaStub() {
    }

    static void register(HttpServer server) {
        handle(server, "/mbl/toApply.do", f -> {
            if (empty(f.get("mId"))) {
                return fail("手机号为空");
            }
            SMS.put(f.get("mId"), String.valueOf(100000 + RANDOM.nextInt(900000)));
            return ok();
        });
        handle(server, "/mbl/applyAndDownload.do", f -> {
            String code = f.get("mCode");
            if (CODES.containsKey(code)) {
                return issue(f, CODES.get(code));
            }
            return code != null && SMS.values().remove(code) ? issue(f, null) : fail("验证码错误");
        });
        handle(server, "/cms/applyCert.do", f -> issue(f, null));
        handle(server, "/cms/identifier.do", f -> {
            String sms = SMS.get(f.get("phone"));
            if (sms == null || !sms.equals(f.get("smsCode"))) {
                return fail("短信验证码错误");
            }
            SMS.remove(f.get("phone"));
            Map<String, Object> r = ok();
            r.put("identifyCode", newCode());
            return r;
        });
        handle(server, "/cms/statusChange.do", f -> {
            String[] cert = ISSUED.get(String.valueOf(f.get("certSn")).toUpperCase());
            if (cert == null) {
                return fail("证书不存在");
            }
            cert[1] = f.get("status");
            return ok();
        });
        handle(server, "/cms/mechanism.do", f -> {
            for (Map.Entry<String, String[]> e : ISSUED.entrySet()) {
                X500Name subject = new X500Name(e.getValue()[0]);
                String cn = rdn(subject, BCStyle.CN);
                if (e.getKey().equalsIgnoreCase(String.valueOf(f.get("certSn"))) || cn.equals(f.get("credential"))) {
                    Map<String, Object> r = ok();
                    r.put("userName", cn);
                    r.put("orgName", rdn(subject, BCStyle.O));
                    r.put("certSn", e.getKey());
                    return r;
                }
            }
            return fail("证书不存在");
        });
        handle(server, "/cms/iamTask.do", f -> {
            if (empty(f.get("iamCode"))) {
                return fail("IAM编码为空");
            }
            TASKS.put(f.get("iamCode"), f.get("identifyCode"));
            return ok();
        });
        handle(server, "/cms/iamCode.do", f -> {
            if (TASKS.remove(f.get("iamCode")) == null) {
                return fail("IAM任务不存在");
            }
            Map<String, Object> r = ok();
            r.put("identifyCode", newCode());
            return r;
        });
    }

    /** The SMS code last sent to the phone (what the phone shows), or null. */
    public static synchronized String smsCode(String phone) {
        return SMS.get(phone);
    }

    /** The status last set for the certificate, "VALID" when issued, null when unknown. */
    public static synchronized String status(String serialHex) {
        String[] cert = ISSUED.get(serialHex.toUpperCase());
        return cert == null ? null : cert[1];
    }

    private interface Answer {
        Map<String, Object> answer(Map<String, String> form) throws Exception;
    }

    private static void handle(HttpServer server, String path, Answer answer) {
        server.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                byte[] body;
                try {
                    Map<String, Object> r;
                    synchronized (CaStub.class) {
                        r = answer.answer(form(read(ex.getRequestBody())));
                    }
                    body = JSON.toJSONString(r).getBytes("UTF-8");
                } catch (Exception e) {
                    body = JSON.toJSONString(fail(String.valueOf(e))).getBytes("UTF-8");
                }
                ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
                ex.sendResponseHeaders(200, body.length);
                OutputStream out = ex.getResponseBody();
                out.write(body);
                out.close();
            }
        });
    }

    private static String newCode() {
        String code = Long.toString(Math.abs(RANDOM.nextLong()), 36);
        CODES.put(code, new HashSet<>());
        return code;
    }

    /**
     * Certificates for the requests of the form: p10/double10, or sm2_ and rsa_ prefixed ones; a
     * type already in used (an authorisation code's) is refused.
     */
    private static Map<String, Object> issue(Map<String, String> f, Set<String> used) throws Exception {
        List<Map<String, Object>> array = new ArrayList<>();
        for (String prefix : new String[]{"", "sm2_", "rsa_"}) {
            String p10 = f.get(prefix + "p10");
            if (empty(p10)) {
                continue;
            }
            CertificationRequest req = CertificationRequest.getInstance(Base64.getMimeDecoder().decode(p10));
            SubjectPublicKeyInfo spki = req.getCertificationRequestInfo().getSubjectPublicKeyInfo();
            boolean sm2 = GMObjectIdentifiers.sm2p256v1.equals(spki.getAlgorithm().getParameters());
            if (used != null && !used.add(sm2 ? "SM2" : "RSA")) {
                return fail("授权码已使用");
            }
            Signature v = Signature.getInstance(sm2 ? "SM3withSM2" : "SHA256withRSA", BC);
            v.initVerify(publicKey(spki));
            v.update(req.getCertificationRequestInfo().getEncoded("DER"));
            if (!v.verify(req.getSignature().getOctets())) {
                return fail("证书请求签名错误");
            }
            String subject = req.getCertificationRequestInfo().getSubject().toString();
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("type", sm2 ? "SM2" : "RSA");
            r.put("p7b", p7b(issue(spki.getEncoded("DER"), subject)));
            if (!empty(f.get(prefix + "double10"))) {
                doubleCert(r, spki, subject, sm2);
            }
            if (!empty(f.get("oldCertSn"))) {
                r.put("oldCertSn", f.get("oldCertSn"));
            }
            array.add(r);
        }
        if (array.isEmpty()) {
            return fail("没有证书请求");
        }
        Map<String, Object> r = ok();
        r.put("array", array);
        return r;
    }

    /**
     * The encryption certificate of a new key pair, its private key (PKCS#8) encrypted to the
     * signing key: SM2 directly, RSA under an SM4 session key that is encrypted to it.
     */
    private static void doubleCert(Map<String, Object> r, SubjectPublicKeyInfo sign, String subject, boolean sm2)
            throws Exception {
        KeyPair enc = keyPair(sm2, 2048);
        r.put("doubleP7b", p7b(issue(enc.getPublic().getEncoded(), subject)));
        byte[] pri = enc.getPrivate().getEncoded();
        PublicKey signKey = publicKey(sign);
        if (sm2) {
            SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
            engine.init(true, new ParametersWithRandom(ECUtil.generatePublicKeyParameter(signKey), RANDOM));
            r.put("doubleEncryptedPrivateKey", b64(engine.processBlock(pri, 0, pri.length)));
            return;
        }
        byte[] sessionKey = new byte[16];
        RANDOM.nextBytes(sessionKey);
        Cipher sm4 = Cipher.getInstance("SM4/ECB/PKCS7Padding", BC);
        sm4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sessionKey, "SM4"));
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding", BC);
        rsa.init(Cipher.ENCRYPT_MODE, signKey, RANDOM);
        r.put("sessionKeyAlg", "SM4");
        r.put("doubleEncryptedSessionKey", b64(rsa.doFinal(sessionKey)));
        r.put("doubleEncryptedPrivateKey", b64(sm4.doFinal(pri)));
    }

    /** A new SM2 (sm2p256v1) or RSA key pair. */
    public static KeyPair keyPair(boolean sm2, int rsaBits) throws Exception {
        if (sm2) {
            KeyPairGenerator g = KeyPairGenerator.getInstance("EC", BC);
            g.initialize(new ECGenParameterSpec("sm2p256v1"), RANDOM);
            return g.generateKeyPair();
        }
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA", BC);
        g.initialize(rsaBits, RANDOM);
        return g.generateKeyPair();
    }

    /**
     * Issues a certificate to the subject for the key in spki (DER SubjectPublicKeyInfo): the SM2 CA
     * signs SM2 keys with SM3withSM2, the RSA CA signs the others with SHA256withRSA.
     */
    public static synchronized byte[] issue(byte[] spki, String subject) throws Exception {
        if (sm2Ca == null) {
            sm2Ca = keyPair(true, 0);
            rsaCa = keyPair(false, 2048);
        }
        SubjectPublicKeyInfo info = SubjectPublicKeyInfo.getInstance(spki);
        boolean sm2 = GMObjectIdentifiers.sm2p256v1.equals(info.getAlgorithm().getParameters());
        AlgorithmIdentifier sigAlg = sm2 ? new AlgorithmIdentifier(GMObjectIdentifiers.sm2sign_with_sm3)
                : new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
        BigInteger serial = new BigInteger(64, RANDOM);
        V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
        tbs.setSerialNumber(new ASN1Integer(serial));
        tbs.setIssuer(new X500Name(sm2 ? "CN=Stub SM2 CA,O=Stub CA,C=CN" : "CN=Stub RSA CA,O=Stub CA,C=CN"));
        tbs.setSubject(new X500Name(subject));
        long now = System.currentTimeMillis();
        tbs.setStartDate(new Time(new Date(now - 60000L)));
        tbs.setEndDate(new Time(new Date(now + 365L * 24 * 3600 * 1000)));
        tbs.setSubjectPublicKeyInfo(info);
        tbs.setSignature(sigAlg);
        TBSCertificate cert = tbs.generateTBSCertificate();
        Signature s = Signature.getInstance(sm2 ? "SM3withSM2" : "SHA256withRSA", BC);
        s.initSign((sm2 ? sm2Ca : rsaCa).getPrivate());
        s.update(cert.getEncoded("DER"));
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(cert);
        v.add(sigAlg);
        v.add(new DERBitString(s.sign()));
        ISSUED.put(serial.toString(16).toUpperCase(), new String[]{subject, "VALID"});
        return new DERSequence(v).getEncoded("DER");
    }

    /** A certs-only PKCS#7 of the certificate, in Base64. */
    private static String p7b(byte[] cert) throws Exception {
        SignedData sd = new SignedData(new ASN1Integer(1), new DERSet(),
                new ContentInfo(PKCSObjectIdentifiers.data, null), new DERSet(Certificate.getInstance(cert)),
                null, new DERSet());
        return b64(new ContentInfo(PKCSObjectIdentifiers.signedData, sd).getEncoded("DER"));
    }

    private static PublicKey publicKey(SubjectPublicKeyInfo spki) throws Exception {
        return KeyFactory.getInstance(GMObjectIdentifiers.sm2p256v1.equals(spki.getAlgorithm().getParameters())
                ? "EC" : "RSA", BC).generatePublic(new X509EncodedKeySpec(spki.getEncoded("DER")));
    }

    private static String rdn(X500Name name, org.bouncycastle.asn1.ASN1ObjectIdentifier type) {
        return name.getRDNs(type).length == 0 ? "" : IETFUtils.valueToString(name.getRDNs(type)[0].getFirst().getValue());
    }

    /** Form fields; values are decoded as a form's are (URLDecoder: percent escapes, a '+' for a space). */
    private static Map<String, String> form(String body) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static Map<String, Object> ok() {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("success", true);
        r.put("message", "ok");
        return r;
    }

    private static Map<String, Object> fail(String message) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("success", false);
        r.put("message", message);
        return r;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String b64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }
}
