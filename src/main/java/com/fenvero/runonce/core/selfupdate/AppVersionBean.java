/*
 * Read-only holder for the portal's latest version: an int code to compare with the installed
 * build, a name and description for display, and the apk's url.
 */
package com.fenvero.runonce.core.selfupdate;

/**
 * 门户返回的最新版本：versionCode 与 BuildConfig.VERSION_CODE 比较，url 为安装包地址
 */
public class AppVersionBean {
    private int versionCode;
    private String versionName;
    private String url;
    private String description;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getUrl() {
        return url;
    }

    public String getDescription() {
        return description;
    }
}
