/*
 * Translates between signature algorithm names and their ASN.1 object identifiers in both
 * directions. Four static tables, filled once by the static initializer, drive two lookups.
 * getSignAlgorithmIdentifier turns a name into an AlgorithmIdentifier: RSA names get a NULL
 * parameter, the RSA/PSS names get precomputed PSS parameters, and DSA, ECDSA, SM2 and Ed names
 * get no parameter. getMechanismByDERObjectIdentifier turns a parsed AlgorithmIdentifier back into
 * a Mechanism. The tables are only read after class initialization, so callers need no setup call.
 */
package cn.com.talvevo.ida.util.pki;

import cn.com.talvevo.ida.util.pki.asn1.DERInteger;
import cn.com.talvevo.ida.util.pki.asn1.DERNull;
import cn.com.talvevo.ida.util.pki.asn1.DERObjectIdentifier;
import cn.com.talvevo.ida.util.pki.asn1.ec.X9ObjectIdentifiers;
import cn.com.talvevo.ida.util.pki.asn1.ed.EDObjectIdentifiers;
import cn.com.talvevo.ida.util.pki.asn1.nist.NISTObjectIdentifiers;
import cn.com.talvevo.ida.util.pki.asn1.oiw.OIWObjectIdentifiers;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.PKCSObjectIdentifiers;
import cn.com.talvevo.ida.util.pki.asn1.pkcs.pkcs1.RSASSAPSSparams;
import cn.com.talvevo.ida.util.pki.asn1.x509.AlgorithmIdentifier;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Mechanisms;

import java.util.Hashtable;

public class PKIConstant {
    public static final String MD2_WITH_RSA = "MD2withRSAEncryption";
    public static final String MD5_WITH_RSA = "MD5withRSAEncryption";
    public static final String SHA1_WITH_RSA = "SHA1withRSAEncryption";
    public static final String SHA224_WITH_RSA = "SHA224withRSAEncryption";
    public static final String SHA256_WITH_RSA = "SHA256withRSAEncryption";
    public static final String SHA384_WITH_RSA = "SHA384withRSAEncryption";
    public static final String SHA512_WITH_RSA = "SHA512withRSAEncryption";
    private static final String RSAPSS = "RSA/PSS";
    public static final String SHA1_WITH_DSA = "SHA1withDSA";
    public static final String SHA1_WITH_ECDSA = "SHA1withECDSA";
    public static final String SHA224_WITH_ECDSA = "SHA224withECDSA";
    public static final String SHA256_WITH_ECDSA = "SHA256withECDSA";
    public static final String SHA384_WITH_ECDSA = "SHA384withECDSA";
    public static final String SHA512_WITH_ECDSA = "SHA512withECDSA";
    public static final String SM3_WITH_SM2 = "SM3withSM2Encryption";
    public static final String ED25519 = "ED25519";
    public static final String ED448 = "ED448";
    /**
     * Names whose AlgorithmIdentifier carries a parameter. RSA PKCS#1 names get DERNull, and the
     * five RSA/PSS names get their entry in param; all five share the id_RSASSA_PSS OID and differ
     * only by parameters.
     */
    private static final Hashtable<String, DERObjectIdentifier> sigAlgName2OID = new Hashtable<>();
    /**
     * Names whose AlgorithmIdentifier is encoded with the parameters field absent; consulted only
     * when sigAlgName2OID has no entry for the name.
     */
    private static final Hashtable<String, DERObjectIdentifier> sigAlgName2OIDNoParam = new Hashtable<>();
    /**
     * PSS parameters keyed by the same names used in sigAlgName2OID; the same stored object is
     * passed to every AlgorithmIdentifier built for that name.
     */
    private static final Hashtable<String, RSASSAPSSparams> param = new Hashtable<>();
    /**
     * Reverse table from OID to name; id_RSASSA_PSS maps to the bare RSA/PSS key because the hash
     * can only be learned from the parameters.
     */
    private static final Hashtable<DERObjectIdentifier, String> oid2SigAlgName = new Hashtable<>();

    /**
     * All state and methods are static, so an instance carries nothing.
     */
    public PKIConstant() {
    }

    // MGF1 uses the same hash as the signature; trailer field is fixed to 1
    private static RSASSAPSSparams createPSSParams(AlgorithmIdentifier hashAlgorithm, int saltLen) {
        return new RSASSAPSSparams(hashAlgorithm, new AlgorithmIdentifier(PKCSObjectIdentifiers.id_mgf1, hashAlgorithm), new DERInteger(saltLen), new DERInteger(1));
    }

