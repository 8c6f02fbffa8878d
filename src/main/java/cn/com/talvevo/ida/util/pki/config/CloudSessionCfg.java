package cn.com.talvevo.ida.util.pki.config;

/**
 * Settings of a cloud signing session: the configuration name, the kind of cloud service (its
 * name picks the session class JSoftCloud&lt;name&gt;Lib) and the connection pool settings.
 */
public class CloudSessionCfg {

    public enum CloudType {
        /** The plain JSoftCloudLib. */
        DEFAULT("");

        private final String name;

        CloudType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    private String cfgName;
    private CloudType type;
    private Object cfg;

    public CloudSessionCfg(String cfgName, CloudType type, Object cfg) {
        this.cfgName = cfgName;
        this.type = type;
        this.cfg = cfg;
    }

    public String getCfgName() {
        return cfgName;
    }

    public CloudType getType() {
        return type;
    }

    public Object getCfg() {
        return cfg;
    }
}
