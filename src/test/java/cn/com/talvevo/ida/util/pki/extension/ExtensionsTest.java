package cn.com.talvevo.ida.util.pki.extension;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.ReasonFlags;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ExtensionsTest {

    @Test
    public void distributionPointEncodesForACertificateParser() throws Exception {
        DistributionPointExt ext = new DistributionPointExt();
        ext.setDistributionPointName(DistributionPointExt.URI_TYPE_NAME, "http://127.0.0.1/crl/1.crl");
        ext.addReasonFlags(DistributionPointExt.REASON_KEY_COMPROMISE);
        ext.addReasonFlags(DistributionPointExt.REASON_CA_COMPROMISE);
        ext.addReasonFlags(DistributionPointExt.REASON_AA_COMPROMISE);
        ext.setCRLIssuer("CN=CRL Issuer,O=Talvevo,C=CN");

        DistributionPoint dp = DistributionPoint.getInstance(ASN1Primitive.fromByteArray(ext.encode().getEncoded()));
        GeneralName uri = GeneralNames.getInstance(dp.getDistributionPoint().getName()).getNames()[0];
        assertEquals(GeneralName.uniformResourceIdentifier, uri.getTagNo());
        assertEquals("http://127.0.0.1/crl/1.crl", DERIA5String.getInstance(uri.getName()).getString());
        assertEquals(ReasonFlags.keyCompromise | ReasonFlags.cACompromise | ReasonFlags.aACompromise,
                dp.getReasons().intValue());
        assertEquals(new X500Name("CN=CRL Issuer,O=Talvevo,C=CN"),
                X500Name.getInstance(dp.getCRLIssuer().getNames()[0].getName()));

        DistributionPointExt empty = new DistributionPointExt();
        DistributionPoint none = DistributionPoint.getInstance(ASN1Primitive.fromByteArray(empty.encode().getEncoded()));
        assertNull(none.getDistributionPoint());
        assertNull(none.getReasons());
    }
}