    /**
     * Checks sigAlgName2OID first, so a name found there never falls through to the no-parameter
     * table. For example, SHA256withRSA/PSS yields id_RSASSA_PSS with SHA-256 PSS parameters,
     * SHA256withRSAEncryption yields its OID with a NULL parameter, SHA256withECDSA yields its OID
     * alone, and an unknown name yields null. A null name throws NullPointerException from
     * Hashtable.get.
     */
    public static AlgorithmIdentifier getSignAlgorithmIdentifier(String sigAlgName) {
        DERObjectIdentifier oid = sigAlgName2OID.get(sigAlgName);
        if (oid != null) {
            return param.get(sigAlgName) != null ? new AlgorithmIdentifier(oid, param.get(sigAlgName)) : new AlgorithmIdentifier(oid, new DERNull());
        } else {
            oid = sigAlgName2OIDNoParam.get(sigAlgName);
            if (oid == null) {
                return null;
            } else {
                return new AlgorithmIdentifier(oid);
            }
        }
    }

    /**
     * Resolves by OID alone, except for RSASSA-PSS, where the hash OID inside the parameters picks
     * one of five PSS mechanisms; salt length, MGF and trailer do not affect the choice. Returns
     * null for an unknown OID or an unsupported PSS hash, and throws NullPointerException if algid
     * is null.
     */
    public static Mechanism getMechanismByDERObjectIdentifier(AlgorithmIdentifier algid) {
        String sigAlgName = oid2SigAlgName.get(algid.getObjectId());
        if (sigAlgName == null) {
            return null;
        } else if ("RSA/PSS".equals(sigAlgName)) {
            RSASSAPSSparams pssParams = RSASSAPSSparams.getInstance(algid.getParameters());
            DERObjectIdentifier oid = pssParams.getHashAlgorithm().getObjectId();
            if (OIWObjectIdentifiers.idSHA1.equals(oid)) {
                // Returns clones of the shared Mechanisms constants, so a caller never receives
                // the constant object itself.
                return Mechanisms.SHA1_RSA_PSS.clone();
            } else if (NISTObjectIdentifiers.id_sha224.equals(oid)) {
                return Mechanisms.SHA224_RSA_PSS.clone();
            } else if (NISTObjectIdentifiers.id_sha256.equals(oid)) {
                return Mechanisms.SHA256_RSA_PSS.clone();
            } else if (NISTObjectIdentifiers.id_sha384.equals(oid)) {
                return Mechanisms.SHA384_RSA_PSS.clone();
            } else {
                return NISTObjectIdentifiers.id_sha512.equals(oid) ? Mechanisms.SHA512_RSA_PSS.clone() : null;
            }
        } else {
            // Non-PSS names become a new Mechanism built from the table string; for example,
            // ecdsa_with_SHA256 gives SHA256withECDSA.
            return new Mechanism(sigAlgName);
        }
    }

