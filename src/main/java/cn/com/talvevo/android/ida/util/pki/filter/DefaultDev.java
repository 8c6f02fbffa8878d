package cn.com.talvevo.android.ida.util.pki.filter;

import cn.com.talvevo.android.ida.util.pki.util.DeviceUtil;

/**
 * Last resort: the pseudo unique ID made from the Build fields.
 */
public class DefaultDev implements DevInf {

    @Override
    public String getDevID() {
        return DeviceUtil.getPseudoUniqueId();
    }
}
