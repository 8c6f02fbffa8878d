package cn.com.talvevo.ida.util.pki.config;

/**
 * Settings of a hardware crypto session (an SDF device): the configuration name, the device
 * library and its configuration file.
 */
public class HardSessionCfg {

    private String cfgName;
    private String sdfLibraryPath;
    private String sdfConfigFile;

    public HardSessionCfg(String cfgName, String sdfLibraryPath, String sdfConfigFile) {
        this.cfgName = cfgName;
        this.sdfLibraryPath = sdfLibraryPath;
        this.sdfConfigFile = sdfConfigFile;
    }

    public String getCfgName() {
        return cfgName;
    }

    public String getSdfLibraryPath() {
        return sdfLibraryPath;
    }

    public String getSdfConfigFile() {
        return sdfConfigFile;
    }
}
