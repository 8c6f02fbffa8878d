package cn.com.talvevo.ida.util.pki.cipher.lib;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.cipher.JHandle;
import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.JKeyPair;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base of the stand-ins for the vendor's device and cloud sessions (card reader, HSM, Android
 * card, cloud signing server), none of which can be had here. A session opens and names itself
 * in getCfgTagName(); what the device itself would do (make keys, use the private keys it keeps)
 * is refused with 8131; digests, public key operations and the rest run as in the soft library.
 */
public abstract class DeviceStandIn extends JSoftLib {

    protected DeviceStandIn(String name) throws PKIException {
        tag = name + " (stand-in: no device)";
    }

    private PKIException refused(String op) {
        return new PKIException("8131", op + ": no device behind " + tag);
    }

    @Override
    public JKeyPair generateKeyPair(Mechanism mechanism, int size) throws PKIException {
        throw refused("generateKeyPair");
    }

    @Override
    public JKey generateKey(Mechanism mechanism, int size) throws PKIException {
        throw refused("generateKey");
    }

    @Override
    public byte[] sign(Mechanism mechanism, JKey key, byte[] source) throws PKIException {
        throw refused("sign");
    }

    @Override
    public byte[] sign(Mechanism mechanism, JKey key, InputStream in) throws PKIException {
        throw refused("sign");
    }

    @Override
    public byte[] signHash(Mechanism mechanism, JKey key, byte[] hash) throws PKIException {
        throw refused("signHash");
    }

    @Override
    public JHandle SignInit(Mechanism mechanism, JKey key) throws PKIException {
        throw refused("SignInit");
    }

    @Override
    public byte[] decrypt(Mechanism mechanism, JKey key, byte[] source) throws PKIException {
        throw refused("decrypt");
    }

    @Override
    public long decrypt(Mechanism mechanism, JKey key, InputStream in, OutputStream out) throws PKIException {
        throw refused("decrypt");
    }

    @Override
    public JHandle decryptInit(Mechanism mechanism, JKey key) throws PKIException {
        throw refused("decryptInit");
    }
}
