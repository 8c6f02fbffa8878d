package cn.com.talvevo.ida.util.pki;

import cn.com.talvevo.ida.util.pki.config.HardSessionCfg;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Options of a crypto session, read from the section named by the configuration name (PKITOOL by
 * default) of pkitool.ini on the class path:
 * <pre>
 * [PKITOOL]
 * IsSoftUseJni=false     ; true: the soft library runs on the native toolkit (JSoftJNILib)
 * HardUse=SDF            ; device sessions: SDF interface
 * SdfLibraryPath=...     ; SdfConfigFile=...   JniUse=JNI8
 * </pre>
 * Without the file or the section every option keeps its default: the pure Java soft library.
 */
public class PKIToolConfig {

    public static final String CONFIG_FILE = "pkitool.ini";

    private boolean isSoftUseJni = false;
    private String hardUse = "";
    private String sdfLibraryPath;
    private String sdfConfigFile;
    private String jniUse = "";
    private Object poolConfig;

    public PKIToolConfig() {
    }

    public void LoadOpt(String cfgName) throws PKIException {
        Map<String, String> opts = readSection(cfgName);
        if (opts.containsKey("IsSoftUseJni")) {
            isSoftUseJni = Boolean.parseBoolean(opts.get("IsSoftUseJni"));
        }
        if (opts.containsKey("HardUse")) {
            hardUse = opts.get("HardUse");
        }
        if (opts.containsKey("JniUse")) {
            jniUse = opts.get("JniUse");
        }
        sdfLibraryPath = opts.get("SdfLibraryPath");
        sdfConfigFile = opts.get("SdfConfigFile");
    }

    public void LoadOpt(HardSessionCfg cfg) throws PKIException {
        this.hardUse = "SDF";
        this.sdfLibraryPath = cfg.getSdfLibraryPath();
        this.sdfConfigFile = cfg.getSdfConfigFile();
    }

    private static Map<String, String> readSection(String section) throws PKIException {
        Map<String, String> opts = new HashMap<String, String>();
        InputStream in = PKIToolConfig.class.getClassLoader() == null ? null
                : PKIToolConfig.class.getClassLoader().getResourceAsStream(CONFIG_FILE);
        if (in == null) {
            return opts;
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            boolean inSection = false;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("[") && line.endsWith("]")) {
                    inSection = line.substring(1, line.length() - 1).trim().equals(section);
                } else if (inSection && line.indexOf('=') > 0 && !line.startsWith(";") && !line.startsWith("#")) {
                    String value = line.substring(line.indexOf('=') + 1);
                    if (value.indexOf(';') >= 0) {
                        value = value.substring(0, value.indexOf(';'));
                    }
                    opts.put(line.substring(0, line.indexOf('=')).trim(), value.trim());
                }
            }
            reader.close();
        } catch (Exception e) {
            throw new PKIException("8100", "read " + CONFIG_FILE + " failed", e);
        }
        return opts;
    }

    public boolean getIsSoftUseJni() {
        return isSoftUseJni;
    }

    public String getHardUse() {
        return hardUse;
    }

    public String getSdfLibraryPath() {
        return sdfLibraryPath;
    }

    public String getSdfConfigFile() {
        return sdfConfigFile;
    }

    public String getJniUse() {
        return jniUse;
    }

    public void setPoolConfig(Object poolConfig) {
        this.poolConfig = poolConfig;
    }
}
