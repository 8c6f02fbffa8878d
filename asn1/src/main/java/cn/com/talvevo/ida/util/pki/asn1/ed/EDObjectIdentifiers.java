package cn.com.talvevo.ida.util.pki.asn1.ed;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * Edwards-curve signature OIDs (RFC 8410), which 1.46 does not have.
 * Built against 1.46's asn1 and relocated with it into the vendor package.
 */
public interface EDObjectIdentifiers
{
    ASN1ObjectIdentifier id_Ed25519 = new ASN1ObjectIdentifier("1.3.101.112");
    ASN1ObjectIdentifier id_Ed448 = new ASN1ObjectIdentifier("1.3.101.113");
}
