package cn.com.talvevo.mctk.crypto.manager;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.cipher.JCrypto;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;
import cn.com.talvevo.ida.util.pki.cipher.Mechanisms;
import cn.com.talvevo.ida.util.pki.cipher.Session;
import cn.com.talvevo.ida.util.pki.encoders.Base64;
import cn.com.talvevo.mctk.crypto.exception.PNXCryptoException;
import cn.com.talvevo.mctk.crypto.handler.ICryptoHandler;
import cn.com.talvevo.mctk.crypto.pojo.Mechanism2Key;
import cn.com.talvevo.mctk.crypto.util.CertKeyUtil;
import cn.com.talvevo.mctk.crypto.util.SysAlgEnum;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Symmetric encryption (SysAlgEnum; ECB without an IV, CBC with one, PKCS#7 padding) in blocks
 * and streams, which give the same bytes, and asymmetric encryption: SM2 (GM/T 0009 cipher text)
 * or RSA (PKCS#1 v1.5) by the key's kind.
 */
public class SysCryptoManager {

    private ICryptoHandler handler;

    public SysCryptoManager() {
    }

    public void setHandler(ICryptoHandler handler) {
        this.handler = handler;
    }

    private static Session session() throws PKIException {
        return JCrypto.getSoftSession();
    }

    /**
     * A fresh content key of the algorithm with its mechanism: GCM with a fresh nonce, CBC with a
     * fresh IV for DES3.
     */
    public Mechanism2Key createMechanism2Key(SysAlgEnum sae) throws PNXCryptoException {
        try {
            Session session = session();
            JKey key = session.generateKey(sae.getKeyMech(), sae.getKeyBits());
            Mechanism mech = sae.gcm(session.generateRandom(Mechanisms.RANDOM, 12));
            return new Mechanism2Key(key, mech != null ? mech : sae.mechanism(session.generateRandom(Mechanisms.RANDOM, 8), true));
        } catch (PKIException e) {
            throw new PNXCryptoException("C0200031", e);
        }
    }

    public void flowEncrypt(InputStream in, Mechanism mech, JKey key, OutputStream out) throws PKIException {
        session().encrypt(mech, key, in, out);
    }

    public long flowDecrypt(InputStream in, byte[] key, Mechanism mech, OutputStream out) throws PKIException {
        return session().decrypt(mech, new JKey(Mechanisms.SYMMETRY_KEY.getMechanismType(), key), in, out);
    }

    /**
     * The algorithm names the mode and padding as in SM4/ECB/PKCS7Padding: CBC runs with an
     * all-zero IV, NoPadding leaves the data unpadded.
     */
    public byte[] encrypt(String algorithm, byte[] text, SysAlgEnum algenum, byte[] key) throws PKIException {
        return session().encrypt(mechanism(algorithm, algenum), symmetricKey(key), text);
    }

    public byte[] encrypt(byte[] plain, byte[] key, SysAlgEnum algenum, byte[] iv) throws PKIException {
        return session().encrypt(algenum.mechanism(iv, true), symmetricKey(key), plain);
    }

    public byte[] decrypt(String algorithm, byte[] text, SysAlgEnum algenum, byte[] key) throws PKIException {
        return session().decrypt(mechanism(algorithm, algenum), symmetricKey(key), text);
    }

    public byte[] decrypt(byte[] data, byte[] key, SysAlgEnum algenum, byte[] iv) throws PKIException {
        return session().decrypt(algenum.mechanism(iv, true), symmetricKey(key), data);
    }

    public long flowEncrypt(InputStream in, byte[] key, SysAlgEnum algenum, byte[] iv, OutputStream out) throws PKIException {
        return session().encrypt(algenum.mechanism(iv, true), symmetricKey(key), in, out);
    }

    public long flowDecrypt(InputStream in, byte[] key, SysAlgEnum algenum, byte[] iv, OutputStream out) throws PKIException {
        return session().decrypt(algenum.mechanism(iv, true), symmetricKey(key), in, out);
    }

    private static Mechanism mechanism(String algorithm, SysAlgEnum algenum) {
        String name = algorithm == null ? "" : algorithm.toUpperCase();
        byte[] iv = name.contains("CBC") ? new byte[algenum == SysAlgEnum.DES3 ? 8 : 16] : null;
        return algenum.mechanism(iv, !name.contains("NOPADDING"));
    }

    private static JKey symmetricKey(byte[] key) {
        return new JKey(Mechanisms.SYMMETRY_KEY.getMechanismType(), key);
    }

    /**
     * Encrypts to the encryption certificate (or public key) given as Base64 or PEM text.
     */
    public byte[] asyEncrypt(byte[] data, String certEncCustom) throws PNXCryptoException {
        try {
            return asymmetric(data, CertKeyUtil.publicKey(certEncCustom.getBytes("UTF-8")));
        } catch (PNXCryptoException e) {
            throw e;
        } catch (Exception e) {
            throw new PNXCryptoException("C0200011", e.getMessage(), e);
        }
    }

    /**
     * Decrypts Base64 cipher text with the holder's encryption key, given as Base64 PKCS#8 in
     * certEncCustom; the algorithm is SM2 or RSA. A key index names a key inside a device, which
     * the soft library has not.
     */
    public byte[] asyDecrypt(String data, String algorithm, String certEncCustom, String keyIndex) throws PNXCryptoException {
        if (keyIndex != null) {
            throw new PNXCryptoException("C0200035", "key index " + keyIndex + " needs a key device", null);
        }
        boolean sm2 = "SM2".equalsIgnoreCase(algorithm);
        if (!sm2 && !"RSA".equalsIgnoreCase(algorithm)) {
            throw new PNXCryptoException("C0200010", algorithm, null);
        }
        try {
            return session().decrypt(sm2 ? Mechanisms.SM2 : Mechanisms.RSA_PKCS,
                    new JKey(sm2 ? "SM2_Private" : "RSA_Private", Base64.decode(certEncCustom)), Base64.decode(data));
        } catch (Exception e) {
            throw new PNXCryptoException("C0200035", e.getMessage(), e);
        }
    }

    public byte[] asySMEncrypt(byte[] originBytes, byte[] pub) throws PNXCryptoException {
        return asymmetric(originBytes, publicKey(pub, "SM2"));
    }

    public byte[] asyRSAEncrypt(byte[] originBytes, byte[] pub) throws PNXCryptoException {
        return asymmetric(originBytes, publicKey(pub, "RSA"));
    }

    private static JKey publicKey(byte[] pub, String kind) throws PNXCryptoException {
        try {
            JKey key = CertKeyUtil.publicKey(pub);
            if (!key.getKeyType().startsWith(kind)) {
                throw new IllegalArgumentException("not an " + kind + " key");
            }
            return key;
        } catch (Exception e) {
            throw new PNXCryptoException("C0200011", e.getMessage(), e);
        }
    }

    private static byte[] asymmetric(byte[] data, JKey pub) throws PNXCryptoException {
        try {
            return session().encrypt(pub.getKeyType().startsWith("SM2") ? Mechanisms.SM2 : Mechanisms.RSA_PKCS, pub, data);
        } catch (PKIException e) {
            throw new PNXCryptoException("C0200034", e.getMessage(), e);
        }
    }

    /**
     * A random key of len bits.
     */
    public byte[] genSysKey(int len) throws PNXCryptoException {
        if (len <= 0 || len % 8 != 0) {
            throw new PNXCryptoException("C0200031", "key length " + len + " is no whole number of bytes", null);
        }
        try {
            return session().generateRandom(Mechanisms.RANDOM, len / 8);
        } catch (PKIException e) {
            throw new PNXCryptoException("C0200031", e);
        }
    }
}
