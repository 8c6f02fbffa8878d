/*
 * Builds and reads PKCS#10 certification requests. generateCertificationRequestDER puts the
 * subject and public key into a CertificationRequestInfo with an empty attribute set, signs its
 * DER encoding through the session with the private key, and keeps the finished request. load
 * parses an existing request into the same field instead. getPubKey and getSubject read that
 * field, so load or a generate call must run before them.
 */
package cn.com.talvevo.ida.util.pki.pkcs;

import cn.com.talvevo.ida.util.pki.PKIConstant;
import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.Parser;
import cn.com.talvevo.ida.util.pki.asn1.DERBitString;
import cn.com.talvevo.ida.util.pki.asn1.DERSet;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.CertificationRequest;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.CertificationRequestInfo;
import cn.com.talvevo.ida.util.pki.asn1.x509.AlgorithmIdentifier;
import cn.com.talvevo.ida.util.pki.asn1.x509.X509Name;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.JKeyPair;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Session;
import cn.com.talvevo.ida.util.pki.encoders.Base64;

/**
 * PKCS#10 证书请求：生成（用会话签名）与解析
 */
public class PKCS10 {

	/**
	 * Used only for signing in generateCertificationRequestDER; load never touches it.
	 */
	private final Session session;

	/**
	 * Null until load or generate has run, so the getters would throw NullPointerException before
	 * that.
	 */
	private CertificationRequest request;

	public PKCS10(Session session) {
		this.session = session;
	}

	/**
	 * @param data 证书请求（Base64、PEM 或 DER）
	 */
	public void load(byte[] data) throws PKIException {
		try {
			byte[] der = Parser.decodePem(data);
			if (Parser.isBase64Encode(der)) {
				der = Base64.decode(der);
			}
			request = CertificationRequest.getInstance(Parser.writeBytes2DERObj(der));
		} catch (PKIException e) {
			throw e;
		} catch (Exception e) {
			// A PKIException keeps its own code; other parse failures become 8520.
			throw new PKIException("8520", "Parsing certificate request failed", e);
		}
	}

	public JKey getPubKey() {
		return Parser.spki2Key(request.getCertificationRequestInfo().getSubjectPublicKeyInfo());
	}

	public String getSubject() {
		return request.getCertificationRequestInfo().getSubject().toString();
	}

	/**
	 * A request for the key pair's public key, signed with its private key.
	 *
	 * @param signMech 签名算法，如 Mechanisms.SM3_SM2、Mechanisms.SHA256_RSA
	 * @return DER 编码的证书请求
	 */
	public byte[] generateCertificationRequestDER(Mechanism signMech, String subject, JKeyPair keyPair)
			throws PKIException {
		CertificationRequestInfo info = new CertificationRequestInfo(new X509Name(subject),
				Parser.key2SPKI(keyPair.getPublicKey()), new DERSet());
		// This must describe the same algorithm as signMech, because a verifier chooses the check
		// from this identifier.
		AlgorithmIdentifier alg = PKIConstant.getSignAlgorithmIdentifier(signMech.getMechanismType());
		byte[] signature = session.sign(signMech, keyPair.getPrivateKey(), info.getDEREncoded());
		request = new CertificationRequest(info, alg, new DERBitString(signature));
		return request.getDEREncoded();
	}
}
