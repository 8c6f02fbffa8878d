/*
 * Checks the authority key identifier and CRL distribution point extensions by encoding them with
 * this library and parsing the bytes with BouncyCastle. The key identifier extension is also read
 * back from its ASN.1 and XML forms. Optional fields are set, then cleared, to show that an empty
 * issuer or a null serial drops that field from the encoding. An empty distribution point encodes
 * with neither a name nor reasons.
 */
package cn.com.talvevo.ida.util.pki.extension;

import cn.com.talvevo.ida.util.pki.asn1.ASN1InputStream;
import cn.com.talvevo.ida.util.pki.asn1.ASN1Sequence;
import cn.com.talvevo.ida.util.pki.cipher.JKey;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.ReasonFlags;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.junit.Test;

import java.io.StringReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.PublicKey;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import stubs.CaStub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ExtensionsTest {

    @Test
    public void authorityKeyIdentifierEncodesForACertificateParser() throws Exception {
        PublicKey pub = CaStub.keyPair(true, 0).getPublic();
        // The expected key identifier is the SHA-1 of the public key's bit string alone, without
        // the algorithm identifier around it.
        byte[] keyId = MessageDigest.getInstance("SHA-1").digest(
                SubjectPublicKeyInfo.getInstance(pub.getEncoded()).getPublicKeyData().getBytes());
        // The extension computes that identifier itself from a JKey of type SM2_Public and the
        // encoded key.
        AuthorityKeyIdentifierExt ext = new AuthorityKeyIdentifierExt(new JKey("SM2_Public", pub.getEncoded()));
        ext.setAuthorityCertIssuer("CN=Root,O=Talvevo,C=CN");
        ext.setAuthorityCertSerialNumber(4660);
        assertArrayEquals(keyId, ext.getAuthorityKeyIdentifier());

        // full, with all three fields, is kept for the second ASN.1 read at the end.
        byte[] full = ext.encode();
        AuthorityKeyIdentifier aki = AuthorityKeyIdentifier.getInstance(full);
        assertArrayEquals(keyId, aki.getKeyIdentifier());
        // The issuer is the first general name, a directory name. It is compared as X500Name
        // rather than as a string.
        assertEquals(new X500Name("CN=Root,O=Talvevo,C=CN"),
                X500Name.getInstance(aki.getAuthorityCertIssuer().getNames()[0].getName()));
        assertEquals(BigInteger.valueOf(4660), aki.getAuthorityCertSerialNumber());

        // An empty issuer string and a null serial each drop their field, leaving only the key
        // identifier.
        ext.setAuthorityCertIssuer("");
        ext.setAuthorityCertSerialNumber((BigInteger) null);
        aki = AuthorityKeyIdentifier.getInstance(ext.encode());
        assertArrayEquals(keyId, aki.getKeyIdentifier());
        assertNull(aki.getAuthorityCertIssuer());
        assertNull(aki.getAuthorityCertSerialNumber());

        // the serial number alone (RFC 5280 wants it with the issuer) reads back through the ASN.1 form
        ext.setAuthorityCertSerialNumber("4660");
        AuthorityKeyIdentifierExt read = new AuthorityKeyIdentifierExt(
                ASN1Sequence.getInstance(new ASN1InputStream(ext.encode()).readObject()));
        assertArrayEquals(keyId, read.getAuthorityKeyIdentifier());
        assertNull(read.getAuthorityCertIssuer());
        assertEquals(BigInteger.valueOf(4660), read.getAuthorityCertSerialNumber());
        // The full encoding, with its issuer present, also yields the serial number.
        read = new AuthorityKeyIdentifierExt(ASN1Sequence.getInstance(new ASN1InputStream(full).readObject()));
        assertEquals(BigInteger.valueOf(4660), read.getAuthorityCertSerialNumber());
    }

    @Test
    public void authorityKeyIdentifierReadsItsXml() throws Exception {
        Node root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(
                "<AuthorityKeyIdentifier><keyIdentifier>0a1b2c</keyIdentifier>"
                        + "<AuthorityCertSerialNumber>1F</AuthorityCertSerialNumber></AuthorityKeyIdentifier>"))).getDocumentElement();
        // The XML reader takes both values as hex: keyIdentifier 0a1b2c becomes three bytes, and
        // serial 1F becomes 31.
        AuthorityKeyIdentifierExt ext = new AuthorityKeyIdentifierExt(root);
        assertEquals("2.5.29.35", ext.getOID());
        assertArrayEquals(new byte[]{0x0a, 0x1b, 0x2c}, ext.getAuthorityKeyIdentifier());
        assertEquals(BigInteger.valueOf(31), ext.getAuthorityCertSerialNumber());
    }

    @Test
    public void distributionPointEncodesForACertificateParser() throws Exception {
        DistributionPointExt ext = new DistributionPointExt();
        // The point's name is a single URI general name.
        ext.setDistributionPointName(DistributionPointExt.URI_TYPE_NAME, "http://127.0.0.1/crl/1.crl");
        // Each call adds one reason. The three are ORed into one reason bit string, which
        // BouncyCastle reads back as the OR of its own flag values.
        ext.addReasonFlags(DistributionPointExt.REASON_KEY_COMPROMISE);
        ext.addReasonFlags(DistributionPointExt.REASON_CA_COMPROMISE);
        ext.addReasonFlags(DistributionPointExt.REASON_AA_COMPROMISE);
        ext.setCRLIssuer("CN=CRL Issuer,O=Talvevo,C=CN");

        // This encode returns an ASN.1 object, and getEncoded turns it into the bytes BouncyCastle
        // parses.
        DistributionPoint dp = DistributionPoint.getInstance(ASN1Primitive.fromByteArray(ext.encode().getEncoded()));
        GeneralName uri = GeneralNames.getInstance(dp.getDistributionPoint().getName()).getNames()[0];
        assertEquals(GeneralName.uniformResourceIdentifier, uri.getTagNo());
        assertEquals("http://127.0.0.1/crl/1.crl", DERIA5String.getInstance(uri.getName()).getString());
        assertEquals(ReasonFlags.keyCompromise | ReasonFlags.cACompromise | ReasonFlags.aACompromise,
                dp.getReasons().intValue());
        assertEquals(new X500Name("CN=CRL Issuer,O=Talvevo,C=CN"),
                X500Name.getInstance(dp.getCRLIssuer().getNames()[0].getName()));

        // With nothing set, the encoding carries neither a point name nor reasons.
        DistributionPointExt empty = new DistributionPointExt();
        DistributionPoint none = DistributionPoint.getInstance(ASN1Primitive.fromByteArray(empty.encode().getEncoded()));
        assertNull(none.getDistributionPoint());
        assertNull(none.getReasons());
    }
}
