/*
 * Builds an MOFSignedData from a real SM3withSM2 signature, a CaStub certificate, two algorithm
 * identifiers, server info and extend data. It DER-encodes the structure, parses it back and
 * checks each part. The der helper is the one encoder used, so byte comparisons cover both the
 * whole structure and its parts.
 */
package cn.com.talvevo.ida.util.pki.asn1.mof;

import cn.com.talvevo.ida.util.pki.asn1.ASN1InputStream;
import cn.com.talvevo.ida.util.pki.asn1.DEREncodable;
import cn.com.talvevo.ida.util.pki.asn1.DERObjectIdentifier;
import cn.com.talvevo.ida.util.pki.asn1.DEROctetString;
import cn.com.talvevo.ida.util.pki.asn1.DEROutputStream;
import cn.com.talvevo.ida.util.pki.asn1.DERSet;
import cn.com.talvevo.ida.util.pki.asn1.DERUTCTime;
import cn.com.talvevo.ida.util.pki.asn1.x509.AlgorithmIdentifier;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.security.Signature;
import java.util.Date;

import stubs.CaStub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class MOFSignedDataTest {

    /**
     * Encodes any DEREncodable with this library's DEROutputStream, so results compare as raw
     * bytes.
     */
    private static byte[] der(DEREncodable o) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new DEROutputStream(out).writeObject(o);
        return out.toByteArray();
    }

    @Test
    public void encodesAndDecodesBack() throws Exception {
        KeyPair kp = CaStub.keyPair(true, 0);
        Signature s = Signature.getInstance("SM3withSM2", new BouncyCastleProvider());
        s.initSign(kp.getPrivate());
        s.update("mof".getBytes("UTF-8"));
        // BouncyCastle returns the SM2 signature as a DER SEQUENCE of r and s.
        byte[] sig = s.sign();
        byte[] cert = CaStub.issue(kp.getPublic().getEncoded(), "CN=mof,O=Talvevo,C=CN");

        SM2Signature sm2 = new SM2Signature(sig);
        // SM2Signature built from those bytes encodes back to exactly them, so it keeps the
        // signature's own DER form.
        assertArrayEquals(sig, der(sm2));
        ServerInfo info = new ServerInfo(new DEROctetString("server-1".getBytes("UTF-8")), new DERUTCTime(new Date()));
        // No version is passed. The third identifier is the one getDigestEncryptionAlgorithm
        // returns below.
        MOFSignedData data = new MOFSignedData(new DERSet(new ASN1InputStream(cert).readObject()),
                new AlgorithmIdentifier(new DERObjectIdentifier("1.2.156.10197.1.401")),
                new AlgorithmIdentifier(new DERObjectIdentifier("1.2.156.10197.1.501")),
                info, sm2, new DEROctetString("extend".getBytes("UTF-8")));
        byte[] encoded = der(data);

        MOFSignedData back = MOFSignedData.getInstance(new ASN1InputStream(encoded).readObject());
        // Re-encoding the parsed object gives the same bytes, so no field is lost or reordered.
        assertArrayEquals(encoded, der(back));
        // No version was given, so it reads back as 0.
        assertEquals(0, back.getVersion().getValue().intValue());
        // The certificate inside the set comes back byte for byte.
        assertArrayEquals(cert, der(back.getCertificates().getObjectAt(0)));
        assertEquals("1.2.156.10197.1.501", back.getDigestEncryptionAlgorithm().getObjectId().getId());
        assertArrayEquals(der(info), der(back.getServerInfo()));
        assertArrayEquals(sig, der(back.getSignature()));
        assertArrayEquals("extend".getBytes("UTF-8"), back.getExtendData().getOctets());
    }
}
