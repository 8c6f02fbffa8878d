package cn.com.talvevo.ida.util.pki.cipher.lib;

import cn.com.talvevo.ida.util.pki.PKIException;

/**
 * Stand-in for the vendor's Cavium HSM session (JNI8), which can't be had: see DeviceStandIn.
 */
public class JCaviumLib extends DeviceStandIn {

    public JCaviumLib() throws PKIException {
        super("JNI8");
    }
}
