package cn.com.talvevo.android.ida.util.pki.filter;

import android.text.TextUtils;

import cn.com.talvevo.android.ida.util.pki.util.DevFilterChain;
import cn.com.talvevo.android.ida.util.pki.util.DeviceIDFilter;

public class DefaultDevFilter implements DeviceIDFilter {

    @Override
    public String doFilter(DevFilterChain filterChain) {
        String devID = new DefaultDev().getDevID();
        return TextUtils.isEmpty(devID) ? filterChain.execute() : devID;
    }
}
