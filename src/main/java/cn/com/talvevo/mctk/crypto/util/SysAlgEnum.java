package cn.com.talvevo.mctk.crypto.util;

import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Mechanisms;
import cn.com.talvevo.ida.util.pki.cipher.param.CBCParam;

/**
 * Symmetric algorithms of the crypto managers: key mechanism and size, ECB and CBC mechanisms
 * (PKCS#7 padding) and, for envelopes, the GCM mechanism with its object identifier (DES3 has
 * none, so it makes no envelope).
 */
public enum SysAlgEnum {
    SM4(Mechanisms.SM4, 128, Mechanisms.SM4_ECB, Mechanisms.SM4_CBC, "SM4/GCM/NoPadding", "1.2.156.10197.1.104.8"),
    AES(Mechanisms.AES_KEY, 128, Mechanisms.AES_ECB, Mechanisms.AES_CBC, "AES/GCM/NoPadding", "2.16.840.1.101.3.4.1.6"),
    AES256(Mechanisms.AES_KEY, 256, Mechanisms.AES_ECB, Mechanisms.AES_CBC, "AES/GCM/NoPadding", "2.16.840.1.101.3.4.1.46"),
    DES3(Mechanisms.DES3_KEY, 192, Mechanisms.DES3_ECB, Mechanisms.DES3_CBC, null, null);

    private final Mechanism keyMech;
    private final int keyBits;
    private final Mechanism ecb;
    private final Mechanism cbc;
    private final String gcm;
    private final String oid;

    SysAlgEnum(Mechanism keyMech, int keyBits, Mechanism ecb, Mechanism cbc, String gcm, String oid) {
        this.keyMech = keyMech;
        this.keyBits = keyBits;
        this.ecb = ecb;
        this.cbc = cbc;
        this.gcm = gcm;
        this.oid = oid;
    }

    public Mechanism getKeyMech() {
        return keyMech;
    }

    public int getKeyBits() {
        return keyBits;
    }

    /**
     * ECB without an IV, CBC with it; padded unless pad is false.
     */
    public Mechanism mechanism(byte[] iv, boolean pad) {
        return iv == null ? ecb.clone().setPad(pad) : cbc.clone().setPad(pad).setParam2This(new CBCParam().setIv2This(iv));
    }

    /**
     * GCM with a 12 byte nonce; null for DES3.
     */
    public Mechanism gcm(byte[] nonce) {
        return gcm == null ? null : new Mechanism(gcm).setParam2This(new CBCParam().setIv2This(nonce));
    }

    public String getOid() {
        return oid;
    }

    /**
     * The algorithm of a name (SM4, AES, AES256, DES3, 3DES, DESede) or of an envelope's object
     * identifier; null if none.
     */
    public static SysAlgEnum of(String name) {
        if (name == null) {
            return null;
        }
        for (SysAlgEnum alg : values()) {
            if (alg.name().equalsIgnoreCase(name) || name.equals(alg.oid)) {
                return alg;
            }
        }
        return "3DES".equalsIgnoreCase(name) || "DESede".equalsIgnoreCase(name) ? DES3 : null;
    }
}
