package cn.com.talvevo.android.ida.util.pki.filter;

import android.text.TextUtils;

import cn.com.talvevo.android.ida.util.pki.util.DevFilterChain;
import cn.com.talvevo.android.ida.util.pki.util.DeviceIDFilter;
import cn.com.talvevo.android.ida.util.pki.util.PropertiesUtil;

public class FileDevFilter implements DeviceIDFilter {

    private FileDev dev;

    public FileDevFilter(PropertiesUtil propertiesUtil) {
        dev = new FileDev(propertiesUtil);
    }

    @Override
    public String doFilter(DevFilterChain filterChain) {
        String devID = dev.getDevID();
        return TextUtils.isEmpty(devID) ? filterChain.execute() : devID;
    }
}
