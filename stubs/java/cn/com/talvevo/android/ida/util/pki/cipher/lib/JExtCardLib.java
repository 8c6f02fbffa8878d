package cn.com.talvevo.android.ida.util.pki.cipher.lib;

import cn.com.talvevo.ida.util.pki.PKIException;
import cn.com.talvevo.ida.util.pki.cipher.lib.DeviceStandIn;

/**
 * Stand-in for the vendor's Android card session (JHARD_ANDROID), whose card can't be had: see
 * DeviceStandIn.
 */
public class JExtCardLib extends DeviceStandIn {

    public JExtCardLib() throws PKIException {
        super("JHARD_ANDROID");
    }

    public void Initialize(String cfgName) {
    }

    public void Finalize() {
    }
}
