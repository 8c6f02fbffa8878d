package cn.com.talvevo.ida.util.pki.cipher.lib;

import cn.com.talvevo.ida.util.pki.PKIException;

/**
 * Stand-in for the vendor's cloud signing session (JCLOUD_LIB), whose server can't be had: see
 * DeviceStandIn.
 */
public class JSoftCloudLib extends DeviceStandIn {

    public JSoftCloudLib() throws PKIException {
        super("JCLOUD_LIB");
    }
}
