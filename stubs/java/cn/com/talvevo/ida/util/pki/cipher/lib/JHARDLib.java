package cn.com.talvevo.ida.util.pki.cipher.lib;

import cn.com.talvevo.ida.util.pki.PKIException;

/**
 * Stand-in for the vendor's card session (JSJY05B card reader, "SessionDLL"), which can't be had:
 * see DeviceStandIn.
 */
public class JHARDLib extends DeviceStandIn {

    private String cfgName;

    public JHARDLib() throws PKIException {
        super("JSJY05B_LIB");
    }

    public void Initialize(String cfgName) throws PKIException {
        this.cfgName = cfgName;
    }

    public void Finalize() throws PKIException {
        cfgName = null;
    }

    public String getSessVersion() {
        return "SessionDLL stand-in, " + (cfgName == null ? "closed" : "open on " + cfgName);
    }
}
