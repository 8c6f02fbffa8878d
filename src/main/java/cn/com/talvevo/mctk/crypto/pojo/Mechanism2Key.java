package cn.com.talvevo.mctk.crypto.pojo;

import cn.com.talvevo.ida.util.pki.cipher.JKey;
import cn.com.talvevo.ida.util.pki.cipher.Mechanism;

/**
 * A content key with the mechanism it encrypts with, and the envelope data that goes with it: the
 * envelope made for the key, or, once an envelope is opened, the key it held.
 */
public class Mechanism2Key {

    private JKey jKey;
    private Mechanism mech;
    private byte[] enevlopeData;

    public Mechanism2Key(JKey jKey, Mechanism mech) {
        this.jKey = jKey;
        this.mech = mech;
    }

    public JKey getjKey() {
        return jKey;
    }

    public Mechanism getMech() {
        return mech;
    }

    public void setMech(Mechanism mech) {
        this.mech = mech;
    }

    public byte[] getEnevlopeData() {
        return enevlopeData;
    }

    public void setEnevlopeData(byte[] enevlopeData) {
        this.enevlopeData = enevlopeData;
    }
}
