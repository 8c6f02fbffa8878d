package cn.com.talvevo.android.ida.util.pki.filter;

import android.content.Context;
import android.text.TextUtils;

import cn.com.talvevo.android.ida.util.pki.util.DevFilterChain;
import cn.com.talvevo.android.ida.util.pki.util.DeviceIDFilter;

public class AndroidLevelDevFilter implements DeviceIDFilter {

    private AndroidLevelDev dev;

    public AndroidLevelDevFilter(Context context) {
        dev = new AndroidLevelDev(context);
    }

    @Override
    public String doFilter(DevFilterChain filterChain) {
        String devID = dev.getDevID();
        return TextUtils.isEmpty(devID) ? filterChain.execute() : devID;
    }
}
