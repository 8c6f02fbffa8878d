package cn.com.talvevo.ida.util.pki.extension;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.Parser;
import cn.com.talvevo.ida.util.pki.asn1.ASN1EncodableVector;
import cn.com.talvevo.ida.util.pki.asn1.ASN1Sequence;
import cn.com.talvevo.ida.util.pki.asn1.DERInteger;
import cn.com.talvevo.ida.util.pki.asn1.DEROctetString;
import cn.com.talvevo.ida.util.pki.asn1.DERSequence;
import cn.com.talvevo.ida.util.pki.asn1.DERTaggedObject;
import cn.com.talvevo.ida.util.pki.asn1.x509.AuthorityKeyIdentifier;
import cn.com.talvevo.ida.util.pki.asn1.x509.GeneralName;
import cn.com.talvevo.ida.util.pki.asn1.x509.GeneralNames;
import cn.com.talvevo.ida.util.pki.asn1.x509.SubjectPublicKeyInfo;
import cn.com.talvevo.ida.util.pki.asn1.x509.X509Extensions;
import cn.com.talvevo.ida.util.pki.asn1.x509.X509Name;
import cn.com.talvevo.ida.util.pki.cipher.JKey;

import java.math.BigInteger;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * AuthorityKeyIdentifier extension
 * 机构密钥标识扩展项
 */
public class AuthorityKeyIdentifierExt extends AbstractStandardExtension {
	
	/**
	 * authority public key
	 */
	private JKey pubKey = null;
	
	/**
	 * the issuer of certificate
	 */
	private String certIssuer = null;
	
	/**
	 * authority key identifier object
	 */
	private AuthorityKeyIdentifier authKeyId = null;
	
	/**
	 * the certificate serial number
	 */
	private BigInteger certSerialNumber = null;

	/**
	 * AuthorityKeyIdentifierExt Constructor
	 * 
	 * @param asn
	 *            ,the encode value of AuthorityKeyIdentifierExtension
	 */
	public AuthorityKeyIdentifierExt(ASN1Sequence asn) {
		// An empty sequence returns before anything is assigned, so authKeyId, certIssuer and
		// certSerialNumber all stay null.
		if (asn.size() == 0)
			return;
		// This constructor and an XML keyIdentifier set authKeyId. The JKey constructor leaves it
		// null, and getAuthorityKeyIdentifier then derives the identifier from pubKey.
		authKeyId = new AuthorityKeyIdentifier(asn);
		
	
		// The issuer is kept in the string form of GeneralNames, not as a distinguished name
		// string as the XML path produces.
		GeneralNames ns = authKeyId.getAuthorityCertIssuer();
		if (ns != null) {
			this.certIssuer = ns.toString();
		}
	
		// The serial number is optional in the structure, so certSerialNumber stays null when it
		// is absent.
		if (authKeyId.getAuthorityCertSerialNumber() != null) {
			certSerialNumber = authKeyId.getAuthorityCertSerialNumber();
		}
	}

	/**
	 * AuthorityKeyIdentifierExt Constructor
	 * 
	 * @param pubKey
	 *            ,the jkey object of authority public key
	 */
	public AuthorityKeyIdentifierExt(JKey pubKey) {
		// This is the only constructor that sets pubKey, and encode derives the key identifier
		// from it.
		this.pubKey = pubKey;
		critical = false;
		OID = X509Extensions.AuthorityKeyIdentifier.getId();
	}
	
