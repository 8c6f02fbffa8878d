/*
 * Checks PKIConstant's mapping between signature algorithm names and AlgorithmIdentifier values in
 * both directions. Each name is turned into an identifier, DER-encoded and parsed again, and must
 * map back to the same name. A few identifiers and the PSS parameters are then checked against
 * fixed values.
 */
package cn.com.talvevo.ida.util.pki;

import cn.com.talvevo.ida.util.pki.asn1.ASN1InputStream;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.pkcs1.RSASSAPSSparams;
import cn.com.talvevo.ida.util.pki.asn1.x509.AlgorithmIdentifier;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class PKIConstantTest {

    @Test
    public void mapsEachSignatureNameToItsIdentifierAndBack() throws Exception {
        // The five PSS names are literals rather than constants, and each must still round-trip.
        String[] names = {PKIConstant.MD2_WITH_RSA, PKIConstant.MD5_WITH_RSA, PKIConstant.SHA1_WITH_RSA,
                PKIConstant.SHA224_WITH_RSA, PKIConstant.SHA256_WITH_RSA, PKIConstant.SHA384_WITH_RSA,
                PKIConstant.SHA512_WITH_RSA, PKIConstant.SHA1_WITH_DSA, PKIConstant.SHA1_WITH_ECDSA,
                PKIConstant.SHA224_WITH_ECDSA, PKIConstant.SHA256_WITH_ECDSA, PKIConstant.SHA384_WITH_ECDSA,
                PKIConstant.SHA512_WITH_ECDSA, PKIConstant.SM3_WITH_SM2, PKIConstant.ED25519, PKIConstant.ED448,
                "SHA1withRSA/PSS", "SHA224withRSA/PSS", "SHA256withRSA/PSS", "SHA384withRSA/PSS", "SHA512withRSA/PSS"};
        for (String name : names) {
            // through DER, as a certificate carries it
            AlgorithmIdentifier id = AlgorithmIdentifier.getInstance(
                    new ASN1InputStream(PKIConstant.getSignAlgorithmIdentifier(name).getDEREncoded()).readObject());
            // The lookup gets the whole parsed identifier, parameters included, not just its OID.
            assertEquals(name, PKIConstant.getMechanismByDERObjectIdentifier(id).getMechanismType());
        }

        AlgorithmIdentifier sm2 = PKIConstant.getSignAlgorithmIdentifier(PKIConstant.SM3_WITH_SM2);
        assertEquals("1.2.156.10197.1.501", sm2.getObjectId().getId());
        // The SM3withSM2 identifier carries no parameters.
        assertNull(sm2.getParameters());
        assertEquals("1.2.840.10045.4.1", PKIConstant.getSignAlgorithmIdentifier(PKIConstant.SHA1_WITH_ECDSA).getObjectId().getId());
        assertEquals("1.3.101.112", PKIConstant.getSignAlgorithmIdentifier(PKIConstant.ED25519).getObjectId().getId());
        AlgorithmIdentifier pss = PKIConstant.getSignAlgorithmIdentifier("SHA384withRSA/PSS");
        assertEquals("1.2.840.113549.1.1.10", pss.getObjectId().getId());
        // The PSS details sit in the parameters: the hash identifier, and a salt of 48 bytes,
        // which is the SHA-384 digest length.
        RSASSAPSSparams params = RSASSAPSSparams.getInstance(pss.getParameters());
        assertEquals("2.16.840.1.101.3.4.2.2", params.getHashAlgorithm().getObjectId().getId());
        assertEquals(48, params.getSaltLength().getValue().intValue());
        // A name outside the mapping gives null, not an exception.
        assertNull(PKIConstant.getSignAlgorithmIdentifier("SHA256withRSA"));
    }
}
