package com.umeng.analytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Stand-in for the old analytics SDK (not served) that u.aly.k is written against: k.java only.
 * Global settings; the appkey comes from the manifest's meta-data UMENG_APPKEY.
 */
public class AnalyticsConfig {
    public static boolean sEncrypt = false;
    public static int sLatentWindow = 0;

    public static String getAppkey(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString("UMENG_APPKEY");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
