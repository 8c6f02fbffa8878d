/*
 * Holds the url and file name a page passes for a native download; both are read through getters
 * only.
 */
package com.fenvero.runonce.core.jshandler;

/**
 * nativeDownload 的参数：{"url":"文件下载地址","name":"文件名称"}
 */
public class DownloadEntity {
    private String url;
    private String name;

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }
}
