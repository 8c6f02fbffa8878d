/*
 * Builds a DER certificate pair from an SM2 forward certificate and an RSA reverse one with
 * BouncyCastle. It reads the pair through CertPair as DER bytes, Base64 bytes, a PEM stream and a
 * gzip stream. Each form must give back the same two certificates, and the parsed certificates
 * report their subject, key type and signature algorithm. A pair without a reverse certificate,
 * and a lone certificate, are also checked.
 */
package cn.com.talvevo.ida.util.pki.certpair;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.cert.X509Cert;

import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.CertificatePair;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import stubs.CaStub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

public class CertPairTest {

    @Test
    public void readsForwardAndReverseFromPemBase64AndDer() throws Exception {
        byte[] sm2 = CaStub.issue(CaStub.keyPair(true, 0).getPublic().getEncoded(), "CN=Forward CA,O=Talvevo,C=CN");
        byte[] rsa = CaStub.issue(CaStub.keyPair(false, 1024).getPublic().getEncoded(), "CN=Reverse CA,O=Talvevo,C=CN");
        byte[] der = new CertificatePair(Certificate.getInstance(sm2), Certificate.getInstance(rsa)).getEncoded("DER");
        // The MIME encoder breaks lines every 76 characters with CRLF, so the Base64 and PEM
        // inputs carry line breaks the reader has to skip.
        String base64 = Base64.getMimeEncoder().encodeToString(der);
        String pem = "-----BEGIN CERTIFICATE PAIR-----\r\n" + base64 + "\r\n-----END CERTIFICATE PAIR-----\r\n";

        // a gzip stream's available() tells 1, not all that it holds
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        GZIPOutputStream zip = new GZIPOutputStream(gz);
        zip.write(der);
        zip.close();

        // Byte arrays go to one constructor and streams to another. The array form takes both raw
        // DER and Base64 text.
        for (CertPair pair : new CertPair[]{new CertPair(der), new CertPair(base64.getBytes("US-ASCII")),
                new CertPair(new ByteArrayInputStream(pem.getBytes("US-ASCII"))),
                new CertPair(new GZIPInputStream(new ByteArrayInputStream(gz.toByteArray())))}) {
            assertArrayEquals(sm2, pair.getForward().getEncoded());
            assertArrayEquals(rsa, pair.getReverse().getEncoded());
        }
        X509Cert forward = new CertPair(der).getForward();
        // The subject comes back in the order it was issued with.
        assertEquals("CN=Forward CA,O=Talvevo,C=CN", forward.getSubject());
        assertEquals("SM2_Public", forward.getPublicKey().getKeyType());
        assertEquals("SM3withSM2Encryption", forward.getSignatureAlgName());
        X509Cert reverse = new CertPair(der).getReverse();
        assertEquals("RSA_Public", reverse.getPublicKey().getKeyType());
        assertEquals("SHA256withRSAEncryption", reverse.getSignatureAlgName());

        // CertificatePair allows an absent reverse, and CertPair then returns null for it rather
        // than throwing.
        assertNull(new CertPair(new CertificatePair(Certificate.getInstance(sm2), null).getEncoded("DER")).getReverse());
        try {
            // A lone certificate is not a pair and is refused with error code 8505.
            new CertPair(sm2);
            fail();
        } catch (PKIException e) {
            assertEquals("8505", e.getErrCode());
        }
    }
}
