/*
 * Resolves a device ID by asking sources in priority order: an externally set value, a value saved
 * in a properties file, an Android-level ID, then a default. The first ID found is persisted
 * through PropertiesUtil. getDevIDFilter does this with a filter chain, and the deprecated
 * genDeviceId does the same walk over a plain list.
 */
package cn.com.talvevo.android.ida.util.pki.util;

import android.content.Context;
import android.text.TextUtils;

import cn.com.talvevo.android.ida.util.pki.filter.AndroidLevelDev;
import cn.com.talvevo.android.ida.util.pki.filter.AndroidLevelDevFilter;
import cn.com.talvevo.android.ida.util.pki.filter.DefaultDev;
import cn.com.talvevo.android.ida.util.pki.filter.DefaultDevFilter;
import cn.com.talvevo.android.ida.util.pki.filter.DevInf;
import cn.com.talvevo.android.ida.util.pki.filter.ExternalParamDev;
import cn.com.talvevo.android.ida.util.pki.filter.ExternalParamDevFilter;
import cn.com.talvevo.android.ida.util.pki.filter.FileDev;
import cn.com.talvevo.android.ida.util.pki.filter.FileDevFilter;
import cn.com.talvevo.mctk.log.config.MLog;

import java.util.ArrayList;
import java.util.List;

public class DevUtil {
    @Deprecated
    private static final List<DevInf> init(Context context, PropertiesUtil propertiesUtil) {
        List<DevInf> list = new ArrayList<DevInf>();
        list.add(new ExternalParamDev());
        list.add(new FileDev(propertiesUtil));
        list.add(new AndroidLevelDev(context));
        list.add(new DefaultDev());
        return list;
    }

    /**
     * 获取用户ID的方法
     *
     * @param context
     */
    @Deprecated
    public static final String genDeviceId(Context context) {

        String userID = "";
        PropertiesUtil propertiesUtil = new PropertiesUtil();
        List<DevInf> devInfs = init(context, propertiesUtil);
        for (DevInf dID : devInfs) {
            // The loop returns the first nonempty ID; if every source gives an empty one, the last
            // source's empty value is returned.
            userID = dID.getDevID();
            if (!TextUtils.isEmpty(userID)) {
                //尚未保存时写入属性文件
                if (TextUtils.isEmpty(propertiesUtil.getDevID())) {
                    propertiesUtil.setDevID(userID);
                }
                MLog.e("NEW-DEV", "deviceId=>" + userID);
                return userID;
            }
        }
        return userID;
    }

    public static final String getDevIDFilter(Context context){
        DevFilterChainImpl filterChain = new DevFilterChainImpl();
        PropertiesUtil propertiesUtil = new PropertiesUtil();
        filterChain.add(new ExternalParamDevFilter());
        filterChain.add(new FileDevFilter(propertiesUtil));
        filterChain.add(new AndroidLevelDevFilter(context));
        // Filters run in the order added; each either returns its own ID or calls execute to pass
        // the request to the next filter.
        filterChain.add(new DefaultDevFilter());
        String devID = filterChain.execute();
        // The chain result is saved only when nothing is saved yet, and the value returned is read
        // back from propertiesUtil. A stored ID therefore outranks this call's chain result, even
        // an externally set one.
        if (TextUtils.isEmpty(propertiesUtil.getDevID())) {
            propertiesUtil.setDevID(devID);
        }
        devID = propertiesUtil.getDevID();
        MLog.e("DEVLOG", "DEVID=>" + devID);
        return devID;
    };


}