	/**
	 * AuthorityKeyIdentifierExt Constructor
	 * 
	 * @param root
	 *            ,use DOM xml to build authority key identifier extension
	 * @throws PKIException
	 *             if get other error
	 */
	public AuthorityKeyIdentifierExt(Node root) throws PKIException {
		critical = false;
		OID = X509Extensions.AuthorityKeyIdentifier.getId();
		NodeList children = root.getChildNodes();
		if (children.getLength() == 0)
			throw new PKIException("XML content is missing, "
					+ "AuthorityKeyIdentifierExt.AuthorityKeyIdentifierExt ()"
					+ ", AuthorityKeyIdentifierExtension No child nodes");
		// Whitespace text nodes between elements have names like "#text", match no branch and are
		// skipped. Element names are matched case-sensitively.
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			String name = child.getNodeName();
			if (name.equals("keyIdentifier")) {
				// The key identifier is read as hex, like the serial number below.
				authKeyId = new AuthorityKeyIdentifier(org.bouncycastle.util.encoders.Hex.decode(
						((Text) child.getFirstChild()).getData().trim()));
			}
			if (name.equals("AuthorityCertIssuer")) {
				certIssuer = this.generalAuthorityCertIssuer(child);
			}
			if (name.equals("AuthorityCertSerialNumber")) {
				// An empty element or a non-text first child throws a runtime exception here, not
				// a PKIException.
				String serialNumber = ((Text) child.getFirstChild()).getData();
				// The XML serial number is read as hex, e.g. "1F" gives 31. The String setter
				// reads decimal instead.
				certSerialNumber = new BigInteger(serialNumber.trim(), 16);
			}
		}
	}

	/**
	 * get the key identifier of authority public key
	 * 
	 * @return byte[],the authority key identifier, null when none is known
	 * @throws PKIException
	 *             if the public key is not one
	 */
	public byte[] getAuthorityKeyIdentifier() throws PKIException {
		if (authKeyId == null)
			return pubKey == null ? null : new AuthorityKeyIdentifier(Parser.key2SPKI(pubKey)).getKeyIdentifier();
		return authKeyId.getKeyIdentifier();
	}

	/**
	 * get the string type of the general authority certificate issuer
	 * 
	 * @param root
	 *            ,the w3c dom <code>Node</code> object,AuthorityCertIssuer
	 *            dom xml Node
	 * @return String,the string type of the general authority certificate issuer
	 * @throws PKIException
	 *             if get other error
	 */
	public String generalAuthorityCertIssuer(Node root) throws PKIException {
		String dn = null;
		NodeList children = root.getChildNodes();
		if (children.getLength() == 0)
			throw new PKIException("XML content is missing, "
					+ "AuthorityKeyIdentifierExt.generalAuthorityCertIssuer ()"
					+ ", AuthorityCertIssuer No child nodes");
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
	
			String name = child.getNodeName();
			// Every GeneralName child is joined with ";", e.g. "CN=A" and "CN=B" give "CN=A;CN=B".
			if (name.equals("GeneralName")) {
				
				child.getAttributes();
				String certName = ((Text) child.getFirstChild()).getData();
				if (dn == null)
					dn = certName.trim();
				else
					dn += ";" + certName.trim();
			}
		}
		// This is null when children exist but none is named GeneralName.
		return dn;
	}
	
	/**
	 * get the authority public key
	 * 
	 * @return JKey,the jkey object of authority public key
	 */
	public JKey getAuthorityPublicKey() {
		return pubKey;
	}

	/**
	 * set the certificate issuer
	 * 
	 * @param certIssuer
	 *            ,String,the certificate issuer
	 */
	public void setAuthorityCertIssuer(String certIssuer) {
		this.certIssuer = certIssuer;
	}

	/**
	 * get the certificate issuer
	 * 
	 * @return String,the string type of the certificate issuer
	 */
	public String getAuthorityCertIssuer() {
		return certIssuer;
	}

	/**
	 * set the certificate serial number
	 * 
	 * @param certSerialNumber
	 *            ,BigInteger,the certificate serial number
	 */
	public void setAuthorityCertSerialNumber(BigInteger certSerialNumber) {
		this.certSerialNumber = certSerialNumber;
	}

	/**
	 * get the certificate serial number
	 * 
	 * @return BigInteger,the big integer type of the certificate serial number
	 */
	public BigInteger getAuthorityCertSerialNumber() {
		return certSerialNumber;
	}

	/**
	 * set the certificate serial number
	 * 
	 * @param certSerialNumber
	 *            ,int,the certificate serial number
	 */
	public void setAuthorityCertSerialNumber(int certSerialNumber) {
		// The int is converted through its decimal text, so negative values are kept as given.
		this.certSerialNumber = new BigInteger(
				String.valueOf(certSerialNumber));
	}

	/**
	 * set the certificate serial number
	 * 
	 * @param certSerialNumber
	 *            ,String,the certificate serial number
	 */
	public void setAuthorityCertSerialNumber(String certSerialNumber) {
		// This parses as decimal, unlike the hex serial read from XML.
		this.certSerialNumber = new BigInteger(certSerialNumber);
	}

	/**
	 * get the String type of the certificate serial number
	 * 
	 * @return String,the string type of the certificate serial number
	 */
	public String getAuthorityCertSerialNumberStringType() {
		// Prints decimal and needs certSerialNumber to be set.
		return certSerialNumber.toString();
	}

	/**
	 * get the OID of the AuthorityKeyIdentifierExtension
	 * 
	 * @return String,the corresponding OID number
	 */
	public String getOID() {
		return OID;
	}

	/**
	 * set the extension's critical
	 * 
	 * @param critical
	 *            ,<code>True</code> if the extension's critical
	 *            is true,otherwise false
	 */
	public void setCritical(boolean critical) {
		this.critical = critical;
	}

	/**
	 * get the extension's critical
	 * 
	 * @return critical <code>True</code> if the extension's critical
	 *             is true,otherwise false
	 */
	public boolean getCritical() {
		return critical;
	}

	/**
	 * get the byte type of the AuthorityKeyIdentifierExtension
	 * 
	 * @return byte[]
	 * @throws PKIException
	 *             if get other error
	 */
	public byte[] encode() throws PKIException {
		SubjectPublicKeyInfo spki = null;
		try {
			// The key identifier is derived from the SubjectPublicKeyInfo of pubKey, which only
			// the JKey constructor sets.
			spki = Parser.key2SPKI(pubKey);
		} catch (PKIException e) {
			throw e;
		}
		GeneralNames name = null;
		// An empty issuer string counts as absent, the same as null.
		if (certIssuer != null && !certIssuer.equals("")) {
			X509Name x509 = new X509Name(certIssuer);
			GeneralName
					generalName = new GeneralName(x509);
			name = new GeneralNames(new DERSequence(
					generalName));
		}
		AuthorityKeyIdentifier asn1 = null;
		// One of four constructors is chosen so that the issuer and the serial number appear only
		// when set.
		if (name == null && certSerialNumber == null)
			asn1 = new AuthorityKeyIdentifier(spki);
		else if (name == null)
			asn1 = authorityKeyIdentifier(spki, null, certSerialNumber);
		else if (certSerialNumber == null)
			asn1 = authorityKeyIdentifier(spki, name, null);
		else
			asn1 = new AuthorityKeyIdentifier(spki, name, certSerialNumber);
		// getOctets returns the DER encoding of the AuthorityKeyIdentifier itself, without an
		// outer OCTET STRING tag.
		DEROctetString os = new DEROctetString(asn1.getDERObject());
		return os.getOctets();
	}

	/**
	 * the key identifier of spki with only the issuer or only the serial number
	 */
	private static AuthorityKeyIdentifier authorityKeyIdentifier(
			SubjectPublicKeyInfo spki, GeneralNames name, BigInteger serialNumber) {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(new DERTaggedObject(false, 0, new DEROctetString(
				new AuthorityKeyIdentifier(spki).getKeyIdentifier())));
		if (name != null)
			v.add(new DERTaggedObject(false, 1, name));
		if (serialNumber != null)
			v.add(new DERTaggedObject(false, 2, new DERInteger(serialNumber)));
		return new AuthorityKeyIdentifier(new DERSequence(v));
	}
}