    static {
        // Runs after the four tables above are initialized, because static field initializers and
        // this block execute in textual order. A name added to the forward tables also needs an
        // entry in oid2SigAlgName if getMechanismByDERObjectIdentifier is to resolve it back.
        sigAlgName2OID.put("SHA1withRSAEncryption", PKCSObjectIdentifiers.sha1WithRSAEncryption);
        sigAlgName2OID.put("MD2withRSAEncryption", PKCSObjectIdentifiers.md2WithRSAEncryption);
        sigAlgName2OID.put("MD5withRSAEncryption", PKCSObjectIdentifiers.md5WithRSAEncryption);
        sigAlgName2OIDNoParam.put("SHA1withECDSA", X9ObjectIdentifiers.ecdsa_with_SHA1);
        sigAlgName2OIDNoParam.put("SHA1withDSA", X9ObjectIdentifiers.id_dsa_with_sha1);
        sigAlgName2OID.put("SHA224withRSAEncryption", PKCSObjectIdentifiers.sha224WithRSAEncryption);
        sigAlgName2OID.put("SHA256withRSAEncryption", PKCSObjectIdentifiers.sha256WithRSAEncryption);
        sigAlgName2OID.put("SHA384withRSAEncryption", PKCSObjectIdentifiers.sha384WithRSAEncryption);
        sigAlgName2OID.put("SHA512withRSAEncryption", PKCSObjectIdentifiers.sha512WithRSAEncryption);
        sigAlgName2OID.put("SHA1withRSA/PSS", PKCSObjectIdentifiers.id_RSASSA_PSS);
        sigAlgName2OID.put("SHA224withRSA/PSS", PKCSObjectIdentifiers.id_RSASSA_PSS);
        sigAlgName2OID.put("SHA256withRSA/PSS", PKCSObjectIdentifiers.id_RSASSA_PSS);
        sigAlgName2OID.put("SHA384withRSA/PSS", PKCSObjectIdentifiers.id_RSASSA_PSS);
        sigAlgName2OID.put("SHA512withRSA/PSS", PKCSObjectIdentifiers.id_RSASSA_PSS);
        sigAlgName2OIDNoParam.put("SHA224withECDSA", X9ObjectIdentifiers.ecdsa_with_SHA224);
        sigAlgName2OIDNoParam.put("SHA256withECDSA", X9ObjectIdentifiers.ecdsa_with_SHA256);
        sigAlgName2OIDNoParam.put("SHA384withECDSA", X9ObjectIdentifiers.ecdsa_with_SHA384);
        sigAlgName2OIDNoParam.put("SHA512withECDSA", X9ObjectIdentifiers.ecdsa_with_SHA512);
        // This OID is built from a dotted string here and again in the reverse table, so the two
        // strings must stay identical for the lookups to agree.
        sigAlgName2OIDNoParam.put("SM3withSM2Encryption", new DERObjectIdentifier("1.2.156.10197.1.501"));
        sigAlgName2OIDNoParam.put("ED25519", EDObjectIdentifiers.id_Ed25519);
        sigAlgName2OIDNoParam.put("ED448", EDObjectIdentifiers.id_Ed448);
        // Each salt length equals its hash's digest size in bytes: 20 for SHA-1, then 28, 32, 48
        // and 64 for SHA-224 through SHA-512.
        param.put("SHA1withRSA/PSS", createPSSParams(new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1, DERNull.INSTANCE), 20));
        param.put("SHA224withRSA/PSS", createPSSParams(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha224, DERNull.INSTANCE), 28));
        param.put("SHA256withRSA/PSS", createPSSParams(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256, DERNull.INSTANCE), 32));
        param.put("SHA384withRSA/PSS", createPSSParams(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha384, DERNull.INSTANCE), 48));
        param.put("SHA512withRSA/PSS", createPSSParams(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha512, DERNull.INSTANCE), 64));
        oid2SigAlgName.put(X9ObjectIdentifiers.id_dsa_with_sha1, "SHA1withDSA");
        oid2SigAlgName.put(PKCSObjectIdentifiers.md2WithRSAEncryption, "MD2withRSAEncryption");
        oid2SigAlgName.put(PKCSObjectIdentifiers.md5WithRSAEncryption, "MD5withRSAEncryption");
        oid2SigAlgName.put(PKCSObjectIdentifiers.sha1WithRSAEncryption, "SHA1withRSAEncryption");
        oid2SigAlgName.put(PKCSObjectIdentifiers.sha224WithRSAEncryption, "SHA224withRSAEncryption");
        oid2SigAlgName.put(PKCSObjectIdentifiers.sha256WithRSAEncryption, "SHA256withRSAEncryption");
        oid2SigAlgName.put(PKCSObjectIdentifiers.sha384WithRSAEncryption, "SHA384withRSAEncryption");
        oid2SigAlgName.put(PKCSObjectIdentifiers.sha512WithRSAEncryption, "SHA512withRSAEncryption");
        oid2SigAlgName.put(X9ObjectIdentifiers.ecdsa_with_SHA1, "SHA1withECDSA");
        oid2SigAlgName.put(X9ObjectIdentifiers.ecdsa_with_SHA224, "SHA224withECDSA");
        oid2SigAlgName.put(X9ObjectIdentifiers.ecdsa_with_SHA256, "SHA256withECDSA");
        oid2SigAlgName.put(X9ObjectIdentifiers.ecdsa_with_SHA384, "SHA384withECDSA");
        oid2SigAlgName.put(X9ObjectIdentifiers.ecdsa_with_SHA512, "SHA512withECDSA");
        // All five PSS names collapse to this single entry; the specific hash is recovered later
        // from the parameters.
        oid2SigAlgName.put(PKCSObjectIdentifiers.id_RSASSA_PSS, "RSA/PSS");
        oid2SigAlgName.put(new DERObjectIdentifier("1.2.156.10197.1.501"), "SM3withSM2Encryption");
        oid2SigAlgName.put(EDObjectIdentifiers.id_Ed25519, "ED25519");
        oid2SigAlgName.put(EDObjectIdentifiers.id_Ed448, "ED448");
    }
}
