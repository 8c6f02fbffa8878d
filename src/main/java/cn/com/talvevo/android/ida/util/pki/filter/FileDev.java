package cn.com.talvevo.android.ida.util.pki.filter;

import cn.com.talvevo.android.ida.util.pki.util.PropertiesUtil;

/**
 * The ID stored earlier in the properties file.
 */
public class FileDev implements DevInf {

    private PropertiesUtil propertiesUtil;

    public FileDev(PropertiesUtil propertiesUtil) {
        this.propertiesUtil = propertiesUtil;
    }

    @Override
    public String getDevID() {
        return propertiesUtil.getDevID();
    }
}
