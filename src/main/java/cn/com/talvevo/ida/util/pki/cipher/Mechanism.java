package cn.com.talvevo.ida.util.pki.cipher;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * An algorithm by name (see Mechanisms), with its parameter (CBCParam, OAEPParam, ...), padding
 * and, for SM2 signatures, the user id and whether Z is hashed in. Two mechanisms are equal when
 * their names are; the parameter does not count. disable() makes an instance read-only: the
 * shared Mechanisms constants are, so callers set parameters on a clone().
 */
public class Mechanism implements Cloneable {

    private static final Set<String> DIGESTS = new HashSet<String>(Arrays.asList("MD2", "MD5", "SHA1",
            "SHA224", "SHA256", "SHA384", "SHA512", "SM3", "SHA3-224", "SHA3-256", "SHA3-384", "SHA3-512"));

    private static final Set<String> SIGNS = new HashSet<String>(Arrays.asList("ED25519", "ED448",
            "SM3HashWithSM2Encryption", "ECDSA_secp384r1_raw", "ECDSA_secp384r1_der", "ECDSA_secp256r1_raw",
            "ECDSA_secp256r1_der", "ECDSA_secp256k1_raw", "ECDSA_secp256k1_der"));

    private final String mechanismType;
    private Object param;
    private boolean pad = true;
    private byte[] userId;
    private boolean smSignWithZ = true;
    private int keyLength;
    private String signType;
    private boolean readOnly;

    public Mechanism(String mechanismType) {
        this.mechanismType = mechanismType;
    }

    /**
     * Makes this instance read-only and returns it.
     */
    public Object disable() {
        readOnly = true;
        return this;
    }

    @Override
    public Mechanism clone() {
        try {
            Mechanism m = (Mechanism) super.clone();
            m.readOnly = false;
            return m;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    private void checkWritable() {
        if (readOnly) {
            throw new UnsupportedOperationException("Mechanism " + mechanismType + " is read-only, set it on a clone()");
        }
    }

    public String getMechanismType() {
        return mechanismType;
    }

    public Object getParam() {
        return param;
    }

    public Mechanism setParam2This(Object param) {
        checkWritable();
        this.param = param;
        return this;
    }

    public boolean isPad() {
        return pad;
    }

    public Mechanism setPad(boolean pad) {
        checkWritable();
        this.pad = pad;
        return this;
    }

    /**
     * SM2 user id; null means the standard default 1234567812345678.
     */
    public byte[] getUserId() {
        return userId;
    }

    public Mechanism setUserId(byte[] userId) {
        checkWritable();
        this.userId = userId;
        return this;
    }

    public boolean isSmSignWithZ() {
        return smSignWithZ;
    }

    public Mechanism setSmSignWithZ(boolean smSignWithZ) {
        checkWritable();
        this.smSignWithZ = smSignWithZ;
        return this;
    }

    public int getKeyLength() {
        return keyLength;
    }

    public Mechanism setKeyLength(int keyLength) {
        checkWritable();
        this.keyLength = keyLength;
        return this;
    }

    /**
     * The signature the FIDO ECDSA mechanisms make (it names their hash); by default SHA384withECDSA
     * on secp384r1 and SHA256withECDSA on the other curves.
     */
    public String getSignType() {
        if (signType != null) {
            return signType;
        }
        if (mechanismType.startsWith("ECDSA_")) {
            return mechanismType.contains("384") ? "SHA384withECDSA" : "SHA256withECDSA";
        }
        return mechanismType;
    }

    public Mechanism setSignType(String signType) {
        checkWritable();
        this.signType = signType;
        return this;
    }

    public boolean isDigestabled() {
        return DIGESTS.contains(mechanismType);
    }

    public boolean isSignabled() {
        return SIGNS.contains(mechanismType) || mechanismType.contains("with");
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Mechanism && mechanismType.equals(((Mechanism) o).mechanismType);
    }

    @Override
    public int hashCode() {
        return mechanismType.hashCode();
    }

    @Override
    public String toString() {
        return mechanismType;
    }
}
