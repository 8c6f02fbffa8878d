package cn.com.talvevo.ida.util.pki.cert;

import cn.com.talvevo.ida.util.pki.PKIConstant;
import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.Parser;
import cn.com.talvevo.ida.util.pki.asn1.DEROutputStream;
import cn.com.talvevo.ida.util.pki.asn1.x509.X509CertificateStructure;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.encoders.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.Date;

/**
 * X.509 证书
 */
public class X509Cert {

	private final X509CertificateStructure cert;

	public X509Cert(X509CertificateStructure cert) {
		this.cert = cert;
	}

	/**
	 * @param in 证书数据流（DER、Base64 或 PEM）
	 */
	public X509Cert(InputStream in) throws PKIException {
		try {
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				data.write(buf, 0, n);
			}
			in.close();
			byte[] der = Parser.decodePem(data.toByteArray());
			if (Parser.isBase64Encode(der)) {
				der = Base64.decode(der);
			}
			this.cert = X509CertificateStructure.getInstance(Parser.writeBytes2DERObj(der));
		} catch (PKIException e) {
			throw e;
		} catch (Exception e) {
			throw new PKIException("8500", "Initialization certificate failed", e);
		}
	}

	public X509Cert(byte[] data) throws PKIException {
		this(new java.io.ByteArrayInputStream(data));
	}

	public byte[] getEncoded() throws PKIException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			new DEROutputStream(out).writeObject(cert);
			return out.toByteArray();
		} catch (Exception e) {
			throw new PKIException("8501", "Encoding certificate failed", e);
		}
	}

	public String getIssuer() {
		return cert.getIssuer().toString();
	}

	public String getSubject() {
		return cert.getSubject().toString();
	}

	public Date getNotBefore() {
		return cert.getStartDate().getDate();
	}

	public Date getNotAfter() {
		return cert.getEndDate().getDate();
	}

	public BigInteger getSerialNumber() {
		return cert.getSerialNumber().getValue();
	}

	/**
	 * 十六进制大写的序列号
	 */
	public String getStringSerialNumber() {
		return getSerialNumber().toString(16).toUpperCase();
	}

	public int getVersion() {
		return cert.getVersion();
	}

	/**
	 * The name PKIConstant gives the signature algorithm, e.g. SM3withSM2Encryption, or its OID
	 * when it has none.
	 */
	public String getSignatureAlgName() {
		Mechanism m = PKIConstant.getMechanismByDERObjectIdentifier(cert.getSignatureAlgorithm());
		return m != null ? m.getMechanismType() : cert.getSignatureAlgorithm().getObjectId().getId();
	}

	/**
	 * The subject key as SubjectPublicKeyInfo, typed SM2_Public, RSA_Public or EC_Public.
	 */
	public JKey getPublicKey() {
		return Parser.spki2Key(cert.getSubjectPublicKeyInfo());
	}
}
