/*
 * Reads the certificates out of a PKCS#7 signed-data blob. The input goes through
 * Parser.decodePem, is Base64-decoded if it still looks like Base64, and is then parsed as a
 * ContentInfo whose content is a SignedData. Each entry of its certificate set becomes an
 * X509Cert, in set order.
 */
package cn.com.talvevo.ida.util.pki.pkcs;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.Parser;
import cn.com.talvevo.ida.util.pki.asn1.ASN1Set;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.ContentInfo;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.SignedData;
import cn.com.talvevo.ida.util.pki.asn1.x509.X509CertificateStructure;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;
import cn.com.talvevo.ida.util.pki.encoders.Base64;

/**
 * PKCS#7 证书链（p7b）
 */
public class P7B {

	/**
	 * @param data p7b（Base64、PEM 或 DER）
	 * @return 其中的证书，按出现顺序
	 */
	public X509Cert[] parseP7b(byte[] data) throws PKIException {
		try {
			byte[] der = Parser.decodePem(data);
			if (Parser.isBase64Encode(der)) {
				der = Base64.decode(der);
			}
			ContentInfo info = ContentInfo.getInstance(Parser.writeBytes2DERObj(der));
			ASN1Set certs = SignedData.getInstance(info.getContent()).getCertificates();
			// A SignedData with no certificate set gives an empty array, not an error.
			int n = certs == null ? 0 : certs.size();
			X509Cert[] result = new X509Cert[n];
			for (int i = 0; i < n; i++) {
				result[i] = new X509Cert(X509CertificateStructure.getInstance(certs.getObjectAt(i)));
			}
			return result;
		} catch (PKIException e) {
			// A PKIException keeps its own code; any other failure becomes 8510.
			throw e;
		} catch (Exception e) {
			throw new PKIException("8510", "Parsing p7b failed", e);
		}
	}
}
